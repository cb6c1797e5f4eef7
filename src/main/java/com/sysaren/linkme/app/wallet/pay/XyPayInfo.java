/*
 * Plain public-field holder for one payment: order id, title, amount, balance, mobile number and
 * two status strings.
 */
package com.sysaren.linkme.app.wallet.pay;

public class XyPayInfo {
	public String orderId;
	public String title;
	/**
	 * 支付金额；
	 */
	public String price;
	public String balance;
	public String mobile;
	/**
	 * 账户状态
	 */
	public String accountStatus;
	/**
	 *　余额状态
	 */
	public String balanceStatus;
	
}
