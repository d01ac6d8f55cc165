/*
 * Callback given to IContainer.doChannelAppExit; ChannelSDKExit is its single exit notice.
 */
package com.gartavia.callback;

public interface OnAppExitCallBack {
    void ChannelSDKExit();
}
