/*
 * Provides the three calls of TurnInContract.Model: a deduction query, a turn-in submission and a
 * bound-bank lookup. Each is a deferred RxJava 1 Observable that sends one request per
 * subscription and passes the callback's response or throwable to the subscriber. The deduction
 * query sends only the session id. The other two Triple-DES-encode a JSON payload with the LINKME
 * key and sign the session id, encoded data, timestamp and nonce with SHA-256. The submission
 * takes its timestamp from server time and reports an error without sending anything when no
 * server time can be obtained.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.google.gson.Gson;
import com.sysaren.linkme.app.wallet.mvp.contract.TurnInContract;
import com.sysaren.linkme.app.wallet.util.RandomDigitsUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.req.BindBankRequest;
import com.sysaren.linkme.lib.biswallet.req.QueryUserDeductionRequest;
import com.sysaren.linkme.lib.biswallet.req.TurnInRequest;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.biswallet.resp.QueryUserDeductionResponse;
import com.sysaren.linkme.lib.biswallet.resp.TurnInResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

public class TurnInModel implements TurnInContract.Model {
  @Override public Observable<QueryUserDeductionResponse> fetchDeduction() {
    return Observable.create(new Observable.OnSubscribe<QueryUserDeductionResponse>() {
      @Override
      public void call(final Subscriber<? super QueryUserDeductionResponse> subscriber) {

        QueryUserDeductionRequest deductionRequest = new QueryUserDeductionRequest(new IRequestCallBack<QueryUserDeductionResponse>() {
          @Override public void onResponse(BaseStatus status, QueryUserDeductionResponse response) {
            // Results for a subscriber that has already unsubscribed are dropped; success emits
            // one item and then completes, and failure emits the status's throwable.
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
        // Only the session id is set, so this request goes out with no encrypted data, nonce,
        // timestamp or signature.
        deductionRequest.jsessionid = WalletHelper.getSessionId();

        deductionRequest.exec();
      }
    });
  }

  /**
   * Deferred like the other calls, so each subscription submits the turn-in again with a fresh
   * nonce.
   */
  @Override public Observable<TurnInResponse> submitTurnIn(final String cashAccountId, final String money, final String tradePassword, final String deducAmount) {

    return Observable.create(new Observable.OnSubscribe<TurnInResponse>() {
      @Override
      public void call(final Subscriber<? super TurnInResponse> subscriber) {
          TurnInRequest turnInRequest = new TurnInRequest(new IRequestCallBack<TurnInResponse>() {
            @Override public void onResponse(BaseStatus status, TurnInResponse response) {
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
          // cashAccountId is stored in the field named cashaccountId; the trade password and
          // deducAmount travel only inside the encoded payload.
          TurnInRequest.Data data = new TurnInRequest.Data();
          data.cashaccountId = cashAccountId;
          data.money = money;
          data.source = "LINK_ME";
          data.tradePassword = tradePassword;
          data.deducAmount = deducAmount;
          // The payload is encoded before the timestamp is chosen because it does not include the
          // timestamp; only the signature depends on both.
          turnInRequest.encrpytData = ILibSecureContract.Factory.getSingleInstance().des3Encode(ILibSecureContract.Des3KeyType.LINKME, new Gson().toJson(data).trim());
          turnInRequest.jsessionid = WalletHelper.getSessionId();
          turnInRequest.nonce = RandomDigitsUtil.randomDigits(8);
          // Server time is preferred over the device clock. A positive cached value is used
          // directly, so 12345 becomes "12345". Zero or a negative value means none is cached, and
          // fetchServerTime is asked for one instead.
          long timeByServer = WalletHelper.getServerTime();
          if (timeByServer <= 0) {
            String timestamp = WalletHelper.fetchServerTime();
            if (timestamp != null)
              turnInRequest.timestamp = timestamp;
            else {
              // Without a timestamp the request cannot be signed. The subscriber, if still
              // subscribed, gets a "timestamp is null" error, exec is never called, and no
              // response callback follows.
              if (!subscriber.isUnsubscribed())
                subscriber.onError(new Throwable("timestamp is null"));
              return;
            }
          } else {
            turnInRequest.timestamp = "" + timeByServer;
          }
          // Signing must come after the timestamp branch, because it reads all four fields from
          // turnInRequest in the order session id, data, timestamp, nonce.
          turnInRequest.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
              new String[]{turnInRequest.jsessionid, turnInRequest.encrpytData, turnInRequest.timestamp, turnInRequest.nonce});
          turnInRequest.exec();

      }
    });
  }

  @Override public Observable<BindBankResponse> fetchBindBank() {
    return Observable.create(new Observable.OnSubscribe<BindBankResponse>() {
      @Override
      public void call(final Subscriber<? super BindBankResponse> subscriber) {
        // Same callback rule as above: an unsubscribed subscriber receives nothing; otherwise it
        // gets the response and completion, or the status's throwable.
        BindBankRequest bindBankRequest = new BindBankRequest(new IRequestCallBack<BindBankResponse>() {
          @Override public void onResponse(BaseStatus status, BindBankResponse response) {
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
        Gson gson = new Gson();
        // The payload holds only the fixed source value, yet it is encoded and signed like the
        // other payloads.
        BindBankRequest.EncrpytData encrpytData = new BindBankRequest.EncrpytData();
        encrpytData.source = "LINK_ME";
        bindBankRequest.jsessionid = WalletHelper.getSessionId();
        bindBankRequest.encrpytData = ILibSecureContract.Factory.getSingleInstance().des3Encode(ILibSecureContract.Des3KeyType.LINKME, gson.toJson(encrpytData));
        bindBankRequest.nonce = RandomDigitsUtil.randomDigits(8);
        // This request uses the device clock, not server time, for its timestamp.
        bindBankRequest.timestamp = String.valueOf(System.currentTimeMillis());
        // The signed array here is session id, encoded data, nonce, timestamp, with the nonce
        // before the timestamp; changing this order changes the signature produced.
        bindBankRequest.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256, new String[]{bindBankRequest.jsessionid, bindBankRequest.encrpytData, bindBankRequest.nonce, bindBankRequest.timestamp});

        bindBankRequest.exec();
      }
    });
  }
}
