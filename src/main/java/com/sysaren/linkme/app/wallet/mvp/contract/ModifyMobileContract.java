package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.CardUserNameResponse;
import com.sysaren.linkme.lib.biswallet.resp.ModifyMoblieVerifyResponse;
import com.sysaren.linkme.lib.biswallet.resp.SendSMSForgetResponse;

import rx.Observable;

/**
 * 更改手机号MVP Contract
 */
public class ModifyMobileContract {

    /**
     * View接口
     * 定义更改手机号界面的所有UI操作
     */
    public interface View extends BusView {

        /**
         * 显示修改结果
         *
         * @param realName  姓名
         * @param idCardNo  身份证号
         * @param mobile    手机号
         * @param safeCode  安全码
         * @param token     短信令牌
         */
        void showModifyResult(String realName, String idCardNo, String mobile,
                              String safeCode, String token);

        /**
         * 显示持卡人姓名
         *
         * @param name 持卡人姓名
         */
        void showCardHolderName(String name);

        /**
         * 身份验证通过，用安全码发送短信
         *
         * @param safeCode 安全码
         */
        void onIdentityVerified(String safeCode);

        /**
         * 获取持卡人姓名失败
         */
        void onCardUserNameFailed();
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
         * 获取忘记密码短信
         *
         * @param safeCode 安全码
         * @return Observable
         */
        Observable<SendSMSForgetResponse> fetchSmsForget(String safeCode);

        /**
         * 验证姓名和身份证号
         *
         * @param custName 姓名
         * @param idCardNo 身份证号
         * @return Observable
         */
        Observable<ModifyMoblieVerifyResponse> verifyModifiedMobile(String custName, String idCardNo);
    }
}
