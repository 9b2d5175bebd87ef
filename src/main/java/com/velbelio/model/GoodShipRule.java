/*
 * Shipping rule data bound with fastjson: the JSONField annotations map the snake_case JSON keys
 * ship_hint, ship_imgurl and rule_type onto camelCase fields.
 */
package com.velbelio.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class GoodShipRule implements Serializable {
	@JSONField(name="ship_hint")
	private String shipHint;
	@JSONField(name="ship_imgurl")
	private String shipImgUrl;
	@JSONField(name="rule_type")
	private String ruleType;
	/**
	 * srid has no annotation, so fastjson matches it by its own field name.
	 */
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
