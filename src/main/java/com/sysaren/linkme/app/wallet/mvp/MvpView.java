/*
 * Callbacks a presenter uses for toasts and loading indicators.
 */
package com.sysaren.linkme.app.wallet.mvp;

public interface MvpView {

  void showToast(String msg);

  void showLoading(String hintText);

  void showLoading();

  void hideLoading();

}
