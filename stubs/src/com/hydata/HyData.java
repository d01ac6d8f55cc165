/*
 * Stand-in for the HyData analytics service: what it is given is only logged.
 */
package com.hydata;

import android.util.Log;

import org.json.JSONObject;

public class HyData {

    public static void setAccountId(String accountId) {
        Log.i("HyData", "account " + accountId);
    }

    public static void setChannelUserId(String channelUserId) {
        Log.i("HyData", "channel user " + channelUserId);
    }

    public static void setSuperProperty(JSONObject property) {
        Log.i("HyData", "super property " + property);
    }

    public static void event(String name, JSONObject property) {
        Log.i("HyData", "event " + name + " " + property);
    }
}
