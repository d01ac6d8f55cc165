/*
 * Stand-in for the ad reporting service: the ad group comes from JuHe_Ad_Gid, and the reports are
 * only logged.
 */
package com.gartavia.models;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.gartavia.utils.JuHeXmlTools;

public class JuHeAdCtrl {

    private static JuHeAdCtrl adCtrl;

    public static JuHeAdCtrl instance() {
        if (adCtrl == null)
            adCtrl = new JuHeAdCtrl();
        return adCtrl;
    }

    public String getAdGid(Context context) {
        return JuHeXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_Ad_Gid");
    }

    public void doNewAdRegister(Activity activity, String accountId) {
        Log.i("JuHeAd", "register " + accountId);
    }

    public void doNewAdLogin(Activity activity, String userId) {
        Log.i("JuHeAd", "login " + userId);
    }
}
