/*
 * Supplies a FundBankListContract.Model that declares no members of its own.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.sysaren.linkme.app.wallet.mvp.contract.FundBankListContract;

public class EmptyApi implements FundBankListContract.Model{
}
