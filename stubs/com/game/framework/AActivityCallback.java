package com.game.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/** Stand-in for the plug-in framework's hook into the host activity's lifecycle. */
public abstract class AActivityCallback {
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onBackPressed();

    public abstract void onConfigurationChanged(Configuration config);

    public abstract void onDestroy();

    public abstract void onNewIntent(Intent intent);

    public abstract void onPause();

    public abstract void onRestart();

    public abstract void onResume();

    public abstract void onRestoreInstanceState(Bundle state);

    public abstract void onSaveInstanceState(Bundle state);

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results);
}
