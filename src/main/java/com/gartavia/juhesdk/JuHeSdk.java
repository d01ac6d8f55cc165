/*
 * The game calls this entry point. Init stores the game activity and channel id in JuHeStatus,
 * then starts the channel through the container. Login runs the channel sign-in and hands a
 * successful channel user on to JuHeLoginCtrl for the account-server step. doJuHeInit must come
 * first, because later account-server requests build their URL from JuHeStatus.gameActivity.
 */
package com.gartavia.juhesdk;

import android.app.Activity;

import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.container.IContainer;
import com.gartavia.container.JuHeSdkContainer;
import com.gartavia.models.JuHeLoginCtrl;
import com.gartavia.status.JuHeStatus;
import com.gartavia.tools.JuHeAppInfo;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeXmlTools;

/**
 * What the game calls to start the SDK and to log in.
 */
public class JuHeSdk {

    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static JuHeSdk juHeSdk;
    private OnLoginCallBack loginCb;

    public static JuHeSdk getInstance() {
        if (juHeSdk == null)
            juHeSdk = new JuHeSdk();
        return juHeSdk;
    }

    public void doJuHeInit(Activity activity, OnInitCallBack icb) {
        // Stored before any channel call, because JuHeWebAction reads the server URL through this
        // activity.
        JuHeStatus.instance().gameActivity = activity;
        // Read from the app's assets; "" when the file or the element is missing.
        JuHeStatus.instance().channel_id = JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Channel_Id");
        IContainer container = JuHeSdkContainer.getInstance();
        container.onCreate(activity);
        container.doChannelInit(activity, icb);
    }

    /**
     * Signs in with the channel, then logs the channel user in with the account server.
     */
    public void doJuHeLogin(final Activity activity, final OnLoginCallBack loginCb) {
        // Each call replaces the callback that getLoginCb returns.
        this.loginCb = loginCb;
        JuHeSdkContainer.getInstance().doChannelLogin(new OnChannelLoginCallback() {
            @Override
            public void onLoginSuccess(ChannelUserInfo userInfo) {
                // The game's callback travels with the channel user, so the account-server step
                // reports straight to the game.
                JuHeLoginCtrl.instance().startLogin(activity, userInfo, loginCb);
            }

            @Override
            public void onLoginFailed(String code, String msg, String channelCode) {
                // Channel failures skip the account server and reach the game unchanged.
                loginCb.onLoginFailed(code, msg, channelCode);
            }

            @Override
            public void onLogoutSuccess(String msg) {
                loginCb.onLogoutSuccess(msg);
            }
        });
    }

    public OnLoginCallBack getLoginCb() {
        return loginCb;
    }

    /**
     * Overrides the juhe_config.xml ids for JuHeAppInfo; an empty value keeps the file's value for
     * that id.
     */
    public void doJuHeSetNewParams(String packageId, String appId, String appSecret) {
        JuHeAppInfo.instance().setNewParams(packageId, appId, appSecret);
    }
}
