package com.velbelio.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "goods")
public class GoodsTable {
	@DatabaseField(id = true)
	private String id;
	@DatabaseField(dataType = DataType.LONG_STRING)
	private String json;

	public void setId(String id) {
		this.id = id;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
