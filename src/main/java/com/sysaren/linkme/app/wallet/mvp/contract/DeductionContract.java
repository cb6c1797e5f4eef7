package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.QueryUserDeductionResponse;

import rx.Observable;

/**
 * 手续费MVP Contract
 */
public class DeductionContract {

    /**
     * View接口
     * 定义手续费界面的所有UI操作
     */
    public interface View extends BusView {

        /**
         * 显示手续费信息
         *
         * @param response API响应
         */
        void showDeduction(QueryUserDeductionResponse response);

        /**
         * 隐藏手续费查询的加载状态
         */
        void hideDeduction();
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {

        /**
         * 获取手续费信息
         *
         * @return Observable
         */
        Observable<QueryUserDeductionResponse> fetchDeduction();
    }
}
