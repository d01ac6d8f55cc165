/*
 * Stand-in for the callbacks of the yofun channel SDK, as its Api stand-in calls them.
 */
package com.netease.yofun.external;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

public interface HubAction {
    void onInit(int code, String msg);

    void onSplash();

    void onLogin(int code, String msg, UserInfo data);

    void onIsShowingSdkUi(boolean isShowingSdkUi);

    void onPay(int code, String msg, PayInfo data);

    void onLogout(int code);

    void onQuit(boolean isConfirmed);
}
