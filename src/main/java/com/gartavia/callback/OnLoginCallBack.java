/*
 * The game's login callback; JuHeSdk forwards channel failures and logouts to it unchanged.
 */
package com.gartavia.callback;

import com.gartavia.utils.JuHeUserInfo;

public interface OnLoginCallBack {
    void onLoginSuccess(JuHeUserInfo userInfo);

    void onLoginFailed(String code, String msg, String channelCode);

    void onLogoutSuccess(String msg);
}
