/*
 * Result of IContainer.doChannelPay: success with data, or failure with code, message and data.
 */
package com.gartavia.callback;

public interface OnPayCallBack {
    void onPaySuccess(String data);

    void onPayFailed(String code, String msg, String data);
}
