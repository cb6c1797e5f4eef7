package com.sysaren.linkme.lib.net;

/**
 * Receives the status of a request and its parsed response (null when the status is not successful).
 * Called on the http client's thread.
 */
public interface IRequestCallBack<T> {

    void onResponse(BaseStatus status, T response);
}
