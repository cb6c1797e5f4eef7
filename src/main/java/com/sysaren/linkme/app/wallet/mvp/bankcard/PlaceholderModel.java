/*
 * Supplies an empty Model for SetTradePwdContract that declares no members of its own.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.sysaren.linkme.app.wallet.mvp.contract.SetTradePwdContract;

public class PlaceholderModel implements SetTradePwdContract.Model {
}
