package com.sysaren.linkme.lib.net;

/**
 * Outcome of a request on the wire: successful when an answer with a 2xx status arrived and was
 * read, otherwise not successful and carrying the throwable that stopped it.
 */
public class BaseStatus {

    private final boolean successful;
    private final Throwable throwable;

    public BaseStatus(boolean successful, Throwable throwable) {
        this.successful = successful;
        this.throwable = throwable;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
