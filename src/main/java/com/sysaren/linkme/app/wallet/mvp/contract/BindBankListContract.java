package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;

import java.util.List;

import rx.Observable;

/**
 * 银行卡列表MVP Contract
 */
public class BindBankListContract {

    /**
     * View接口
     * 定义银行卡列表界面的所有UI操作
     */
    public interface View extends BusView {

        /**
         * 显示银行卡列表
         *
         * @param dataList 银行卡列表
         */
        void showBindBankList(List<BindBankResponse.DataBean> dataList);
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
        Observable<BindBankResponse> fetchBindBankList();
    }
}
