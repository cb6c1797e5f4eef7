package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.biswallet.resp.CardChangeSmsResponse;
import com.sysaren.linkme.lib.biswallet.resp.CardUserNameResponse;

import rx.Observable;

/**
 * 银行卡绑定MVP Contract
 */
public class CardChangeContract {

    /**
     * View接口
     * 定义绑定银行卡界面的所有UI操作
     */
    public interface View extends BusView {

        /**
         * 显示银行卡信息
         *
         * @param response API响应
         */
        void showBindBank(BindBankResponse response);

        /**
         * 显示持卡人信息
         *
         * @param response API响应
         */
        void showCardUserName(CardUserNameResponse response);

        /**
         * 显示银行卡变更短信结果
         *
         * @param response API响应
         * @param dataBean 选中的银行卡
         */
        void showCardChangeSms(CardChangeSmsResponse response, BindBankResponse.DataBean dataBean);
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {

        /**
         * 获取银行卡信息
         *
         * @return Observable
         */
        Observable<BindBankResponse> fetchBindBank();

        /**
         * 获取持卡人信息
         *
         * @return Observable
         */
        Observable<CardUserNameResponse> fetchCardUserName();

        /**
         * 发送银行卡变更短信
         *
         * @param dataBean 银行卡数据
         * @return Observable
         */
        Observable<CardChangeSmsResponse> fetchCardChangeSms(BindBankResponse.DataBean dataBean);
    }
}
