/*
 * Presenter that only supplies a PlaceholderModel as its model and adds no requests, so all other
 * behaviour is inherited from BasePresenter.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.PlaceholderModel;
import com.sysaren.linkme.app.wallet.mvp.contract.SetTradePwdContract;

public class SetTradePwdPresenter extends BasePresenter {

    @Override
    public BaseModel createModel() {
        return createContractModel();
    }

    public SetTradePwdContract.Model createContractModel() {
        return new PlaceholderModel();
    }
}
