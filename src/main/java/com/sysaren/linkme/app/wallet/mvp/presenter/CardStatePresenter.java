package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.NullCardModel;
import com.sysaren.linkme.app.wallet.mvp.contract.PlaceholderContract;

/**
 * Presenter with no requests of its own. It only binds NullCardModel to the placeholder contract.
 */
public class CardStatePresenter extends BasePresenter<PlaceholderContract.Model,PlaceholderContract.View2> {
    @Override
    public PlaceholderContract.Model createModel() {
        return new NullCardModel();
    }
}
