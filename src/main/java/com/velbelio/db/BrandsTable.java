/*
 * Cache table "brands": one JSON row per brand, keyed by the int id passed to setId.
 */
package com.velbelio.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "brands")
public class BrandsTable extends JsonTable {
	@DatabaseField(id = true)
	private int id;

	public void setId(int id) {
		this.id = id;
	}
}
