/*
 * Sends each account-server call as a POST of a prepared form body to the server URL plus a fixed
 * path. post reads the base URL from juhe_config.xml through JuHeStatus.gameActivity on the
 * caller's thread, then runs the request on a new thread. It hands the body, or null on any
 * failure, to the result through a main-looper Handler, so callers may touch UI in their result.
 * The base comes back as "" until JuHeSdk.doJuHeInit has stored the activity, and the bare path
 * then fails as a URL, so those requests return null.
 */
package com.gartavia.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gartavia.callback.JuHeWebResult;
import com.gartavia.status.JuHeStatus;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Requests to the account server at JuHe_Server_Url. Each posts its form params on a worker
 * thread and hands the body, or null when the request fails, to the result on the main thread.
 */
public class JuHeWebAction {

    /**
     * Created on the first getInstance call.
     */
    private static JuHeWebAction webAction;
    /**
     * Bound to the main looper when the instance is built, so every result runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static JuHeWebAction getInstance() {
        if (webAction == null)
            webAction = new JuHeWebAction();
        return webAction;
    }

    /**
     * params is an already encoded form body, such as one that JuHeWebParamsTools.paramEncode
     * produces.
     */
    public void doGetJuHeLoginAccessToken(String params, JuHeWebResult result) {
        post("/api/oauth/access_token", params, result);
    }

    public void doGetShiMingInfo(String params, JuHeWebResult result) {
        post("/api/oauth/auth_info", params, result);
    }

    public void doGetJuHeLoginUserInfo(String params, JuHeWebResult result) {
        post("/api/oauth/user_info", params, result);
    }

    public void doCheckUserIsAccessLogin(String params, JuHeWebResult result) {
        post("/api/data/allow_login", params, result);
    }

    public void doJuHeSendOnlineTime(String params, JuHeWebResult result) {
        post("/api/data/online_time", params, result);
    }

    /**
     * Passes no result, so nothing is posted back once the request ends.
     */
    public void doSendHeartData(String params) {
        post("/api/data/heart", params, null);
    }

    public void doGetInsideLoginInfo(String params, JuHeWebResult result) {
        post("/api/oauth/inside_login", params, result);
    }

    public void doJuHeLogout(String params, JuHeWebResult result) {
        post("/api/oauth/logout", params, result);
    }

    private void post(final String path, final String params, final JuHeWebResult result) {
        // The config is read again on every request, so a changed file takes effect on the next
        // call.
        final String url = JuHeXmlTools.readXmlMsg(JuHeStatus.instance().gameActivity, "juhe_config.xml", "JuHe_Server_Url") + path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connect and read timeouts are 10 s each; a timeout throws into the catch and
                    // gives null.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        // The body is sent as UTF-8 bytes, matching the UTF-8 that paramEncode
                        // used.
                        out.write(params.getBytes(StandardCharsets.UTF_8));
                    }
                    // Only HTTP 200 reads a body; any other status leaves data null.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
                            // The \A delimiter makes the whole stream one token; an empty 200 body
                            // makes next() throw, so it also ends as null.
                            data = in.useDelimiter("\\A").next();
                        }
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e("JuHeWebAction", path + " failed: " + e);
                }
                // Final copy so the inner Runnable can capture it.
                final String answer = data;
                // A null result, as from doSendHeartData, skips the main-thread post.
                if (result != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            result.result(answer);
                        }
                    });
                }
            }
        }).start();
    }
}
