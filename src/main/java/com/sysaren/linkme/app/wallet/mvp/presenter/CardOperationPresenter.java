/*
 * Adds nothing to CardInfoPresenter but the model, so password verification and the base
 * setDefaultCard run through a VerifyPasswordModel.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.bankcard.VerifyPasswordModel;
import com.sysaren.linkme.app.wallet.mvp.contract.PayAccountContract;
import com.sysaren.linkme.lib.biswallet.bean.CardInfo;

public class CardOperationPresenter extends CardInfoPresenter {


    public CardOperationPresenter(CardInfo cardInfo) {
        super(cardInfo);
    }


    @Override
    public PayAccountContract.Model createModel() {
        return new VerifyPasswordModel();
    }
}
