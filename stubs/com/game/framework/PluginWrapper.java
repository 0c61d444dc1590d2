package com.game.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the plug-in framework's wrapper. The host activity calls the static forwarders from
 * its own lifecycle; they pass the call on to the callback that a plug-in set.
 */
public class PluginWrapper {
    private static AActivityCallback sCallback = null;

    public static void runOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void setActivityCallback(AActivityCallback callback) {
        sCallback = callback;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sCallback != null) sCallback.onActivityResult(requestCode, resultCode, data);
    }

    public static void onBackPressed() {
        if (sCallback != null) sCallback.onBackPressed();
    }

    public static void onConfigurationChanged(Configuration config) {
        if (sCallback != null) sCallback.onConfigurationChanged(config);
    }

    public static void onDestroy() {
        if (sCallback != null) sCallback.onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        if (sCallback != null) sCallback.onNewIntent(intent);
    }

    public static void onPause() {
        if (sCallback != null) sCallback.onPause();
    }

    public static void onRestart() {
        if (sCallback != null) sCallback.onRestart();
    }

    public static void onResume() {
        if (sCallback != null) sCallback.onResume();
    }

    public static void onRestoreInstanceState(Bundle state) {
        if (sCallback != null) sCallback.onRestoreInstanceState(state);
    }

    public static void onSaveInstanceState(Bundle state) {
        if (sCallback != null) sCallback.onSaveInstanceState(state);
    }

    public static void onStart() {
        if (sCallback != null) sCallback.onStart();
    }

    public static void onStop() {
        if (sCallback != null) sCallback.onStop();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (sCallback != null) sCallback.onRequestPermissionsResult(requestCode, permissions, results);
    }
}
