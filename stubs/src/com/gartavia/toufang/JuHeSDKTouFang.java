/*
 * Stand-in for the ad delivery (toufang) service: lifecycle calls are only logged.
 */
package com.gartavia.toufang;

import android.app.Activity;
import android.util.Log;

public class JuHeSDKTouFang {

    private static JuHeSDKTouFang touFang;

    public static JuHeSDKTouFang instance() {
        if (touFang == null)
            touFang = new JuHeSDKTouFang();
        return touFang;
    }

    public void onPause(Activity activity) {
        Log.i("JuHeTouFang", "pause");
    }

    public void onResume(Activity activity) {
        Log.i("JuHeTouFang", "resume");
    }
}
