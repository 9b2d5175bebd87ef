/*
 * Serializable record with three public string fields that are read and written directly.
 */
package com.velbelio.model;

import java.io.Serializable;

public class TopicCategory implements Serializable {
	public String catId;
	public String catName;
	public String thumb;

}
