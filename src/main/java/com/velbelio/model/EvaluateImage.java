/*
 * Wraps a single image string from an evaluation entry, null until set.
 */
package com.velbelio.model;

import java.io.Serializable;

public class EvaluateImage implements Serializable {
	private String originImg;

	public String getOriginImg() { return originImg; }
	public void setOriginImg(String originImg) { this.originImg = originImg; }
}
