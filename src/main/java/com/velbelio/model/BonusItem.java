/*
 * Extends RedEnvelope with the fields of one bonus, all kept as strings, including the amount and
 * the canUse flag.
 */
package com.velbelio.model;

public class BonusItem extends RedEnvelope {
	private String bonusId;
	private String uRedEnvelopeId;
	private String name;
	/**
	 * redMoney and expireDay are text, so any arithmetic or date logic must parse them first.
	 */
	private String redMoney;
	private String expireDay;
	private String canUse;

	public String getBonusId() { return bonusId; }
	public void setBonusId(String bonusId) { this.bonusId = bonusId; }
	public String getuRedEnvelopeId() { return uRedEnvelopeId; }
	public void setuRedEnvelopeId(String uRedEnvelopeId) { this.uRedEnvelopeId = uRedEnvelopeId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getRedMoney() { return redMoney; }
	public void setRedMoney(String redMoney) { this.redMoney = redMoney; }
	public String getExpireDay() { return expireDay; }
	public void setExpireDay(String expireDay) { this.expireDay = expireDay; }
	public String getCanUse() { return canUse; }
	public void setCanUse(String canUse) { this.canUse = canUse; }
}
