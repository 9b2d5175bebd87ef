/*
 * Cache table "goods": JSON rows keyed by the string id passed to setId.
 */
package com.velbelio.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "goods")
public class GoodsTable extends JsonTable {
	@DatabaseField(id = true)
	private String id;

	public void setId(String id) {
		this.id = id;
	}
}
