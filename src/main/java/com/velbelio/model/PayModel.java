/*
 * Carries the data for starting a payment: the order id and number, the fee, a notice string, and
 * a nested PayArr with the request parameters. PayArr holds two groups of String fields, those
 * before and those after the WeChat comment. Nothing in the class decides which group is set, so
 * fields of the unused group stay null. The fastjson import supplies the annotation that renames
 * one field.
 */
package com.velbelio.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PayModel implements Serializable {
	private String orderId;
	private String orderSn;
	private String payFee;
	private String payNoticeStr;
	private PayArr payArr;

	public String getOrderId() { return orderId; }
	public void setOrderId(String orderId) { this.orderId = orderId; }
	public String getOrderSn() { return orderSn; }
	public void setOrderSn(String orderSn) { this.orderSn = orderSn; }
	public String getPayFee() { return payFee; }
	public void setPayFee(String payFee) { this.payFee = payFee; }
	public String getPayNoticeStr() { return payNoticeStr; }
	public void setPayNoticeStr(String payNoticeStr) { this.payNoticeStr = payNoticeStr; }
	public PayArr getPayArr() { return payArr; }
	public void setPayArr(PayArr payArr) { this.payArr = payArr; }

	/**
	 * Static nested, with all-String fields whose snake_case names carry through the accessors;
	 * for example, getOut_trade_no gives the bean property out_trade_no.
	 */
	public static class PayArr implements Serializable {
		private String sign_pars;
		private String service;
		private String partner;
		private String inputCharset;
		private String notify_url;
		private String out_trade_no;
		private String subject;
		private String payment_type;
		private String seller_id;
		/**
		 * total_fee here and payFee in the outer class are separate Strings, and nothing in these
		 * classes checks that they agree.
		 */
		private String total_fee;
		private String body;
		private String it_b_pay;
		// WeChat pay parameters (pay_type wxpay)
		private String appid;
		private String partnerid;
		private String prepayid;
		/**
		 * package is a Java keyword and cannot be a field name, so this annotation makes fastjson
		 * read and write the field under the JSON key package; without it the key would be
		 * packageValue.
		 */
		@JSONField(name = "package")
		private String packageValue;
		private String noncestr;
		private String timestamp;
		/**
		 * sign is stored as given, and this class neither computes nor verifies it.
		 */
		private String sign;

		public String getSign_pars() { return sign_pars; }
		public void setSign_pars(String sign_pars) { this.sign_pars = sign_pars; }
		public String getService() { return service; }
		public void setService(String service) { this.service = service; }
		public String getPartner() { return partner; }
		public void setPartner(String partner) { this.partner = partner; }
		public String getInputCharset() { return inputCharset; }
		public void setInputCharset(String inputCharset) { this.inputCharset = inputCharset; }
		public String getNotify_url() { return notify_url; }
		public void setNotify_url(String notify_url) { this.notify_url = notify_url; }
		public String getOut_trade_no() { return out_trade_no; }
		public void setOut_trade_no(String out_trade_no) { this.out_trade_no = out_trade_no; }
		public String getSubject() { return subject; }
		public void setSubject(String subject) { this.subject = subject; }
		public String getPayment_type() { return payment_type; }
		public void setPayment_type(String payment_type) { this.payment_type = payment_type; }
		public String getSeller_id() { return seller_id; }
		public void setSeller_id(String seller_id) { this.seller_id = seller_id; }
		public String getTotal_fee() { return total_fee; }
		public void setTotal_fee(String total_fee) { this.total_fee = total_fee; }
		public String getBody() { return body; }
		public void setBody(String body) { this.body = body; }
		public String getIt_b_pay() { return it_b_pay; }
		public void setIt_b_pay(String it_b_pay) { this.it_b_pay = it_b_pay; }
		public String getAppid() { return appid; }
		public void setAppid(String appid) { this.appid = appid; }
		public String getPartnerid() { return partnerid; }
		public void setPartnerid(String partnerid) { this.partnerid = partnerid; }
		public String getPrepayid() { return prepayid; }
		public void setPrepayid(String prepayid) { this.prepayid = prepayid; }
		public String getPackageValue() { return packageValue; }
		public void setPackageValue(String packageValue) { this.packageValue = packageValue; }
		public String getNoncestr() { return noncestr; }
		public void setNoncestr(String noncestr) { this.noncestr = noncestr; }
		public String getTimestamp() { return timestamp; }
		public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
		public String getSign() { return sign; }
		public void setSign(String sign) { this.sign = sign; }
	}
}
