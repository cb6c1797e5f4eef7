package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.BankInfoResponse;
import com.sysaren.linkme.lib.biswallet.resp.SmsOPenAccResponse;

import rx.Observable;

/**
 * 开户验证码发送MVP Contract
 */
public class OpenAccountSmsContract {

    /**
     * View接口
     * 定义开户验证码发送界面的所有UI操作
     */
    public interface View extends BusView {

        /**
         * 显示开户短信发送结果
         *
         * @param response     API响应
         * @param cardNo       银行卡号
         * @param holderName   姓名
         * @param idCardNo     身份证号
         * @param mobile       手机号
         */
        void showOpenAccountSms(SmsOPenAccResponse response,
                                String cardNo, String holderName, String idCardNo, String mobile);

        /**
         * 保存银行编号
         *
         * @param message 银行编号
         */
        void showBankSerial(String message);

        /**
         * 显示状态
         *
         * @param isSuccess    是否成功
         * @param isDoubleCheck 是否双重验证
         * @param message      消息内容
         */
        void showStatus(boolean isSuccess, boolean isDoubleCheck, String message);

        /**
         * 手机号输入框获取焦点
         */
        void focusMobileInput();

        /**
         * 身份证号输入框获取焦点
         */
        void focusIdCardInput();
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {

        /**
         * 根据卡号获取银行信息
         *
         * @param cardno 银行卡号
         * @return Observable
         */
        Observable<BankInfoResponse> fetchBankInfo(String cardno);

        /**
         * 提交开户验证码发送请求
         *
         * @param bankSerial          银行代码
         * @param bankAcco            银行卡号
         * @param customerAppellation 姓名
         * @param identityNo          身份证号
         * @param mobile              手机号
         * @return Observable
         */
        Observable<SmsOPenAccResponse> submitOpenAccountSms(String bankSerial, String bankAcco,
                                                             String customerAppellation, String identityNo, String mobile);
    }
}
