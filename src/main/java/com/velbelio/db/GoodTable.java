package com.velbelio.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "good")
public class GoodTable {
	@DatabaseField(id = true)
	private String goodId;
	@DatabaseField(dataType = DataType.LONG_STRING)
	private String json;

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
