/*
 * Wraps a response envelope: a Meta carrying an int status, and the payload kept as a raw String,
 * so the payload must be parsed separately. An unset status reads 0.
 */
package com.velbelio.model;

import java.io.Serializable;

public class NetData implements Serializable {
	private Meta meta;
	private String data;

	public Meta getMeta() { return meta; }
	public void setMeta(Meta meta) { this.meta = meta; }
	public String getData() { return data; }
	public void setData(String data) { this.data = data; }

	public static class Meta implements Serializable {
		private int status;

		public int getStatus() { return status; }
		public void setStatus(int status) { this.status = status; }
	}
}
