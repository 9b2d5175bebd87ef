/*
 * Wraps a single word string, null until set.
 */
package com.velbelio.model;

import java.io.Serializable;

public class Hotword implements Serializable {
	private String word;

	public String getWord() { return word; }
	public void setWord(String word) { this.word = word; }
}
