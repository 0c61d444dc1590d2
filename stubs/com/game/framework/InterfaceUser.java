package com.game.framework;

/** Stand-in for the plug-in framework's user adapter type. */
public interface InterfaceUser {
    void login();

    void logout();

    void exit();

    boolean isLogined();

    String getUserID();
}
