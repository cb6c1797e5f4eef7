/*
 * Static entry points from wallet screens into the auth and navigation libraries: login, page
 * jumps, the current session id and the cached server time. fetchServerTime is the blocking call.
 * It posts an empty form to the configured server-time URL with the shared OkHttp client, parses
 * the JSON body with Gson, and returns the timestamp string, or null on any failure.
 */
package com.sysaren.linkme.app.wallet.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.bisnav.ILibBisNavContract;
import com.sysaren.linkme.lib.biswallet.config.WalletConfig;
import com.sysaren.linkme.lib.biswallet.resp.ServerTimeResponse;
import com.sysaren.linkme.lib.biswebview.ActionItemActivity;
import com.sysaren.linkme.lib.net.OkHttpUtils;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class WalletHelper {


    public static void login() {
        ILibBisAuthContract.Factory.getSingleInstance()
                .loginAsync();
    }

    /**
     * 跳转首页
     */
    public static void jumpToHome(Context fromContext) {
        // Navigation goes through a URI that the page jumper resolves, not through a direct
        // activity class.
        ILibBisNavContract.Factory
                .getSingleInstance()
                .newPageJumper()
                .handlePageJump(fromContext, "paxklinkme://open?page=home");
    }

    /**
     * 打开web
     */
    public static void openWebPage(Context context, String title, String url) {
        // A null or empty URL does nothing, so no blank web page is opened.
        if (!TextUtils.isEmpty(url)) {
            ILibBisNavContract.Factory
                    .getSingleInstance()
                    .newPageJumper()
                    .putExtra("param_title", title)
                    .putExtra("param_url", url)
                    .jumpTo(context, ActionItemActivity.class);
        }
    }

    /**
     * 获取sessionid
     */
    public static String getSessionId() {
        // UserSessionCache builds its keys from this value, so a new session id hides values
        // stored under the old one.
        return ILibBisAuthContract.Factory.getSingleInstance().getJSessionId();
    }
    
    public static String getEmptyValue(){
        return "";
    }

    /**
     * 获取服务器时间
     */
    public static long getServerTime() {
        return ILibBisAuthContract.Factory.getSingleInstance().getServerTime();
    }


    /**
     * 获取服务器时间戳，需要在子线程中做
     */
    public static String fetchServerTime() {
        String timestamp = null;

        Response response = null;
        try {
            Request.Builder rb = new Request.Builder();
            FormBody.Builder builder = new FormBody.Builder();
            rb.url(WalletConfig.getInstance().getSerTimeUrl())
                    .post(builder.build());
            Request request = rb.build();
            Call call = OkHttpUtils.getClient().newCall(request);
            // execute blocks the calling thread until the response arrives, so this method must
            // not run on the main thread.
            response = call.execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                ServerTimeResponse serverTimeResponse = new Gson().fromJson(result,
                        ServerTimeResponse.class);
                // Each nested level is checked because Gson leaves fields that are missing from
                // the JSON as null.
                if (serverTimeResponse != null && serverTimeResponse.data != null
                        && serverTimeResponse.data.timestamp != null) {
                    timestamp = serverTimeResponse.data.timestamp;
                } else {
                    Lg.i("ServerTimeResponse data err");
                }
            } else {
                Lg.i("ServerTimeResponse data err");
            }
        } catch (Exception e) {
            // Network and parse errors are logged here, and the method then returns null.
            Lg.e("ServerTimeHelper", e);
        } finally {
            // Closing the response releases the connection even when reading or parsing failed.
            if (response != null)
                response.close();
        }

        return timestamp;
    }

}
