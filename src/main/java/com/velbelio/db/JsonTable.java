/*
 * Base of every cache table. The JSON column uses LONG_STRING, so an answer of any length fits in
 * one row's text column.
 */
package com.velbelio.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

/**
 * A cached server answer, kept as its JSON text; each table adds its own key.
 */
public abstract class JsonTable {
	@DatabaseField(dataType = DataType.LONG_STRING)
	private String json;

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
