/*
 * Describes one red envelope as read by Gson from snake_case keys: its id, serial, name, amount,
 * type codes, quota, day count, note, send and use time windows, creator id and a received flag.
 * Numeric codes are ints and money, quota and times are raw strings. The class is Serializable for
 * passing between components. It does no parsing, validation or arithmetic; each field is set
 * directly.
 */
package com.velbelio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RedEnvelope implements Serializable{
	/**
	 * Every int field here reads 0 when its key is absent, so a stored 0 cannot be told apart from
	 * a missing value.
	 */
	@SerializedName("is_get")
	private int isGet;
	@SerializedName("red_envelope_id")
	private int redEnvelopeId;
	/**
	 * The serial is a String and the id above is an int; they come from separate keys and neither
	 * is derived from the other.
	 */
	@SerializedName("red_envelope_sn")
	private String redEnvelopeSn;
	@SerializedName("red_envelope_name")
	private String redEnvelopeName;
	/**
	 * Kept as text, so convert it before comparing: as strings, "10" sorts before "9" because '1'
	 * precedes '9'.
	 */
	@SerializedName("red_envelope_money")
	private String redEnvelopeMoney;
	@SerializedName("send_type")
	private int sendType;
	@SerializedName("red_envelope_type")
	private int redEnvelopeType;
	/**
	 * A String, while the related day count below is an int, so the two need different handling.
	 */
	@SerializedName("access_quotas")
	private String accessQuotas;
	@SerializedName("access_days")
	private int accessDays;
	@SerializedName("use_note")
	private String useNote;
	/**
	 * The send, use and add times are raw strings; nothing here parses them or checks that a start
	 * comes before its end.
	 */
	@SerializedName("send_start_time")
	private String sendStartTime;
	@SerializedName("send_end_time")
	private String sendEndTime;
	@SerializedName("use_start_time")
	private String useStartTime;
	@SerializedName("use_end_time")
	private String useEndTime;
	@SerializedName("add_time")
	private String addTime;
	@SerializedName("add_uid")
	private int addUid;
	/**
	 * An int code like sendType and redEnvelopeType; the meaning of each value is not defined in
	 * this class.
	 */
	@SerializedName("use_type")
	private int useType;

	public int getIsGet() {
		return isGet;
	}
	public void setIsGet(int isGet) {
		this.isGet = isGet;
	}
	public int getRedEnvelopeId() {
		return redEnvelopeId;
	}
	public void setRedEnvelopeId(int redEnvelopeId) {
		this.redEnvelopeId = redEnvelopeId;
	}
	public String getRedEnvelopeSn() {
		return redEnvelopeSn;
	}
	public void setRedEnvelopeSn(String redEnvelopeSn) {
		this.redEnvelopeSn = redEnvelopeSn;
	}
	public String getRedEnvelopeName() {
		return redEnvelopeName;
	}
	public void setRedEnvelopeName(String redEnvelopeName) {
		this.redEnvelopeName = redEnvelopeName;
	}
	public String getRedEnvelopeMoney() {
		return redEnvelopeMoney;
	}
	public void setRedEnvelopeMoney(String redEnvelopeMoney) {
		this.redEnvelopeMoney = redEnvelopeMoney;
	}
	public int getSendType() {
		return sendType;
	}
	public void setSendType(int sendType) {
		this.sendType = sendType;
	}
	public int getRedEnvelopeType() {
		return redEnvelopeType;
	}
	public void setRedEnvelopeType(int redEnvelopeType) {
		this.redEnvelopeType = redEnvelopeType;
	}
	public String getAccessQuotas() {
		return accessQuotas;
	}
	public void setAccessQuotas(String accessQuotas) {
		this.accessQuotas = accessQuotas;
	}
	public int getAccessDays() {
		return accessDays;
	}
	public void setAccessDays(int accessDays) {
		this.accessDays = accessDays;
	}
	public String getSendStartTime() {
		return sendStartTime;
	}
	public void setSendStartTime(String sendStartTime) {
		this.sendStartTime = sendStartTime;
	}
	public String getSendEndTime() {
		return sendEndTime;
	}
	public void setSendEndTime(String sendEndTime) {
		this.sendEndTime = sendEndTime;
	}
	public String getUseStartTime() {
		return useStartTime;
	}
	public void setUseStartTime(String useStartTime) {
		this.useStartTime = useStartTime;
	}
	public String getUseEndTime() {
		return useEndTime;
	}
	public void setUseEndTime(String useEndTime) {
		this.useEndTime = useEndTime;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public int getAddUid() {
		return addUid;
	}
	public void setAddUid(int addUid) {
		this.addUid = addUid;
	}
	public int getUseType() {
		return useType;
	}
	public void setUseType(int useType) {
		this.useType = useType;
	}
	public String getUseNote() {
		return useNote;
	}
	public void setUseNote(String useNote) {
		this.useNote = useNote;
	}
	
	
}
