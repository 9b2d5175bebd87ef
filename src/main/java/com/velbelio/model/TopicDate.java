/*
 * Pairs a date string with an int index in public fields, with no accessors.
 */
package com.velbelio.model;

import java.io.Serializable;

public class TopicDate implements Serializable {
	public String date;
	public int index;
}
