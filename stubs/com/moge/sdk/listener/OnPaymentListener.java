package com.moge.sdk.listener;

/** Stand-in for the Moge SDK's payment listener. */
public interface OnPaymentListener {
    void onPaySuccess(PaymentResult result);

    void onPayFailure(int code, String msg, String money);
}
