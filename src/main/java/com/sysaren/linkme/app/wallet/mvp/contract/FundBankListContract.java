package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.FundBankListResponse;

/**
 * 资金存管银行列表MVP Contract
 */
public class FundBankListContract {

    /**
     * View接口
     * 定义资金存管银行列表界面的所有UI操作
     */
    public interface View extends BusView {

        /**
         * 显示银行列表
         *
         * @param response API响应
         */
        void showFundBankList(FundBankListResponse response);

        /**
         * 隐藏加载状态
         */
        void showNoBankList();
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {
    }
}
