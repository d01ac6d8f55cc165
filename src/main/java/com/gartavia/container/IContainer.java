/*
 * Every channel adapter implements this contract, and JuHeSdkContainer hands out one instance,
 * built on first use, for the core to call. SDK calls such as init, login, switch account, logout,
 * pay, float show and hide, role data and exit report back through the callback passed in. The
 * lifecycle methods mirror the game activity's own callbacks, so the channel SDK sees each of
 * them. JuHeSdk.doJuHeInit calls onCreate before doChannelInit, so onCreate has already run when
 * channel init starts.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.gartavia.callback.JHCommonCb;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

import org.json.JSONObject;

/**
 * What the aggregation core asks of a channel: its SDK calls and the activity lifecycle.
 */
public interface IContainer {

    void doChannelInit(Activity context, OnInitCallBack icb);

    /**
     * JuHeSdk.doJuHeLogin passes a callback whose success moves on to the account-server login;
     * its failure and logout reach the game unchanged.
     */
    void doChannelLogin(OnChannelLoginCallback lcb);

    void doChannelSwitchAccount(OnLogoutCallBack logoutCb);

    void doChannelLogout(OnLogoutCallBack logoutCb);

    String getChannelSdkVersion();

    void doChannelLogoff();

    void doChannelShiMing(int type, OnShiMingCallBack scb);

    void doChannelShowFloat();

    void doChannelShowFloat(Activity context);

    void doChannelHideFloat();

    void doChannelPay(JuHePayInfo data, OnPayCallBack pcb);

    /**
     * type is expected as one of the JuHeConstants JUHE_DATA_* values: createRole, levelUp or
     * enterServer.
     */
    void doChannelSubmitGameData(JuHeGameData data, String type);

    void doJuHeChannelExtendsApi(int type, JSONObject params, JHCommonCb cb);

    void doChannelAppExit(OnAppExitCallBack ecb);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity activity, Configuration configuration);

    void onAttachedToWindow(Activity activity);

    void onBackPressed(Activity activity);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void finish(Activity activity);

    void onNewIntent(Intent intent);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle bundle);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
