package com.sysaren.linkme.app.wallet.pay;

public class PayTag {
	/**
	 * Log tag built from the simple class name, so it reads "PayTag".
	 */
	public final static String TAG = PayTag.class.getSimpleName();
}
