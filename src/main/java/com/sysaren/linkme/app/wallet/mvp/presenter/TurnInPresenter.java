/*
 * Drives the turn-in flow for a TurnInContract view: loading the bound bank cards, submitting a
 * turn-in, and querying the user's deduction. Each request runs on an RxJava IO thread and reports
 * back on the Android main thread. An expired session in any of them calls WalletHelper.login and
 * posts bus event 37 to the view. A submit answered with code 8002 or 8003 chains into
 * queryDeduction, so the deduction display is fetched again after those answers. Every submit
 * response is recorded through TrackingUtil whatever its outcome.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.TurnInModel;
import com.sysaren.linkme.app.wallet.mvp.contract.TurnInContract;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.biswallet.resp.QueryUserDeductionResponse;
import com.sysaren.linkme.lib.biswallet.resp.TurnInResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TurnInPresenter extends BasePresenter {

    @Override
    public BaseModel createModel() {
        return createContractModel();
    }

    public TurnInContract.Model createContractModel() {
        return new TurnInModel();
    }

    /**
     * Dismisses the password dialog and shows progress before subscribing. The four strings go to
     * the model unchanged and in the same order. Progress is hidden by whichever terminal callback
     * fires.
     */
    public Subscription submitTurnIn(final String cashAccountId, final String money, final String tradePassword, final String deducAmount) {
        ((TurnInContract.View) getView()).dismissPasswordDialog();
        getUiView().showProgress();
        return ((TurnInContract.Model) getModel()).submitTurnIn(cashAccountId, money, tradePassword, deducAmount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TurnInResponse>() {
                    public void handleResponse(final TurnInResponse turnInResponse) {
                        handleTurnInResponse(turnInResponse);
                    }

                    @Override
                    public void onCompleted() {
                        getUiView().hideProgress();
                    }

                    // A transport failure only toasts. Unlike a server error, it does not reset
                    // the password input and is not recorded by TrackingUtil.
                    @Override
                    public void onError(final Throwable e) {
                        getUiView().hideProgress();
                        getUiView().showToast("网络异常，请检查后重试");
                    }

                    @Override
                    public void onNext(final TurnInResponse turnInResponse) {
                        handleResponse(turnInResponse);
                    }
                });
    }

    /**
     * The expiry check runs before the code checks, so an expired response never reaches the
     * numeric branches. Any code that is not listed resets the password input and then shows a
     * toast with the message.
     */
    private void handleTurnInResponse(final TurnInResponse response) {
        // Success and codes 8004/8008 both reach showTurnInResult, and only the boolean flag tells
        // them apart.
        if (response.isOK()) {
            ((TurnInContract.View) getView()).showTurnInResult(response, true);
        } else if (response.expire()) {
            Lg.d("dealHttp jsessionId 过期, 需要做持续登录...");
            getUiView().showToast("登录凭证过期，请稍后再试");
            WalletHelper.login();
            getView().onBusEvent(new BusEvent(37, null));
        } else if (response.code() == 677) {
            ((TurnInContract.View) getView()).showPasswordError(response.msg);
            ((TurnInContract.View) getView()).resetPasswordInput();
        } else if (response.code() == 1011 || response.code() == 678) {
            // Codes 1011 and 678 only toast the message and keep the entered password.
            getUiView().showToast(response.msg);
        } else if (response.code() == 8002 || response.code() == 8003) {
            getUiView().showToast(response.msg);
            // The deduction query starts after the toast as a separate request with its own
            // callbacks.
            queryDeduction();
        } else if (response.code() == 8004 || response.code() == 8008) {
            ((TurnInContract.View) getView()).showTurnInResult(response, false);
        } else {
            ((TurnInContract.View) getView()).resetPasswordInput();
            // Only this fallback and code 677 clear the password input. Code 677 shows the message
            // as a password error instead of a toast.
            getUiView().showToast(response.msg);
        }
        // Runs after whichever branch ran, using the raw code field rather than code().
        TrackingUtil.recordActionWithMsg(DataRecordType.Actions.WALLET_TURN_IN_SUBMIT, response.code, response.msg);
    }

    /**
     * refresh is passed through unchanged to showBankList. The net-error view is hidden before the
     * request starts.
     */
    public Subscription loadBankCards(final boolean refresh) {
        ((TurnInContract.View) getView()).hideNetError();
        getUiView().showProgress();
        return ((TurnInContract.Model) getModel()).fetchBindBank()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BindBankResponse>() {
                    // onCompleted does nothing, so progress is hidden only in onError and in the
                    // non-OK branches of handleResponse.
                    @Override
                    public void onCompleted() {
                    }

                    // A network failure switches the view to its net-error state, which
                    // loadBankCards hides again when the next attempt starts.
                    @Override
                    public void onError(final Throwable e) {
                        getUiView().hideProgress();
                        getUiView().showToast("网络错误");
                        ((TurnInContract.View) getView()).showNetError();
                    }

                    public void handleResponse(final BindBankResponse response) {
                        // The whole response is passed to the view, not just its data, together
                        // with the caller's refresh flag.
                        if (response.isOK()) {
                            ((TurnInContract.View) getView()).showBankList(response, refresh);
                        } else if (response.expire()) {
                            getUiView().hideProgress();
                            Lg.d("dealHttp jsessionId 过期, 需要做持续登录...");
                            getUiView().showToast("登录凭证过期，请稍后再试");
                            WalletHelper.login();
                            getView().onBusEvent(new BusEvent(37, null));
                        } else {
                            getUiView().hideProgress();
                            getUiView().showToast(response.msg);
                        }
                    }

                    @Override
                    public void onNext(final BindBankResponse response) {
                        handleResponse(response);
                    }
                });
    }

    /**
     * Called directly or from the 8002/8003 submit branch. It shows no progress itself, yet both
     * terminal callbacks hide it.
     */
    public Subscription queryDeduction() {
        return ((TurnInContract.Model) getModel()).fetchDeduction()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QueryUserDeductionResponse>() {
                    public void handleResponse(final QueryUserDeductionResponse deductionResponse) {
                        handleDeductionResponse(deductionResponse);
                    }

                    @Override
                    public void onCompleted() {
                        getUiView().hideProgress();
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        // A failed query hides progress and then the deduction, as the non-OK,
                        // non-8009 branch does.
                        getUiView().hideProgress();
                        ((TurnInContract.View) getView()).hideDeduction();
                    }

                    @Override
                    public void onNext(final QueryUserDeductionResponse deductionResponse) {
                        handleResponse(deductionResponse);
                    }
                });
    }

    /**
     * Only code 8009 shows an error message for the deduction. Any other answer that is neither OK
     * nor expired hides the deduction entirely. The expiry branch toasts and logs in again but
     * writes no log line, unlike the other handlers.
     */
    private void handleDeductionResponse(final QueryUserDeductionResponse response) {
        if (response.isOK()) {
            ((TurnInContract.View) getView()).showDeduction(response);
        } else if (response.expire()) {
            getUiView().showToast("登录凭证过期，请稍后再试");
            WalletHelper.login();
            getView().onBusEvent(new BusEvent(37, null));
        } else if (response.code() == 8009) {
            ((TurnInContract.View) getView()).showDeductionError(response.msg);
        } else {
            ((TurnInContract.View) getView()).hideDeduction();
        }
    }
}
