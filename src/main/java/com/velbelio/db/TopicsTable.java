package com.velbelio.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "topics")
public class TopicsTable {
	@DatabaseField(id = true)
	private int id;
	@DatabaseField(dataType = DataType.LONG_STRING)
	private String json;

	public void setId(int id) {
		this.id = id;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
