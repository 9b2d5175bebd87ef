/*
 * A Serializable brand entry holding an id, name, logo and description as strings, with plain
 * accessors; all fields start null until set.
 */
package com.velbelio.model;

import java.io.Serializable;

public class BrandItem implements Serializable {
	private String brandId;
	private String brandName;
	private String brandLogo;
	private String brandDesc;

	public String getBrandId() { return brandId; }
	public void setBrandId(String brandId) { this.brandId = brandId; }
	public String getBrandName() { return brandName; }
	public void setBrandName(String brandName) { this.brandName = brandName; }
	public String getBrandLogo() { return brandLogo; }
	public void setBrandLogo(String brandLogo) { this.brandLogo = brandLogo; }
	public String getBrandDesc() { return brandDesc; }
	public void setBrandDesc(String brandDesc) { this.brandDesc = brandDesc; }
}
