package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.CardChangeResponse;
import com.sysaren.linkme.lib.biswallet.resp.CardChangeSmsResponse;

import rx.Observable;

/**
 * 银行卡变更MVP Contract
 */
public class CardSmsChangeContract {

    /**
     * View接口
     * 定义银行卡变更界面的所有UI操作
     */
    public interface CardSmsChangeView extends BusView {

        /**
         * 显示变更完成
         */
        void showCardChangeDone();
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {

        /**
         * 获取银行卡变更短信验证码
         *
         * @param bankid 银行卡ID
         * @return Observable
         */
        Observable<CardChangeSmsResponse> fetchCardChangeSms(String bankid);

        /**
         * 提交银行卡变更
         *
         * @param newCashAccountId 新银行卡ID
         * @param smsCode          验证码
         * @param token            短信令牌
         * @param password         密码
         * @param oldCashAccountId 旧银行卡ID
         * @return Observable
         */
        Observable<CardChangeResponse>
                submitCardChange(String newCashAccountId, String smsCode, String token,
                                 String password, String oldCashAccountId);
    }
}
