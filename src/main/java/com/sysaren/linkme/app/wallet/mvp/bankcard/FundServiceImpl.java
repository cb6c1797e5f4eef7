/*
 * Wraps two wallet server calls, a fund registration and an SMS verification, as RxJava 1
 * Observables for the trade-verify model contract. Nothing is sent until something subscribes.
 * Each subscription builds a new request carrying the current session id, a millisecond timestamp
 * from the device clock and an 8-digit nonce. The JSON payload is Triple-DES-encoded with the
 * LINKME key, and those four values are signed with SHA-256. The request callback then passes
 * either the response and completion, or the failure's throwable, on to the subscriber.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.google.gson.Gson;
import com.sysaren.linkme.app.wallet.mvp.contract.TradeVerifyContract;
import com.sysaren.linkme.app.wallet.util.RandomDigitsUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.req.FundRegisterRequest;
import com.sysaren.linkme.lib.biswallet.req.SmsOpenAccRequest;
import com.sysaren.linkme.lib.biswallet.req.SmsVerificationRequest;
import com.sysaren.linkme.lib.biswallet.resp.FundRegisterResponse;
import com.sysaren.linkme.lib.biswallet.resp.SmsVerificationResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

public class FundServiceImpl implements TradeVerifyContract.Model {
  @Override
  public Observable<FundRegisterResponse> fetchFundRegister(final Long infoId, final String money, final String tradePassword, final String deducAmount, final String verifyCode) {
    // The Observable is deferred, so each subscription sends one registration request; subscribing
    // again, for example through a retry, submits the registration again with a fresh nonce and
    // timestamp.
    return Observable.create(new Observable.OnSubscribe<FundRegisterResponse>() {
      @Override
      public void call(final Subscriber<? super FundRegisterResponse> subscriber) {
        FundRegisterRequest api = new FundRegisterRequest(new IRequestCallBack<FundRegisterResponse>() {
          @Override public void onResponse(BaseStatus status, FundRegisterResponse response) {
            // If the subscriber has already unsubscribed, the response or error is dropped and
            // nothing is delivered.
            if(!subscriber.isUnsubscribed()){
              // Success gives one onNext followed by onCompleted; failure gives onError with the
              // status's throwable and no item.
              if(status.isSuccessful()){
                subscriber.onNext(response);
                subscriber.onCompleted();
              }else{
                Throwable exception = status.getThrowable();
                subscriber.onError(exception);
              }
            }
          }
        });
        FundRegisterRequest.Param param = new FundRegisterRequest.Param();
        param.infoId = infoId;
        param.money = money;
        // source is a fixed value inside the encoded payload, not a separate request field.
        param.source = "LINK_ME";
        param.tradePassword = tradePassword;
        param.verifyCode = verifyCode;
        param.deducAmount = deducAmount;
        api.jsessionid = WalletHelper.getSessionId();
        api.timestamp = String.valueOf(System.currentTimeMillis());
        api.nonce = RandomDigitsUtil.randomDigits(8);//8位随机数字
        // The whole Param object is serialized to JSON, trimmed and encoded as one string, so the
        // trade password and verification code travel only inside encrpytData.
        api.encrpytData = ILibSecureContract.Factory.getSingleInstance().des3Encode(ILibSecureContract.Des3KeyType.LINKME, new Gson().toJson(param).trim());
        // The signature reads session id, encoded data, timestamp and nonce from api in that
        // order, so it must run after all four are assigned.
        api.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
            new String[]{api.jsessionid,
            api.encrpytData,
            api.timestamp,
            api.nonce});
        // exec sends the request; the result comes back through the callback above, not as a
        // return value.
        api.exec();
      }
    });
  }

  @Override
  public Observable<SmsVerificationResponse> fetchSmsVerification(final String mobile, final String bankAcco, final String bankSerial, final String customerAppellation, final String identityNo) {
    return Observable.create(new Observable.OnSubscribe<SmsVerificationResponse>() {
      @Override
      public void call(final Subscriber<? super SmsVerificationResponse> subscriber) {
        SmsVerificationRequest api = new SmsVerificationRequest(new IRequestCallBack<SmsVerificationResponse>() {
          @Override public void onResponse(BaseStatus status, SmsVerificationResponse response) {
            if(!subscriber.isUnsubscribed()){
              if(status.isSuccessful()){
                subscriber.onNext(response);
                subscriber.onCompleted();
              }else{
                Throwable exception = status.getThrowable();
                subscriber.onError(exception);
              }
            }
          }
        });
        // The SMS request carries an SmsOpenAccRequest.AccountInfo as its payload; identityType
        // and source are fixed values rather than parameters.
        SmsOpenAccRequest.AccountInfo accountInfo = new SmsOpenAccRequest.AccountInfo();
        accountInfo.bankAcco = bankAcco;
        accountInfo.bankSerial = bankSerial;
        accountInfo.customerAppellation = customerAppellation;
        accountInfo.identityNo = identityNo;
        accountInfo.identityType = "0";
        accountInfo.mobile = mobile;
        accountInfo.source = "LINK_ME";
        Gson gson = new Gson();

        // These four fields are assigned in a different order than in fetchFundRegister; only
        // their values matter, because the signature below reads them in a fixed order.
        api.timestamp = String.valueOf(System.currentTimeMillis());
        api.jsessionid = WalletHelper.getSessionId();
        api.encrpytData = ILibSecureContract.Factory.getSingleInstance().des3Encode(ILibSecureContract.Des3KeyType.LINKME, gson.toJson(accountInfo).trim());
        api.nonce = RandomDigitsUtil.randomDigits(8);
        api.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
            new String[]{api.jsessionid,
            api.encrpytData,
            api.timestamp,
            api.nonce});

        api.exec();
      }
    });

  }
}
