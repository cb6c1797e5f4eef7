package com.sysaren.linkme.app.wallet.pay;

public class PayConstants {
	/**
	 * Source tag of the larger app's payment, built from the simple class name, so it reads "PayConstants".
	 */
	public final static String PAY_SOURCE = PayConstants.class.getSimpleName();
}
