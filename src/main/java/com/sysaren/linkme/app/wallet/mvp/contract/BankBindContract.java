package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.BankInfoResponse;

import rx.Observable;

/**
 * 银行信息查询MVP Contract
 */
public class BankBindContract {

    /**
     * View接口
     * 定义银行信息界面的所有UI操作
     */
    public interface BankBindView extends BusView {

        /**
         * 显示银行信息
         *
         * @param response API响应
         */
        void onBankInfoLoaded(BankInfoResponse response);

        /**
         * 隐藏加载状态
         */
        void resetForm();

        /**
         * 显示消息
         *
         * @param message 消息内容
         */
        void showError(String message);
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {

        /**
         * 根据金额和卡号获取银行信息
         *
         * @param money  转入金额
         * @param cardNo 银行卡号
         * @return Observable
         */
        Observable<BankInfoResponse> fetchBankInfoByCard(String money, String cardNo);
    }
}
