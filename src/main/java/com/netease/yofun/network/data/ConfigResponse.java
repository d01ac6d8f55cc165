/*
 * Parses the config JSON in the constructor into final fields and a list of signs, with Forbidden
 * holding the two blocking flags. A missing key or a wrong type throws JSONException, so no
 * half-filled object is built.
 */
package com.netease.yofun.network.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel config: {"app_id", "app_key", "pkg_sign": [MD5 hex, ...],
 * "forbidden": {"login", "payment"}}.
 */
public class ConfigResponse {

    private final List<String> pkgSign = new ArrayList<>();
    private final String appId;
    private final String appKey;
    private final Forbidden forbidden;

    public ConfigResponse(JSONObject json) throws JSONException {
        // Example: FakeServer.CONFIG yields two pkgSign entries, appId app1, appKey key1 and both
        // flags false.
        JSONArray signs = json.getJSONArray("pkg_sign");
        for (int i = 0; i < signs.length(); i++) {
            pkgSign.add(signs.getString(i));
        }
        appId = json.getString("app_id");
        appKey = json.getString("app_key");
        JSONObject flags = json.getJSONObject("forbidden");
        forbidden = new Forbidden(flags.getBoolean("login"), flags.getBoolean("payment"));
    }

    public List<String> getPkgSign() {
        // Returns the held list itself, not a copy.
        return pkgSign;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public Forbidden getForbidden() {
        return forbidden;
    }

    public static class Forbidden {
        private final boolean login;
        private final boolean payment;

        /**
         * Package-private, so only this parser builds it.
         */
        Forbidden(boolean login, boolean payment) {
            this.login = login;
            this.payment = payment;
        }

        public boolean isLogin() {
            return login;
        }

        public boolean isPayment() {
            return payment;
        }
    }
}
