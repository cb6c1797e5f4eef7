package com.sysaren.linkme.app.wallet.mvp;

import com.sysaren.linkme.lib.bisbus.entity.BusEvent;

/**
 * MVP基础BusView接口
 * 各个模块的View接口都继承此接口
 */
public interface BusView {

    /**
     * 把事件交给View处理（如发送到总线）
     *
     * @param event 事件对象
     */
    void onBusEvent(BusEvent event);
}
