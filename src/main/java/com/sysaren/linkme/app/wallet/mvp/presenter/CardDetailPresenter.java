/*
 * Presenter for the card detail view whose only work is pairing CardDetailContract with a
 * NullCardModel; it declares no request methods.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.NullCardModel;
import com.sysaren.linkme.app.wallet.mvp.contract.CardDetailContract;

public class CardDetailPresenter extends BasePresenter<CardDetailContract.Model,CardDetailContract.View> {
    @Override
    public CardDetailContract.Model createModel() {
        return new NullCardModel();
    }
}
