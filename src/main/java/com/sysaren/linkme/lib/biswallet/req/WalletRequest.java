/*
 * Subclasses declare their form as public String fields and pass their response class up, and
 * nothing more is needed, since both the endpoint and the form come from reflection on the
 * subclass. The callback receives one of two results: a successful status with a non-null
 * response, or an unsuccessful status with null.
 */
package com.sysaren.linkme.lib.biswallet.req;

import com.google.gson.Gson;
import com.sysaren.linkme.lib.bisnet.PAResponse;
import com.sysaren.linkme.lib.biswallet.config.WalletConfig;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.OkHttpUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base of the wallet-server requests. {@link #exec()} posts the request's non-null public String
 * fields as a form to base + "/wallet/" + the simple class name, without blocking, and hands the
 * status and the Gson-parsed answer to the callback. A network failure, a non-2xx answer or an
 * unreadable body gives a status that is not successful, carrying the throwable, and no response.
 */
public abstract class WalletRequest<T extends PAResponse> {

    /**
     * Gson instances are thread-safe, so one is shared by every request and every OkHttp callback
     * thread.
     */
    private static final Gson GSON = new Gson();

    private final IRequestCallBack<T> callBack;
    private final Class<T> responseType;

    protected WalletRequest(IRequestCallBack<T> callBack, Class<T> responseType) {
        this.callBack = callBack;
        this.responseType = responseType;
    }

    /**
     * The subclass's simple name is the endpoint, so renaming a request class changes the path it
     * posts to.
     */
    private String url() {
        return WalletConfig.getInstance().getServerUrl() + "/wallet/" + getClass().getSimpleName();
    }

    public void exec() {
        FormBody.Builder form = new FormBody.Builder();
        // getFields returns public fields only, inherited ones included, in no set order; the
        // private callBack and responseType are never sent, and null fields are left out rather
        // than sent as empty.
        for (Field field : getClass().getFields()) {
            if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(this);
                if (value != null) {
                    form.add(field.getName(), (String) value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        Request request = new Request.Builder().url(url()).post(form.build()).build();
        // enqueue returns at once; onFailure or onResponse runs later on an OkHttp thread.
        OkHttpUtils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(new BaseStatus(false, e), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T parsed = null;
                Throwable error = null;
                try {
                    if (!response.isSuccessful()) {
                        error = new IOException("HTTP " + response.code() + " from " + call.request().url());
                    } else {
                        // A body that Gson maps to null, such as an empty one, counts as a
                        // failure; malformed JSON throws and is caught below.
                        parsed = GSON.fromJson(response.body().string(), responseType);
                        if (parsed == null) {
                            error = new IOException("empty answer from " + call.request().url());
                        }
                    }
                } catch (Exception e) {
                    error = e;
                } finally {
                    // Closing in finally frees the connection whatever happened while reading.
                    response.close();
                }
                if (error != null) {
                    deliver(new BaseStatus(false, error), null);
                } else {
                    deliver(new BaseStatus(true, null), parsed);
                }
            }
        });
    }

    private void deliver(BaseStatus status, T response) {
        if (callBack != null) {
            callBack.onResponse(status, response);
        }
    }
}
