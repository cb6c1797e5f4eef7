/*
 * Declares the UI callbacks a presenter reaches through getUiView, which returns null before
 * attachView and after detachView.
 */
package com.sysaren.linkme.app.wallet.mvp;

/**
 * MVP基础View接口
 */
public interface BaseView {

    /**
     * 显示Toast提示
     *
     * @param message 消息内容
     */
    void showToast(String message);

    /**
     * 显示加载状态
     */
    void showLoading();

    /**
     * 隐藏加载状态
     */
    void hideLoading();

    void showMessage(String message);

    void showProgress();

    void hideProgress();
}
