/*
 * Channel-side sign-in result that JuHeSdk.doJuHeLogin receives from IContainer.doChannelLogin,
 * carrying the raw ChannelUserInfo.
 */
package com.gartavia.callback;

import com.gartavia.utils.ChannelUserInfo;

public interface OnChannelLoginCallback {
    void onLoginSuccess(ChannelUserInfo userInfo);

    void onLoginFailed(String code, String msg, String channelCode);

    void onLogoutSuccess(String msg);
}
