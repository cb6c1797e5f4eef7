package com.sysaren.linkme.lib.bisauth;

import com.sysaren.linkme.immutable.log.Lg;

import java.util.UUID;

/**
 * Stand-in for the maker's sign-in library (replaces the account sign-in of the larger app, which
 * this project cannot have): the session id is made once per process, the server time is this
 * machine's clock, and {@link #loginAsync()} starts no real sign-in, it only logs.
 */
public interface ILibBisAuthContract {

    void loginAsync();

    String getJSessionId();

    long getServerTime();

    final class Factory {

        private static final ILibBisAuthContract INSTANCE = new LocalAuth();

        private Factory() {
        }

        public static ILibBisAuthContract getSingleInstance() {
            return INSTANCE;
        }
    }

    final class LocalAuth implements ILibBisAuthContract {

        private final String jSessionId = UUID.randomUUID().toString().replace("-", "");

        @Override
        public void loginAsync() {
            Lg.i("loginAsync: no sign-in service here, session stays " + jSessionId);
        }

        @Override
        public String getJSessionId() {
            return jSessionId;
        }

        @Override
        public long getServerTime() {
            return System.currentTimeMillis();
        }
    }
}
