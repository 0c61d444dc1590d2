package com.moge.sdk.listener;

/** Stand-in for the Moge SDK's listener of an account switch from its own menu. */
public interface OnSwitchAccountListener {
    void onSuccess(LoginResult result);

    void onFailure(int code, String msg);

    void onCancel();
}
