package com.sysaren.linkme.lib.tracking;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import java.util.Arrays;

/**
 * Stand-in for the maker's tracking library (replaces the analytics service of the larger app,
 * which this project cannot have): every record is written to the log, tag "linkme", as
 * "track ACTION ...".
 */
public interface ILibTrackingContract {

    DataRecord getDataRecord();

    interface DataRecord {

        void recordAction(DataRecordType.Actions action, String value);

        void recordActionKeyValue(DataRecordType.Actions action, String[] keyValues);
    }

    final class Factory {

        private static final ILibTrackingContract INSTANCE = new LogTracking();

        private Factory() {
        }

        public static ILibTrackingContract getSingleInstance() {
            return INSTANCE;
        }
    }

    final class LogTracking implements ILibTrackingContract, DataRecord {

        @Override
        public DataRecord getDataRecord() {
            return this;
        }

        @Override
        public void recordAction(DataRecordType.Actions action, String value) {
            Lg.i("track " + action + " value=" + value);
        }

        @Override
        public void recordActionKeyValue(DataRecordType.Actions action, String[] keyValues) {
            Lg.i("track " + action + " " + Arrays.toString(keyValues));
        }
    }
}
