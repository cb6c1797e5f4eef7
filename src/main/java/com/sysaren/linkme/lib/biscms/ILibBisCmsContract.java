package com.sysaren.linkme.lib.biscms;

import com.sysaren.linkme.immutable.log.Lg;

/**
 * Stand-in for the maker's CMS library (replaces the remote switches that the CMS of the larger
 * app serves, which this project cannot have): every switch answers the default it is given.
 */
public interface ILibBisCmsContract {

    boolean isOpen(String column, boolean defaultValue);

    final class Factory {

        private static final ILibBisCmsContract INSTANCE = new DefaultCms();

        private Factory() {
        }

        public static ILibBisCmsContract getSingleInstance() {
            return INSTANCE;
        }
    }

    final class DefaultCms implements ILibBisCmsContract {

        @Override
        public boolean isOpen(String column, boolean defaultValue) {
            Lg.d("cms " + column + " -> " + defaultValue + " (default)");
            return defaultValue;
        }
    }
}
