package com.netease.yofun.core;

/**
 * The checks that the SDK runs against the channel config before init, login and pay.
 */
public class CoreManager {

    public interface LoginResultCallback {
        void onResult(int code, String msg);
    }

    public static void checkConfig(LoginResultCallback callback) {
        SdkConfigChecker.checkConfig(callback);
    }

    public static void checkSignedLogin(boolean verifySignature, LoginResultCallback callback) {
        SdkConfigChecker.checkSignedLogin(verifySignature, callback);
    }

    public static void checkLogin(LoginResultCallback callback) {
        SdkConfigChecker.checkLogin(callback);
    }
}
