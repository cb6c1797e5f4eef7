/*
 * Makes a card the default after the trade password is entered. setDefaultCard overrides the base
 * version: it submits the password and the card's accountId through DefaultCardModel on the io
 * scheduler. Each DefaultCardResponse is passed on the main thread to handleSetDefaultResult. That
 * method shows the outcome, clears the password field in every branch and records a tracking
 * action.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.bankcard.DefaultCardModel;
import com.sysaren.linkme.app.wallet.mvp.contract.PayAccountContract;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.bean.CardInfo;
import com.sysaren.linkme.lib.biswallet.resp.DefaultCardResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SetDefaultCardPresenter extends CardInfoPresenter {


    public SetDefaultCardPresenter(CardInfo cardInfo) {
        super(cardInfo);
    }

    @Override
    public PayAccountContract.Model createModel() {
        return new DefaultCardModel();
    }


    @Override
    public Subscription setDefaultCard(String tradePassword) {
        return getModel().submitPayAccount(tradePassword,cardInfo.accountId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error shows a message and calls clearPasswordInput. Nothing is
                        // tracked.
                        getUiView().showMessage("网络异常，请检查后重试");
                        getView().clearPasswordInput();
                    }

                    @Override
                    public void onNext(Object s) {
                        // Other response types are dropped with no message; no loading is shown or
                        // hidden for this request.
                        if (s instanceof DefaultCardResponse){
                            DefaultCardResponse response = (DefaultCardResponse) s;
                            handleSetDefaultResult(response);

                        }
                    }
                });
    }

    private void handleSetDefaultResult(DefaultCardResponse response){
        if (response.isOK()) {
            getView().showStatus("成功设置默认卡",true);
            // After the success status, jumpToCardList is called and then clearPasswordInput, in that
            // order.
            getView().jumpToCardList();
            getView().clearPasswordInput();
        } else if (response.expire()) {
            // Expired: the password is cleared between the login call and BusEvent 37.
            Lg.d("setDefaultCard jsessionId 过期, 需要做持续登录...");
            getUiView().showMessage("登录凭证过期，请稍后再试");

            WalletHelper.login();
            getView().clearPasswordInput();
            //无效,需要处理
            getView().onBusEvent(new BusEvent(37,null));
        } else if ("1043".equals(response.code)) {
            // Code 1043 goes to showError only when msg contains the fixed substring checked here;
            // any other 1043 message goes to showMessage.
            if (response.msg.contains("密码错误")){
                getView().showError(response.msg);
            }else {
                getUiView().showMessage(response.msg);
            }
            getView().clearPasswordInput();
        } else {
            // Here the password is cleared before the message is shown, the reverse of the order
            // in the 1043 branch.
            getView().clearPasswordInput();
            getUiView().showMessage(response.msg);
        }
        // Records the card's bankName, or an empty string when cardInfo is null, together with the
        // response code and msg, after whichever branch ran.
        TrackingUtil.recordActionKeyValues(DataRecordType.Actions.WALLET_DETAIL_SET_DEFULT,"bank",cardInfo==null?"":cardInfo.bankName,"code",response.code,"msg",response.msg);
    }
}
