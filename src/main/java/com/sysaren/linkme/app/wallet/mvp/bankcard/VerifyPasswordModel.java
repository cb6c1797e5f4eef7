/*
 * Reuses BaseCardModel unchanged, so queryPayAccount sends a VerifyOldPwdRequest.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

public class VerifyPasswordModel extends BaseCardModel {

}
