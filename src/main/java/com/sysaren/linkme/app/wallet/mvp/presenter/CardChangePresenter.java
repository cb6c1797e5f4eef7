/*
 * Loads the user's bound bank cards and the card holder's name, and requests the SMS code used to
 * change a bound card. The presenter is typed with the contract's Model and View, so getModel()
 * and getView() need no casts. Each result goes to the view unchanged, success or failure codes
 * alike, so the view has to interpret response codes itself. The two load calls show a loading
 * view; the SMS request does not.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.BankCardBindModel;
import com.sysaren.linkme.app.wallet.mvp.contract.CardChangeContract;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.biswallet.resp.CardChangeSmsResponse;
import com.sysaren.linkme.lib.biswallet.resp.CardUserNameResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CardChangePresenter extends BasePresenter<CardChangeContract.Model,CardChangeContract.View> {

    @Override
    public CardChangeContract.Model createModel() {
        return new BankCardBindModel();
    }

    /**
     * Loading is hidden in onCompleted or onError, and onNext only forwards the result, so the
     * loading view stays up until the stream ends.
     */
    public Subscription loadBankCards(){
        getUiView().showLoading();
        // observeOn comes before subscribeOn here. In RxJava the position of subscribeOn does not
        // change where the source runs, so the fetch still runs on the IO scheduler and the
        // callbacks run on the main thread.
        return getModel().fetchBindBank()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BindBankResponse>() {
                    @Override
                    public void onCompleted() {
                        getUiView().hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getUiView().hideLoading();
                        getUiView().showMessage("网络异常，请检查后重试");
                    }

                    @Override
                    public void onNext(BindBankResponse bankResponse) {
                        // The whole response is passed to the view without any isOK check.
                        getView().showBindBank(bankResponse);
                    }
                });
    }

    public Subscription loadUserName(){
        getUiView().showLoading();
        // Same threading and loading pattern as loadBankCards.
        return getModel().fetchCardUserName()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<CardUserNameResponse>() {
                    @Override
                    public void onCompleted() {
                            getUiView().hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getUiView().hideLoading();
                        getUiView().showMessage("网络异常，请检查后重试");
                    }

                    @Override
                    public void onNext(CardUserNameResponse cardUserNameResponse) {
                        getView().showCardUserName(cardUserNameResponse);
                    }
                });
    }

    /**
     * Only beanOld is sent to the model. beanNew is carried through to showCardChangeSms together
     * with the response.
     */
    public Subscription sendChangeSms(final BindBankResponse.DataBean beanOld, final BindBankResponse.DataBean beanNew){
        return getModel().fetchCardChangeSms(beanOld)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<CardChangeSmsResponse>() {
                    @Override
                    public void call(CardChangeSmsResponse response) {
                        getView().showCardChangeSms(response,beanNew);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // No loading view was shown, so on error only the message is needed.
                        getUiView().showMessage("网络异常，请检查后重试");
                    }
                });
    }
}
