package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.AddBankCardSmsResponse;
import com.sysaren.linkme.lib.biswallet.resp.BankInfoResponse;
import com.sysaren.linkme.lib.biswallet.resp.CardUserNameResponse;

import rx.Observable;

/**
 * 银行卡添加MVP Contract
 */
public class AddBankCardContract {

    /**
     * View接口
     * 定义银行卡添加界面的所有UI操作
     */
    public interface View extends BusView {

        /**
         * 保存银行编号
         *
         * @param bankSerial 银行编号
         */
        void showBankSerial(String bankSerial);

        /**
         * 显示银行信息
         *
         * @param bankName 银行名称
         */
        void showBankName(String bankName);

        /**
         * 获取持卡人姓名失败，提示重新获取
         */
        void showHolderNameLoadFailed();

        /**
         * 未能识别银行，提示选择银行
         */
        void showChooseBankPrompt();

        /**
         * 显示消息
         *
         * @param message 消息内容
         */
        void showCardHolderName(String message);

        /**
         * 显示发送短信结果
         *
         * @param response    API响应
         * @param holderName 持卡人姓名
         */
        void showAddSmsResult(AddBankCardSmsResponse response, String holderName);

        /**
         * 清空表单
         */
        void clearInput();
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {

        /**
         * 获取持卡人信息
         *
         * @return Observable
         */
        Observable<CardUserNameResponse> fetchCardUserName();

        /**
         * 获取银行信息
         *
         * @param cardno 银行卡号
         * @return Observable
         */
        Observable<BankInfoResponse> fetchBankInfo(String cardno);

        /**
         * 发送短信验证码
         *
         * @param bankAccount         银行卡号
         * @param bankSerial          银行编号
         * @param mobile              手机号
         * @param customerAppellation 持卡人姓名
         * @return Observable
         */
        Observable<AddBankCardSmsResponse> addBankCardSms(String bankAccount, String bankSerial,
                                                          String mobile, String customerAppellation);
    }
}
