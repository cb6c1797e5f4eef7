/*
 * Drives the add-bank-card screen through three requests: looking up a card number, submitting the
 * card with its reserved mobile number and holder name, and loading the holder name to display.
 * Each public method shows loading on the UI view, runs the model call on the io scheduler and
 * delivers the result on the Android main thread. It returns the Subscription so the caller can
 * unsubscribe. Each success callback hides loading first and then picks one branch by response
 * status and code; the first two requests then record a tracking action. Network errors hide
 * loading and show a fixed message, and for the holder-name request they also report the load as
 * failed.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.BankCardQueryModel;
import com.sysaren.linkme.app.wallet.mvp.contract.AddBankCardContract;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.AddBankCardSmsResponse;
import com.sysaren.linkme.lib.biswallet.resp.BankInfoResponse;
import com.sysaren.linkme.lib.biswallet.resp.CardUserNameResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BankCardPresenter extends BasePresenter<AddBankCardContract.Model,AddBankCardContract.View> {

    @Override
    public AddBankCardContract.Model createModel() {
        return new BankCardQueryModel();
    }

    /**
     * 获取银行卡号得到的信息并显示
     */
    public Subscription getBankInfo(final String cardNo){
        // Loading is shown before subscribing, and both the success callback and the error
        // callback hide it first thing.
        getUiView().showLoading();
        return getModel().fetchBankInfo(cardNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BankInfoResponse>() {
                    @Override
                    public void call(BankInfoResponse bankInfoResponse) {
                                getUiView().hideLoading();
                                //成功
                                if (bankInfoResponse.isOK() && bankInfoResponse.data!=null){
                                    // The serial is shown before the name. An OK response whose
                                    // data is null skips this branch. Unless its code or expiry
                                    // matches a later branch, it lands in the final else, which
                                    // shows its msg and clears the input.
                                    getView().showBankSerial(bankInfoResponse.data.bankSerial);
                                    getView().showBankName(bankInfoResponse.data.bankName);
                                }else if ("2000".equals(bankInfoResponse.code)){
                                    // Code "2000" only calls showChooseBankPrompt. Unlike the other
                                    // failure branches, it keeps the input.
                                    getView().showChooseBankPrompt();
                                }else if (bankInfoResponse.expire()){
                                    //无效,需要处理
                                    Lg.d("getBankInfo jsessionId 过期, 需要做持续登录...");
                                    // Expired session: show the message, call
                                    // WalletHelper.login(), clear the input, then send BusEvent 37
                                    // to the view's onBusEvent. This check is reached only after
                                    // the success test and code 2000 have been ruled out.
                                    getUiView().showMessage("登录凭证过期，请稍后再试");
                                    WalletHelper.login();
                                    getView().clearInput();
                                    getView().onBusEvent(new BusEvent(37,null));
                                }else if ("693".equals(bankInfoResponse.code)){
                                    // Codes 693 and 704 both clear the input, but only 693 shows a
                                    // message; 704 shows nothing.
                                    getUiView().showMessage("您输入的金额超出限额，请重新输入");
                                    getView().clearInput();
                                }else if ("704".equals(bankInfoResponse.code)){
                                    getView().clearInput();
                                }else {//失败
                                    // Any other code shows the server's msg as it came, then
                                    // clears the input.
                                    getUiView().showMessage(bankInfoResponse.msg);
                                    getView().clearInput();
                                }

                        // This runs after whichever branch matched, so every response, success or
                        // not, is tracked with its code and msg. Network errors reach the error
                        // callback instead and are not tracked.
                        TrackingUtil.recordActionWithMsg(DataRecordType.Actions.WALLET_ADD_BACK_NEXT, bankInfoResponse.code, bankInfoResponse.msg);
                    }},
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On a network error the input is kept and no tracking happens.
                                getUiView().hideLoading();
                                getUiView().showMessage("网络异常，请检查后重试");

                            }
                        });
    }

    /**
     * 添加银行
     * @param cardNo    银行卡号
     * @param bankSerial 银行卡对应的code
     * @param mobile    银行卡预留手机号
     * @param holderName 姓名
     */
    public Subscription addBankCard(final String cardNo,String bankSerial,final String mobile,final String holderName){
        // Same loading and threading pattern as getBankInfo. The card number, bank serial, mobile
        // and holder name go to addBankCardSms as given.
        getUiView().showLoading();
        return getModel().addBankCardSms(cardNo,bankSerial,mobile,holderName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AddBankCardSmsResponse>() {
                @Override
                public void call(AddBankCardSmsResponse response) {
                    getUiView().hideLoading();
                    if (response.isOK() && response.data != null){
                        // Only the success path hands the response to the view. The holder name shown
                        // goes through reductionNumber, while the request received it unchanged.
                        getView().showAddSmsResult(response,StringUtil.reductionNumber(holderName));
                    }else if (response.expire()){
                        // Unlike the expired branch in getBankInfo, nothing is cleared here; only
                        // the message, the login and BusEvent 37 follow.
                        Lg.d("dealHttp jsessionId 过期, 需要做持续登录...");
                        getUiView().showMessage("登录凭证过期，请稍后再试");
                        WalletHelper.login();
                        getView().onBusEvent(new BusEvent(37,null));
                    }else {
                        // Any other failure, including an OK response with null data, shows the
                        // response msg and calls nothing on the contract view.
                        getUiView().showMessage(response.msg);
                    }
                    // Tracking runs after the branch for every response, whatever its status; the
                    // error callback below skips it.
                    TrackingUtil.recordActionWithMsg(DataRecordType.Actions.WALLET_ADD_BACK_NEXT2, response.code, response.msg);

                }
            },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        getUiView().hideLoading();
                        getUiView().showMessage("网络异常，请检查后重试");

                    }
                });
    }

    /**
     * 获取用户称呼信息
     */
    public Subscription loadCardUserName(){
        // Takes no input, since the holder name comes from fetchCardUserName. No tracking is
        // recorded for this request.
        getUiView().showLoading();
        return getModel().fetchCardUserName()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CardUserNameResponse>() {
                    @Override
                    public void call(CardUserNameResponse cardUserNameResponse) {
                        getUiView().hideLoading();
                        if (cardUserNameResponse.isOK() && cardUserNameResponse.data != null){
                            // The name goes to the view's showCardHolderName, not the UI message. An OK
                            // response with null data falls to the branches below.
                            getView().showCardHolderName(cardUserNameResponse.data.customerAppellation);
                        }else if (cardUserNameResponse.expire()){
                            Lg.d("loadNameInBankInfo jsessionId 过期, 需要做持续登录...");
                            getUiView().showMessage("登录凭证过期，请稍后再试");
                            WalletHelper.login();
                            // Every non-success path, network errors included, ends with
                            // showHolderNameLoadFailed. The success path does not call it.
                            getView().showHolderNameLoadFailed();
                            getView().onBusEvent(new BusEvent(37,null));
                        }else {
                            getUiView().showMessage(cardUserNameResponse.msg);
                            getView().showHolderNameLoadFailed();
                        }
                    }
                },
                        new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        getUiView().hideLoading();
                        getUiView().showMessage("网络异常，请检查后重试");
                        // A network error also marks the holder name as failed, so the view
                        // handles it the same way as a server-side failure.
                        getView().showHolderNameLoadFailed();
                    }
                });
    }
}
