/*
 * Provides the two calls of TurnOutContract.Model, a bound-bank lookup and a turn-out submission.
 * Each is a deferred RxJava 1 Observable that sends one request per subscription and passes the
 * callback's success or failure to the subscriber. Each one serializes its payload to JSON,
 * Triple-DES-encodes it with the LINKME key and signs the session id, encoded data, timestamp and
 * nonce with SHA-256. The bank lookup stamps its request with the device clock. The submission
 * uses server time and reports an error, without sending anything, when no server time can be
 * obtained.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.google.gson.Gson;
import com.sysaren.linkme.app.wallet.mvp.contract.TurnOutContract;
import com.sysaren.linkme.app.wallet.util.RandomDigitsUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.req.BindBankRequest;
import com.sysaren.linkme.lib.biswallet.req.TurnOutRequest;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.biswallet.resp.TurnOutResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

public class TurnOutModel implements TurnOutContract.Model {
  @Override public Observable<BindBankResponse> fetchBindBank() {
    return Observable.create(new Observable.OnSubscribe<BindBankResponse>() {
      @Override
      public void call(final Subscriber<? super BindBankResponse> subscriber) {
        BindBankRequest bindBankRequest = new BindBankRequest(new IRequestCallBack<BindBankResponse>() {
          @Override public void onResponse(BaseStatus status, BindBankResponse response) {
            // If the subscriber has unsubscribed, the outcome is dropped; otherwise success gives
            // one onNext plus onCompleted, and failure gives onError with the status's throwable.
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
        BindBankRequest.EncrpytData encrpytData = new BindBankRequest.EncrpytData();
        encrpytData.source = "LINK_ME";

        // The payload carries only the fixed source value; it is trimmed after serialization and
        // then encoded.
        bindBankRequest.encrpytData = ILibSecureContract.Factory.getSingleInstance().des3Encode(ILibSecureContract.Des3KeyType.LINKME, new Gson().toJson(encrpytData).trim());
        bindBankRequest.jsessionid = WalletHelper.getSessionId();
        bindBankRequest.timestamp = String.valueOf(System.currentTimeMillis());
        bindBankRequest.nonce = RandomDigitsUtil.randomDigits(8);
        // Runs after all four fields are assigned, since it reads them from bindBankRequest in the
        // order session id, data, timestamp, nonce.
        bindBankRequest.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
            new String[]{bindBankRequest.jsessionid,
            bindBankRequest.encrpytData,
            bindBankRequest.timestamp,
            bindBankRequest.nonce});

        bindBankRequest.exec();
      }
    });
  }

  @Override
  public Observable<TurnOutResponse> submitTurnOut(final String tradePassword, final String applySum, final String cashaccountId, final String realTimeFlag) {
    // Each subscription builds and submits a new turn-out request, so resubscribing sends it
    // again.
    return Observable.create(new Observable.OnSubscribe<TurnOutResponse>() {
      @Override
      public void call(final Subscriber<? super TurnOutResponse> subscriber) {
        TurnOutRequest turnOutApi = new TurnOutRequest(new IRequestCallBack<TurnOutResponse>() {
          @Override public void onResponse(BaseStatus status, TurnOutResponse response) {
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
        TurnOutRequest.EncrpytData encrpytData = new TurnOutRequest.EncrpytData();
        encrpytData.tradePassword = tradePassword;
        encrpytData.applySum = applySum;
        encrpytData.cashaccountId = cashaccountId;
        // realTimeFlag, like the trade password and applySum, is passed through unchanged and sent
        // only inside the encoded payload.
        encrpytData.realTimeFlag = realTimeFlag;
        encrpytData.source = "LINK_ME";
        turnOutApi.encrpytData = ILibSecureContract.Factory.getSingleInstance().des3Encode(ILibSecureContract.Des3KeyType.LINKME, new Gson().toJson(encrpytData).trim());
        turnOutApi.jsessionid = WalletHelper.getSessionId();
        // 时间戳
        long timeByServer = WalletHelper.getServerTime();
        // A positive cached server time is used as a decimal string, so 12345 becomes "12345". A
        // cached 0 or a negative value falls through to fetchServerTime.
        if (timeByServer <= 0) {
          String timestamp = WalletHelper.fetchServerTime();
          if (timestamp != null)
            turnOutApi.timestamp = timestamp;
          else {
            // With no timestamp, an error is reported to a subscriber that is still subscribed and
            // the method returns before signing or exec, so no request goes out.
            if (!subscriber.isUnsubscribed())
              subscriber.onError(new Throwable("timestamp is null"));
            return;
          }
        } else {
          turnOutApi.timestamp = "" + timeByServer;
        }
        // 随机数
        turnOutApi.nonce = RandomDigitsUtil.randomDigits(8);
        // Signing must stay after the nonce assignment just above and before exec, because it
        // reads all four fields from turnOutApi.
        turnOutApi.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
            new String[]{turnOutApi.jsessionid,
            turnOutApi.encrpytData,
            turnOutApi.timestamp,
            turnOutApi.nonce});

        // exec sends the request; the outcome reaches the subscriber only through the callback
        // built at the top of call.
        turnOutApi.exec();
      }
    });
  }
}
