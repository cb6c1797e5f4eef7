package com.sysaren.linkme.app.wallet.mvp;

/**
 * MVP Presenter基类
 * Presenter持有Model和View引用
 *
 * @param <M> Model类型
 * @param <T> View类型
 */
public abstract class BasePresenter<M extends BaseModel, T extends BusView> {

    /**
     * View接口引用
     */
    private T view;

    /**
     * UI View引用（包含showToast等方法）
     */
    private BaseView uiView;

    /**
     * Model实例
     */
    private M model;

    public BasePresenter() {
        // createModel runs inside this constructor, before subclass field initializers, so
        // implementations must not read subclass fields.
        model = createModel();
    }

    /**
     * 子类实现：创建Model实例
     *
     * @return Model实例
     */
    public abstract M createModel();

    /**
     * 绑定View
     *
     * @param view  View实例（BusView类型，用于事件处理）
     * @param uiView UI View实例（BaseView类型，用于UI操作）
     */
    public void attachView(T view, BaseView uiView) {
        this.view = view;
        this.uiView = uiView;
    }

    /**
     * 解绑View
     * 在Activity的onDestroy中调用
     */
    public void detachView() {
        // Afterwards getView() and getUiView() return null; the model is kept.
        this.view = null;
        this.uiView = null;
    }

    /**
     * 获取View实例（BusView类型）
     *
     * @return View实例，可能为null
     */
    public T getView() {
        return view;
    }

    /**
     * 获取Model实例
     *
     * @return Model实例
     */
    public M getModel() {
        return model;
    }

    /**
     * 获取UI View实例
     *
     * @return UI View实例，可能为null
     */
    public BaseView getUiView() {
        return uiView;
    }
}
