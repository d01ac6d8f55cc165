/*
 * Loads the channel config over HTTP for the config checker. fetch reads the URL from the manifest
 * on a worker thread and parses a 200 body into ConfigResponse. It posts one outcome, onSuccess or
 * onFailure, to the ConfigCallbackWrapper on the main thread, where the wrapper stores or clears
 * the config.
 */
package com.netease.yofun.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.netease.yofun.external.Api;
import com.netease.yofun.network.data.ConfigResponse;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Gets the channel config from the URL in the manifest meta-data yofun_config_url.
 */
class ConfigFetcher {

    /**
     * Fetches on a worker thread and answers on the main thread. A failed fetch is tried once more
     * when retryConfig is set, then reported with the HTTP status, or -1 when there was none.
     */
    static void fetch(final boolean forceRefresh, final boolean retryConfig, final ConfigCallbackWrapper callback) {
        // Api supplies the Application whose package manager holds the meta-data.
        final Context app = Api.getInstance().getApplication();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String msg = "";
                // retryConfig true gives two attempts and false gives one; a 200 leaves early
                // through return.
                for (int tries = retryConfig ? 2 : 1; tries > 0; tries--) {
                    try {
                        // Read on each attempt; a missing meta-data bundle or key ends in the
                        // catch with code -1.
                        String url = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                                .metaData.getString("yofun_config_url");
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                        // A forced refresh turns off cached responses.
                        conn.setUseCaches(!forceRefresh);
                        // Sends the request; the status is kept for the failure report.
                        code = conn.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK) {
                            final ConfigResponse config;
                            try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
                                // A 200 with an empty or malformed body throws into the catch, so
                                // it is reported as -1, not 200.
                                config = new ConfigResponse(new JSONObject(in.useDelimiter("\\A").next()));
                            }
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(config);
                                }
                            });
                            // Returning here skips the failure post, so one fetch never reports
                            // both outcomes.
                            return;
                        }
                        msg = "config server answered " + code;
                    } catch (Exception e) {
                        // Reset so that an exception after an earlier status reports -1: a first
                        // try answered 503 and a second that times out give onFailure(-1, ...).
                        code = -1;
                        msg = "config fetch failed: " + e;
                    }
                }
                // Only the last attempt's code and message are reported.
                final int failCode = code;
                final String failMsg = msg;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(failCode, failMsg);
                    }
                });
            }
        }).start();
    }
}
