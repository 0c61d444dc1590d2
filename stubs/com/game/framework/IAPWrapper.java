package com.game.framework;

import android.content.Context;
import android.text.TextUtils;

import com.game.Util.SdkHttpListener;

import java.util.Hashtable;
import java.util.function.BiConsumer;

/** Stand-in for the plug-in framework's payment side: order info, order id and pay results. */
public class IAPWrapper {
    private static BiConsumer<Integer, String> sListener = null;

    /** The host's listener of pay results: code and message. */
    public static void setResultListener(BiConsumer<Integer, String> listener) {
        sListener = listener;
    }

    /** The product info plus the user id, or null when the user id, id or price is missing. */
    public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> productInfo, String uid) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(productInfo.get("Product_Id"))
                || TextUtils.isEmpty(productInfo.get("Product_Price"))) {
            return null;
        }
        Hashtable<String, String> orderInfo = new Hashtable<String, String>(productInfo);
        orderInfo.put("uid", uid);
        return orderInfo;
    }

    public static void getPayOrderId(Context context, Hashtable<String, String> orderInfo, SdkHttpListener listener) {
        PluginHelper.post("/order", orderInfo, listener);
    }

    public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
        PluginHelper.LogD("IAPWrapper", "onPayResult(" + code + ", " + msg + ")");
        if (sListener != null) sListener.accept(code, msg);
    }
}
