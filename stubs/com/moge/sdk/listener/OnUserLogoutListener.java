package com.moge.sdk.listener;

/** Stand-in for the Moge SDK's listener of a logout from its own menu. */
public interface OnUserLogoutListener {
    void onLogoutSuccess(int code, String msg);

    void onLogoutFailure(int code, String msg);
}
