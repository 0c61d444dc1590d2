package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;

import java.util.Hashtable;
import java.util.function.BiConsumer;

/** Stand-in for the plug-in framework's user side: token exchange and user results. */
public class UserWrapper {
    private static BiConsumer<Integer, String> sListener = null;

    /** The host's listener of user results: code and message. */
    public static void setResultListener(BiConsumer<Integer, String> listener) {
        sListener = listener;
    }

    public static void getAccessToken(Context context, Hashtable<String, String> codeInfo, SdkHttpListener listener) {
        PluginHelper.post("/login", codeInfo, listener);
    }

    public static void onActionResult(InterfaceUser adapter, int code, String msg) {
        PluginHelper.LogD("UserWrapper", "onActionResult(" + code + ", " + msg + ")");
        if (sListener != null) sListener.accept(code, msg);
    }
}
