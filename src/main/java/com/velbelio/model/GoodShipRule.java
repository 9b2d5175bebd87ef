package com.velbelio.model;

import com.a.a.a.b_2;

import java.io.Serializable;

public class GoodShipRule implements Serializable {
	@b_2(a="ship_hint")
	private String shipHint;
	@b_2(a="ship_imgurl")
	private String shipImgUrl;
	@b_2(a="rule_type")
	private String ruleType;
	private String srid;
	private static final long serialVersionUID = 1L;
	public String getShipHint() {
		return shipHint;
	}
	public void setShipHint(String shipHint) {
		this.shipHint = shipHint;
	}
	public String getShipImgUrl() {
		return shipImgUrl;
	}
	public void setShipImgUrl(String shipImgUrl) {
		this.shipImgUrl = shipImgUrl;
	}
	public String getSrid() {
		return srid;
	}
	public void setSrid(String srid) {
		this.srid = srid;
	}
	public String getRuleType() {
		return ruleType;
	}
	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}
    
}
