/*
 * Base activity for screens that pair a presenter with a shared event bus. onCreate first
 * subscribes to the bus singleton, then builds the presenter through createPresenter and attaches
 * it; onDestroy detaches it. Incoming events are observed on the main thread and handled in
 * onBusEvent; outgoing events go through postBusEvent. The loading, progress and toast methods
 * pass through to the inherited loading bar and ToastUtil.
 */
package com.sysaren.linkme.app.wallet.mvp;

import android.content.Context;
import android.os.Bundle;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.widget.ToastUtil;
import com.sysaren.linkme.lib.widget.activity.BasicActivity;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public abstract class BaseMvpActivity<P extends BasePresenter> extends BasicActivity
        implements MvpView, BaseView, BusView, BusSender {

    /**
     * Runtime class name, so each subclass logs under its own name.
     */
    protected String tag = this.getClass().getName();
    /**
     * Set to the activity itself at construction; showToast uses it, while showAppToast takes its
     * application context instead.
     */
    protected Context context = this;
    private P presenter;

    private void registerBus() {
        Observable<BusEvent> busEventObservable = ILibBisBusContract.Factory.getSingleInstance()
                .toObservable().observeOn(AndroidSchedulers.mainThread());
        Subscription busSubscription = busEventObservable
                .subscribe(new Action1<BusEvent>() {
                    @Override
                    public void call(BusEvent event) {
                        // Exceptions from onBusEvent are caught here because in RxJava 1 a throw
                        // from this callback would end the subscription and stop all later events.
                        try {
                            onBusEvent(event);
                        } catch (Exception e) {
                            Lg.e("Exception", e);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Lg.e("registerBus Throwable", throwable);
                        // On a stream error, logs and subscribes anew so events keep arriving;
                        // each retry creates a fresh subscription that is also passed to
                        // subscribe.
                        registerBus();
                    }
                });
        subscribe(busSubscription);
    }

    @Override
    public void sendBusEvent(BusEvent event) {
        postBusEvent(event);
    }

    protected void postBusEvent(BusEvent event) {
        // Null events are dropped rather than sent.
        if (event != null) {
            ILibBisBusContract.Factory.getSingleInstance().send(event);
        }
    }

    public void postEvent(BusEvent event) {
        postBusEvent(event);
    }

    public void onBusEvent(BusEvent event) {
        if (event != null) {
            int eventId = event.getId();
            // Ids 37, 38, 39 and 71 finish the activity and all other ids are ignored, so
            // overrides that call super keep this behaviour.
            switch (eventId) {
                case 37:
                case 38:
                case 71:
                case 39:
                    Lg.i("BaseMVPActivity onEventBus \tid=" + eventId);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * May return null; onCreate and onDestroy then skip attach and detach.
     */
    public abstract P createPresenter();

    protected P getPresenter() {
        // Null before onCreate and whenever createPresenter returned null.
        return presenter;
    }

    protected void initData() {

    }

    protected void initComp() {

    }

    protected void initListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBus();
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this, this);
        }
    }

    @Override
    public void showLoading(String hintText) {
        displayLoadingBar(hintText);
    }

    @Override
    public void showLoading() {
        displayLoadingBar();
    }

    @Override
    public void hideLoading() {
        hideLoadingBar();
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.toast(context, msg);
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showProgress() {
        displayLoadingBar();
    }

    @Override
    public void hideProgress() {
        hideLoadingBar();
    }

    protected void showAppToast(String msg) {
        ToastUtil.toast(context.getApplicationContext(), msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached after super.onDestroy, and only if a presenter was created.
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
