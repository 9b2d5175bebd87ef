/*
 * Cache table "good": one good's JSON per row, keyed by the string goodId passed to setGoodId.
 */
package com.velbelio.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "good")
public class GoodTable extends JsonTable {
	@DatabaseField(id = true)
	private String goodId;

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}
}
