/*
 * Forwards wallet tracking events to the tracking library's data recorder and ignores any call
 * whose action is null. recordActionWithMsg packs the code and message into a flat key-value
 * array, so it is a fixed form of recordActionKeyValues.
 */
package com.sysaren.linkme.app.wallet.util;

import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

/**
 * 统计工具类
 */
public class TrackingUtil {

    /**
     * 添加统计
     *
     * @param actions enum action项
     * @param code    状态码
     */
    public static void recordAction(DataRecordType.Actions actions, String code) {
        if (actions != null) {
            // 添加统计
            ILibTrackingContract.Factory.getSingleInstance()
                    .getDataRecord()
                    .recordAction(actions, code);
        }
    }

    /**
     * 添加统计
     *
     * @param actions enum action项
     * @param code    状态码
     * @param msg     提示语
     */
    public static void recordActionWithMsg(DataRecordType.Actions actions, String code, String msg) {
        if (actions != null) {
            ILibTrackingContract.Factory.getSingleInstance()
                    .getDataRecord()
                    .recordActionKeyValue(actions, new String[]{"code", code, "msg", msg});
        }
    }

    /**
     * 自定义属性值
     */
    public static void recordActionKeyValues(DataRecordType.Actions actions, String... keyValues) {
        // Callers pass alternating key and value strings, in the same layout that
        // recordActionWithMsg builds.
        if (actions != null) {
            ILibTrackingContract.Factory.getSingleInstance()
                    .getDataRecord()
                    .recordActionKeyValue(actions, keyValues);
        }
    }
}
