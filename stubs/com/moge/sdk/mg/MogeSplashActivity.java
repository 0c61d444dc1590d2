package com.moge.sdk.mg;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** Stand-in for the Moge SDK's splash: a solid colour, then onFinish after a short delay. */
public abstract class MogeSplashActivity extends Activity {
    private static final long SPLASH_MILLIS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View splash = new View(this);
        splash.setBackgroundColor(Color.rgb(0xE6, 0x5C, 0x00));
        setContentView(splash);
        new Handler(Looper.getMainLooper()).postDelayed(this::onFinish, SPLASH_MILLIS);
    }

    public abstract void onFinish();
}
