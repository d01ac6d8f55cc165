/*
 * Decides whether the SDK's stored server config allows an operation, and fetches the config only
 * when needed. Every entry point funnels into loadConfig with two flags: forceRefresh skips the
 * cache, and retryConfig is passed on to ConfigFetcher. loadConfig restores a ConfigState from
 * SharedPreferences, then either answers at once from that cache or hands the state to
 * ConfigFetcher through a ConfigCallbackWrapper. ConfigState mirrors five preference keys. The
 * login checks turn its flags into the result codes 0, 9006 and 9007.
 */
package com.netease.yofun.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.yofun.core.CoreManager.LoginResultCallback;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.data.ConfigResponse;
import com.netease.yofun.utils.SignatureVerifier;

class SdkConfigChecker {

    /**
     * Always fetches, with retryConfig false, and passes code, msg and state to the caller
     * unchanged.
     */
    static void checkForce(ResultCallback callback) {
        loadConfig(true, false, callback);
    }

    /**
     * Same as checkForce, but with retryConfig true.
     */
    static void checkConfigForce(ResultCallback callback) {
        loadConfig(true, true, callback);
    }

    /**
     * Uses the cache when it is usable; a null callback still lets loading run and simply drops
     * the result.
     */
    static void checkConfig(LoginResultCallback callback) {
        loadConfig(false, false, new ResultCallback() {
            @Override
            public void onResult(int code, String msg, ConfigState state) {
                if (callback == null) return;

                if (code == 0) {
                    // On success the message is always reported as empty.
                    msg = "";
                }

                callback.onResult(code, msg);
            }
        });
    }

    /**
     * Fetches with retryConfig true when the cache is unusable.
     */
    static void checkLogin(LoginResultCallback callback) {
        loadConfig(false, true, new ResultCallback() {
            @Override
            public void onResult(int code, String msg, ConfigState state) {
                if (code != 0) {
                    if (callback != null)
                        callback.onResult(code, msg);
                    return;
                }

                // 9006: payment is forbidden by the config
                if (callback != null)
                    callback.onResult(state.payFlag ? 9006 : 0, "");
            }
        });
    }

    /**
     * Checks run in order: load error, loginFlag (9006), then the signature only when
     * verifySignature is true (9007); anything else reports 0.
     */
    static void checkSignedLogin(boolean verifySignature, LoginResultCallback callback) {
        loadConfig(false, false, new ResultCallback() {
            @Override
            public void onResult(int code, String msg, ConfigState state) {
                if (callback == null) return;

                if (code != 0) {
                    callback.onResult(code, msg);
                    return;
                }

                // 9006: login is forbidden by the config
                if (state.loginFlag) {
                    callback.onResult(9006, msg);
                    return;
                }

                // 9007: package signature does not match the configured one
                if (verifySignature && !SignatureVerifier.verify(state.sign)) {
                    Lgs.e("signature error!");
                    callback.onResult(9007, "");
                    return;
                }

                callback.onResult(0, "");
            }
        });
    }

    /**
     * A new ConfigState is restored on every call, so no config is held in memory between calls.
     */
    private static void loadConfig(boolean forceRefresh, boolean retryConfig, ResultCallback callback) {
        ConfigState state = new ConfigState().restore();

        // Example: a stored non-empty sign and appId with both flags false skips the network when
        // forceRefresh is false.
        if (forceRefresh || !state.isUsable()) {
            ConfigFetcher.fetch(forceRefresh, retryConfig, new ConfigCallbackWrapper(state, callback, forceRefresh));
        } else {
            if (callback != null)
                callback.onResult(0, "", state);
        }
    }

    public interface ResultCallback {
        void onResult(int code, String msg, ConfigState state);
    }

    /**
     * The defaults, empty strings with both flags true, make a fresh state unusable until a config
     * has been saved.
     */
    static final class ConfigState {
        String sign = "";
        String appId = "";
        String appKey = "";
        boolean loginFlag = true;
        boolean payFlag = true;

        void saveConfig(ConfigResponse config) {
            // The Java literal "\\|" is a backslash followed by a pipe, so TextUtils.join turns
            // ["a","b"] into "a\|b".
            sign = TextUtils.join("\\|", config.getPkgSign());
            appId = config.getAppId();
            appKey = config.getAppKey();
            payFlag = config.getForbidden().isPayment();
            loginFlag = config.getForbidden().isLogin();

            // Each key is written with its own edit and apply; apply writes asynchronously, while
            // the in-memory fields above are already updated.
            SharedPreferences sharedPreferences = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
            sharedPreferences.edit().putString("netease_yofun_s_config_sign", sign).apply();
            sharedPreferences.edit().putBoolean("netease_yofun_s_config_login", loginFlag).apply();
            sharedPreferences.edit().putBoolean("netease_yofun_s_config_pay", payFlag).apply();
            sharedPreferences.edit().putString("netease_yofun_s_app_id", appId).apply();
            sharedPreferences.edit().putString("netease_yofun_s_app_key", appKey).apply();
        }

        /**
         * Writes the same defaults as the field initialisers, so the next restore is unusable and
         * loadConfig will fetch again; this changes no in-memory instance.
         */
        static void clearStoredConfig() {
            SharedPreferences sharedPreferences = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
            sharedPreferences.edit().putString("netease_yofun_s_config_sign", "").apply();
            sharedPreferences.edit().putBoolean("netease_yofun_s_config_login", true).apply();
            sharedPreferences.edit().putBoolean("netease_yofun_s_config_pay", true).apply();
            sharedPreferences.edit().putString("netease_yofun_s_app_id", "").apply();
            sharedPreferences.edit().putString("netease_yofun_s_app_key", "").apply();
        }

        /**
         * The current field values are the fallback for missing keys, and it returns this so that
         * it can be chained after the constructor.
         */
        ConfigState restore() {
            SharedPreferences sharedPreferences = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
            sign = sharedPreferences.getString("netease_yofun_s_config_sign", sign);
            loginFlag = sharedPreferences.getBoolean("netease_yofun_s_config_login", loginFlag);
            payFlag = sharedPreferences.getBoolean("netease_yofun_s_config_pay", payFlag);
            appId = sharedPreferences.getString("netease_yofun_s_app_id", appId);
            appKey = sharedPreferences.getString("netease_yofun_s_app_key", appKey);
            return this;
        }

        boolean isUsable() {
            // appKey is not checked, and the cache counts as usable only while neither login nor
            // payment is flagged.
            return !TextUtils.isEmpty(sign)
                    && !TextUtils.isEmpty(appId)
                    && loginFlag == false
                    && payFlag == false;
        }

        /**
         * Unlike isUsable, this checks only the two credentials and ignores sign and the flags.
         */
        boolean hasAppCredentials() {
            return !TextUtils.isEmpty(appId)
                    && !TextUtils.isEmpty(appKey);
        }
    }
}
