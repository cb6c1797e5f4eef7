/*
 * Drives three wallet requests (a turn-in submission, a bound-bank-card lookup and a deduction
 * query), each built by the model, run on the io scheduler and delivered on the Android main
 * thread. Each response is routed by its isOK, expire and code checks to a View callback or a
 * toast through the loading helper. Every expired-session branch calls WalletHelper.login and
 * posts bus event 37. A turn-in answered with code 8002 or 8003 chains into queryDeduction. The
 * public methods return their Subscription to the caller.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.mvp.contract.WalletContract;
import com.sysaren.linkme.app.wallet.mvp.model.WalletModel;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.biswallet.resp.QueryUserDeductionResponse;
import com.sysaren.linkme.lib.biswallet.resp.TurnInResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 钱包转入、绑卡信息与扣款查询的 Presenter
 */
public class WalletPresenter extends BasePresenter {

    /**
     * The casts of getModelInstance() below expect a WalletContract.Model, which createWalletModel
     * supplies.
     */
    @Override
    public BaseModel getModel() {
        return createWalletModel();
    }

    /**
     * The amount, SMS code, card flag and bound card id go to the model unchanged. The View's
     * submitting state and the loading indicator are shown before the request starts. onCompleted
     * and onError hide the loading, and onNext hands the response to handleTurnIn.
     */
    public Subscription turnIn(String turnInAmount, String smsCode, final String isRealCard, final String bindBankCardId) {
        ((WalletContract.View) getView()).showSubmitting();
        getLoading().showLoading();
        Observable<TurnInResponse> observable = ((WalletContract.Model) getModelInstance()).turnIn(turnInAmount, smsCode, isRealCard, bindBankCardId);
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TurnInResponse>() {
                    @Override
                    public void onCompleted() {
                        getLoading().hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getLoading().hideLoading();
                        // Server-side failures come through onNext as non-OK codes and are handled
                        // in handleTurnIn; this path covers errors emitted by the observable
                        // itself.
                        getLoading().showToast("网络异常，请检查后重试");
                    }

                    @Override
                    public void onNext(TurnInResponse turnInResponse) {
                        handleTurnIn(turnInResponse);
                    }
                });
    }

    /**
     * isRefresh is captured by the subscriber and forwarded unchanged to showBindBank on success.
     */
    public Subscription bindBank(final boolean isRefresh) {
        ((WalletContract.View) getView()).showBindLoading();
        getLoading().showInfo("钱包服务由恒远理财提供");
        Observable<BindBankResponse> observable = ((WalletContract.Model) getModelInstance()).bindBank();
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BindBankResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error path sets the View's bind-failed state in addition to the
                        // toast.
                        getLoading().hideLoading();
                        getLoading().showToast("网络错误");

                        ((WalletContract.View) getView()).showBindFailed();
                    }

                    @Override
                    public void onNext(BindBankResponse bankResponse) {
                        handleBindBank(bankResponse);
                    }

                    // An OK response goes to the View together with isRefresh. An expired session
                    // hides loading, toasts, logs in again and posts bus event 37. Any other
                    // failure hides loading and toasts the server's msg.
                    private void handleBindBank(BindBankResponse bankResponse) {
                        if (bankResponse.isOK()) {
                            //回调到页面的展示
                            ((WalletContract.View) getView()).showBindBank(bankResponse, isRefresh);
                        } else {
                            if (bankResponse.expire()) {
                                getLoading().hideLoading();
                                Lg.d("dealHttp jsessionId 过期, 需要做持续登录...");
                                getLoading().showToast("登录凭证过期，请稍后再试");
                                WalletHelper.login();
                                ((WalletContract.View) getView()).postEvent(new BusEvent(37, null));
                                // Returning here keeps the generic msg toast below from firing
                                // after the expiry toast.
                                return;
                            }
                            getLoading().hideLoading();
                            getLoading().showToast(bankResponse.msg);
                        }
                    }
                });
    }

    /**
     * 工厂方法
     */
    public WalletContract.Model createWalletModel() {
        // A new WalletModel is built on each call; getModel delegates here, so overriding this
        // method swaps the model.
        return new WalletModel();
    }

    /**
     * Checks run in order, so isOK and expire are tested before the code. Code 8009 passes the
     * server msg to showDeductionError, and any other code falls to showDeductionFailed.
     */
    private void handleDeduction(QueryUserDeductionResponse res) {
        if (res.isOK()) {
            ((WalletContract.View) getView()).showDeduction(res);
        } else if (res.expire()) {
            getLoading().showToast("登录凭证过期，请稍后再试");
            WalletHelper.login();
            ((WalletContract.View) getView()).postEvent(new BusEvent(37, null));
        } else if (res.code() == 8009) {
            ((WalletContract.View) getView()).showDeductionError(res.msg);
        } else {
            ((WalletContract.View) getView()).showDeductionFailed();
        }
    }

    /**
     * isOK and expire are checked before any code. Code 677 shows both the error and the failed
     * states, and 1011 or 678 only toast. 8002 or 8003 toast and then re-query the deduction, and
     * 8004 or 8008 call showTurnIn with false rather than true. Anything else shows the failed
     * state and toasts. Example: a response with code 8003 toasts its msg, starts queryDeduction,
     * and the later result goes through handleDeduction.
     */
    private void handleTurnIn(TurnInResponse res) {
        if (res.isOK()) {
            ((WalletContract.View) getView()).showTurnIn(res, true);
        } else if (res.expire()) {
            Lg.d("dealHttp jsessionId 过期, 需要做持续登录...");
            getLoading().showToast("登录凭证过期，请稍后再试");
            WalletHelper.login();
            ((WalletContract.View) getView()).postEvent(new BusEvent(37, null));
        } else if (res.code() == 677){
            ((WalletContract.View) getView()).showTurnInError(res.msg);
            ((WalletContract.View) getView()).showTurnInFailed();
        } else if (res.code() == 1011 || res.code() == 678) {
            getLoading().showToast(res.msg);
        } else if (res.code() == 8002 || res.code() == 8003) {
            getLoading().showToast(res.msg);
            // Starts a separate request whose result arrives asynchronously on the main thread
            // through handleDeduction.
            queryDeduction();
        } else if (res.code() == 8004 || res.code() == 8008) {
            //无需toast提示
            ((WalletContract.View) getView()).showTurnIn(res, false);
        } else {
            ((WalletContract.View) getView()).showTurnInFailed();
            getLoading().showToast(res.msg);
        }
        // Runs after every branch, the expiry one included, so each turn-in response is recorded
        // with its code and msg.
        TrackingUtil.recordActionWithMsg(DataRecordType.Actions.WALLET_TURN_IN_SUBMIT, res.code, res.msg);
    }

    /**
     * Called by handleTurnIn as well as from outside. Both onCompleted and onError hide the
     * loading, onError also sets the deduction-failed state, and each response goes to
     * handleDeduction.
     */
    public Subscription queryDeduction() {
        Observable<QueryUserDeductionResponse> observable = ((WalletContract.Model) getModelInstance()).queryDeduction();
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QueryUserDeductionResponse>() {
                    @Override
                    public void onCompleted() {
                        getLoading().hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getLoading().hideLoading();
                        ((WalletContract.View) getView()).showDeductionFailed();
                    }

                    @Override
                    public void onNext(QueryUserDeductionResponse res) {
                        handleDeduction(res);
                    }
                });
    }
}
