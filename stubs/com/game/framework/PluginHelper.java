package com.game.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.game.Util.SdkHttpListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

/**
 * Stand-in for the plug-in framework's helper: the developer params and debug flag that the host
 * gives, the network check, logging, and the form POST to the game's server.
 */
public class PluginHelper {
    /** Developer params key of the game server's base address, such as http://127.0.0.1:8080. */
    public static final String SERVER_URL = "Server_Url";

    private static Hashtable<String, String> sParams = new Hashtable<String, String>();
    private static boolean sDebug = false;

    public static void setParamsInfo(Hashtable<String, String> params) {
        sParams = params;
    }

    public static Hashtable<String, String> getParamsInfo() {
        return sParams;
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static boolean getDebugModeStatus() {
        return sDebug;
    }

    public static boolean networkReachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void LogD(String tag, String msg) {
        if (sDebug) Log.d(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogE(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    /**
     * POSTs the table form-encoded to the server address plus path, off the main thread. The body
     * of a 200 answer goes to onResponse on the main thread, anything else to onError.
     */
    static void post(final String path, final Hashtable<String, String> info, final SdkHttpListener listener) {
        new Thread(() -> {
            String body = null;
            try {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> e : info.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
                HttpURLConnection c = (HttpURLConnection) new URL(sParams.get(SERVER_URL) + path).openConnection();
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                LogE("PluginHelper", "POST " + path + " failed", e);
            }
            final String response = body;
            PluginWrapper.runOnMainThread(() -> {
                if (response == null) listener.onError();
                else listener.onResponse(response);
            });
        }).start();
    }
}
