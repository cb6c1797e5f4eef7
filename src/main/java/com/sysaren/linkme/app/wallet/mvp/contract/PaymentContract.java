package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;

import java.util.List;

import rx.Observable;

/**
 * 银行卡片刷新MVP Contract
 */
public class PaymentContract {

    /**
     * View接口
     * 定义银行卡片刷新界面的所有UI操作
     */
    public interface View extends BusView {

        /**
         * 显示银行卡列表
         *
         * @param dataList 银行卡列表
         */
        void showBanks(List<BindBankResponse.DataBean> dataList);

        /**
         * 显示错误页（无银行卡或加载失败）
         */
        void showEmpty();
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {

        /**
         * 获取银行卡列表
         *
         * @return Observable
         */
        Observable<BindBankResponse> fetchBindBank();
    }
}
