/*
 * Bridges the framework's user calls to the MogeWrapper singleton and reports outcomes through
 * actionResult to UserWrapper. The constructor posts SDK init to the main looper, so no init
 * result can arrive while the constructor runs. initSDK receives this adapter together with the
 * listener. Login passes the singleton's own code through unchanged. Login state and user id live
 * in the singleton, so every UserMoge instance sees the same values.
 */
package com.game.framework;

import android.content.Context;

import java.util.Hashtable;

/**
 * User adapter that runs sign-in through the MogeWrapper singleton. Every outcome goes out
 * through actionResult: 0 and 1 for SDK init success and failure, 2 logged in, 5 login or token
 * refused, 6 login cancelled, 7 logged out, 12 exit, 15, 16 and 18 for an account switch.
 */
public class UserMoge implements InterfaceUser {

    private static final String LOG_TAG = "UserMoge";
    private Context mContext = null;

    public UserMoge(Context context) {
        mContext = context;
        // SDK init starts as soon as the adapter is built, unless the payment adapter came first.
        final Hashtable<String, String> cpInfo = PluginHelper.getParamsInfo();
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ILoginCallback listener = new ILoginCallback() {
                    @Override
                    public void onSuccessed(int code, String msg) {
                        // Any success code from init is reported as 0, and any failure below as 1,
                        // whatever code the singleton passed.
                        actionResult(0, msg);
                    }
                    @Override
                    public void onFailed(int code, String msg) {
                        actionResult(1, msg);
                    }
                };
                // A false return is reported like a failed init, code 1, and differs only in its
                // message.
                if (!MogeWrapper.getInstance().initSDK(mContext, cpInfo, UserMoge.this, listener)) {
                    actionResult(1, "initSDK false");
                }
            }
        });
    }

    @Override
    public void login() {
        MogeWrapper.getInstance().userLogin(new ILoginCallback() {
            @Override
            public void onSuccessed(int code, String msg) {
                // Both branches forward the code as given, so the code alone tells success (2)
                // from refusal (5) or cancel (6).
                actionResult(code, msg);
            }
            @Override
            public void onFailed(int code, String msg) {
                actionResult(code, msg);
            }
        });
    }

    @Override
    public void logout() {
        MogeWrapper.getInstance().logout();
    }

    @Override
    public void exit() {
        MogeWrapper.getInstance().exit();
    }

    @Override
    public boolean isLogined() {
        return MogeWrapper.getInstance().isLogined();
    }

    @Override
    public String getUserID() {
        return MogeWrapper.getInstance().getUserID();
    }

    public void actionResult(int code, String msg) {
        PluginHelper.LogD(LOG_TAG, "actionResult( " + code + ", " + msg + ") invoked!");
        // The adapter passes itself, so the wrapper receives the result together with its source.
        UserWrapper.onActionResult(this, code, msg);
    }
}
