/*
 * Single-method contract for posting a BusEvent to the event bus.
 */
package com.sysaren.linkme.app.wallet.mvp;

import com.sysaren.linkme.lib.bisbus.entity.BusEvent;

/**
 * 向总线发送事件
 */
public interface BusSender {

    void sendBusEvent(BusEvent event);
}
