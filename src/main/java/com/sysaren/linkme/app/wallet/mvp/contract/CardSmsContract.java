package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.bean.AccountAndPayInfo;
import com.sysaren.linkme.lib.biswallet.bean.BankInfo;
import com.sysaren.linkme.lib.biswallet.resp.AddCardResponse;
import com.sysaren.linkme.lib.biswallet.resp.OpenAccountResponse;
import com.sysaren.linkme.lib.biswallet.resp.SmsAddCardResponse;
import com.sysaren.linkme.lib.biswallet.resp.SmsOPenAccResponse;

import rx.Observable;

/**
 * 开户信息确认MVP Contract
 */
public class CardSmsContract {

    /**
     * View接口
     * 定义开户信息确认界面的所有UI操作
     */
    public interface View extends BusView {

        /**
         * 显示结果
         *
         * @param response API响应对象
         */
        void showResult(Object response);

        /**
         * 显示消息
         *
         * @param message 消息内容
         */
        void showMessage(String message);

        /**
         * 显示错误
         *
         * @param errorMsg 错误消息
         */
        void showToast(String errorMsg);
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {

        /**
         * 获取开户短信验证码
         *
         * @param infoData 账户和支付信息
         * @return Observable
         */
        Observable<SmsOPenAccResponse> fetchSmsOpenAccount(AccountAndPayInfo infoData);

        /**
         * 获取添加银行卡短信验证码
         *
         * @param bankInfo 银行卡信息
         * @return Observable
         */
        Observable<SmsAddCardResponse> fetchSmsAddCard(BankInfo bankInfo);

        /**
         * 提交开户申请
         *
         * @param verification 验证码
         * @param infoData     账户和支付信息
         * @return Observable
         */
        Observable<OpenAccountResponse> fetchOpenAccount(String verification, AccountAndPayInfo infoData);

        /**
         * 添加银行卡
         *
         * @param verification 验证码
         * @param bankInfo     银行卡信息
         * @return Observable
         */
        Observable<AddCardResponse> fetchAddCard(String verification, BankInfo bankInfo);
    }
}
