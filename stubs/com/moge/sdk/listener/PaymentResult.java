package com.moge.sdk.listener;

/** Stand-in for the Moge SDK's payment receipt. */
public class PaymentResult {
    public String money;
    public String msg;
}
