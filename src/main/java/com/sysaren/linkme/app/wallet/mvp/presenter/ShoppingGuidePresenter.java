/*
 * Fetches shopping-guide content through a ShoppingGuideModel on an IO thread and passes a usable
 * response to a ShoppingGuideContract view on the main thread. A response counts as usable only
 * when it is OK and both data and data.adJumpUrl are present. An expired session instead starts a
 * login and posts bus event 37 to the view.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.ShoppingGuideModel;
import com.sysaren.linkme.app.wallet.mvp.contract.ShoppingGuideContract;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.ShoppingGuideResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShoppingGuidePresenter extends BasePresenter {
    @Override
    public BaseModel createModel() {
        return createContractModel();
    }

    public ShoppingGuideContract.Model createContractModel() {
        return new ShoppingGuideModel();
    }

    public Subscription loadShoppingGuide() {
        return ((ShoppingGuideContract.Model) getModel()).fetchShoppingGuide()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ShoppingGuideResponse>() {
                    // The null check comes first in both conditions, so a null response does not
                    // throw here. Any other outcome leaves the view untouched and shows no toast:
                    // not OK and not expired, or OK without a jump URL.
                    public void handleResponse(ShoppingGuideResponse resp) {
                        if (resp != null && resp.isOK() && resp.data != null && resp.data.adJumpUrl != null) {
                            ((ShoppingGuideContract.View) getView()).showShoppingGuide(resp);
                        } else if (resp != null && resp.expire()) {
                            WalletHelper.login();
                            getView().onBusEvent(new BusEvent(37, null));
                        }
                    }

                    @Override
                    public void onCompleted() {
                        getUiView().hideProgress();
                    }

                    // Failures are silent apart from hiding progress, with no toast and no empty
                    // state.
                    @Override
                    public void onError(Throwable throwable) {
                        getUiView().hideProgress();
                    }

                    @Override
                    public void onNext(ShoppingGuideResponse resp) {
                        handleResponse(resp);
                    }
                });
    }
}
