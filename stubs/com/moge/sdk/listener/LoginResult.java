package com.moge.sdk.listener;

/** Stand-in for the Moge SDK's signed-in account. */
public class LoginResult {
    public String username;
    public String memkey;
}
