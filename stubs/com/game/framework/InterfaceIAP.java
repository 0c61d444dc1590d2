package com.game.framework;

import java.util.Hashtable;

/** Stand-in for the plug-in framework's payment adapter type. */
public interface InterfaceIAP {
    String getOrderId();

    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();

    void payForProduct(Hashtable<String, String> productInfo);

    void setDebugMode(boolean debug);
}
