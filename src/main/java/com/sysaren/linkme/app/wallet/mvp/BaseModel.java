package com.sysaren.linkme.app.wallet.mvp;

/**
 * MVP基础Model接口
 */
public interface BaseModel {
}
