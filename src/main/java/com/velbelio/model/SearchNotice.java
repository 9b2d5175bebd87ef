/*
 * Carries a search text together with a target type and a target id, all plain strings. Nothing
 * here ties the three together or checks them, and unset ones stay null.
 */
package com.velbelio.model;

import java.io.Serializable;

public class SearchNotice implements Serializable {
	private String searchTxt;
	private String targetType;
	private String targetId;

	public String getSearchTxt() { return searchTxt; }
	public void setSearchTxt(String searchTxt) { this.searchTxt = searchTxt; }
	public String getTargetType() { return targetType; }
	public void setTargetType(String targetType) { this.targetType = targetType; }
	public String getTargetId() { return targetId; }
	public void setTargetId(String targetId) { this.targetId = targetId; }
}
