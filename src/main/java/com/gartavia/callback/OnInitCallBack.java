/*
 * JuHeSdk.doJuHeInit passes this straight to IContainer.doChannelInit for its success message.
 */
package com.gartavia.callback;

public interface OnInitCallBack {
    void onInitSuccess(String msg);
}
