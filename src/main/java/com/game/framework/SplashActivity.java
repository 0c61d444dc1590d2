/*
 * A splash screen that, when the SDK splash finishes, launches the game's main activity by class
 * name and closes itself.
 */
package com.game.framework;

import android.content.Intent;

import com.moge.sdk.mg.MogeSplashActivity;

public class SplashActivity extends MogeSplashActivity {

      @Override
      public void onFinish() {
          Intent intent = new Intent();
          intent.setClassName(this, "com.xuegao.tafangGJ.AppActivity");
          startActivity(intent);
          finish();
      }
}
