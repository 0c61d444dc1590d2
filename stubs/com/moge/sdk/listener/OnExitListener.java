package com.moge.sdk.listener;

/** Stand-in for the Moge SDK's exit dialog listener. */
public interface OnExitListener {
    void onSuccess();

    void onFailure();
}
