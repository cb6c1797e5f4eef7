package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.BankInfoResponse;

import rx.Observable;

/**
 * 银行信息查询MVP Contract
 */
public class BankInfoContract {

    /**
     * View接口
     * 定义银行信息界面的所有UI操作
     */
    public interface View2 extends BusView {

        /**
         * 显示银行信息
         *
         * @param response API响应
         */
        void showBankInfo(BankInfoResponse response);

        /**
         * 隐藏加载状态
         */
        void hideLoading5();

        /**
         * 显示消息
         *
         * @param message 消息内容
         */
        void showMessage(String message);
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {

        /**
         * 根据卡号和身份证获取银行信息
         *
         * @param cardNo 银行卡号
         * @param cardid 身份证号
         * @return Observable
         */
        Observable<BankInfoResponse> fetchBankInfoByCard(String cardNo, String cardid);
    }
}
