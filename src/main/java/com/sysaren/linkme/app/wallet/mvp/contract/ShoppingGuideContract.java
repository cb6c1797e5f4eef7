package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.ShoppingGuideResponse;

import rx.Observable;

/**
 * 购物指南MVP Contract
 */
public class ShoppingGuideContract {

    /**
     * View接口
     * 定义购物指南界面的所有UI操作
     */
    public interface View extends BusView {

        /**
         * 显示购物指南信息
         *
         * @param response API响应
         */
        void showShoppingGuide(ShoppingGuideResponse response);
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {

        /**
         * 获取购物指南信息
         *
         * @return Observable
         */
        Observable<ShoppingGuideResponse> fetchShoppingGuide();
    }
}
