package com.moge.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.moge.sdk.listener.LoginResult;
import com.moge.sdk.listener.OnExitListener;
import com.moge.sdk.listener.OnLoginListener;
import com.moge.sdk.listener.OnPaymentListener;
import com.moge.sdk.listener.OnSwitchAccountListener;
import com.moge.sdk.listener.OnUserLogoutListener;
import com.moge.sdk.listener.PaymentResult;

/**
 * Stand-in for the Moge SDK's manager, the channel's sign-in and billing service. What the SDK's
 * own screens would do is played by calls on it: the account the player enters, a logout or an
 * account switch from the SDK's menu. Billing answers unpaid unless a test sets another answer.
 */
public class MGSDKManager {
    private static final String TAG = "MGSDKManager";
    private static MGSDKManager sInstance = null;

    private OnUserLogoutListener mLogoutListener;
    private OnSwitchAccountListener mSwitchListener;
    private LoginResult mAccount = null;
    private int mPayCode = 2;

    public static MGSDKManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MGSDKManager();
        }
        return sInstance;
    }

    /**
     * The account the player enters at the next login; a null username cancels the login and an
     * empty one is refused.
     */
    public void setPlayerAccount(String username, String memkey) {
        mAccount = account(username, memkey);
    }

    /** For tests only: 0 pays, any other code is the failure code; the default 2 is unpaid. */
    public void setPayAnswer(int code) {
        mPayCode = code;
    }

    /** The player logs out from the SDK's menu. */
    public void logoutFromMenu() {
        mAccount = null;
        mLogoutListener.onLogoutSuccess(0, "logout from menu");
    }

    /** The player switches to another account from the SDK's menu; a null username cancels. */
    public void switchAccountFromMenu(String username, String memkey) {
        if (username == null) {
            mSwitchListener.onCancel();
        } else {
            mAccount = account(username, memkey);
            mSwitchListener.onSuccess(mAccount);
        }
    }

    public void init(Context context) {
        Log.d(TAG, "init");
    }

    public void setUserLogoutListener(OnUserLogoutListener listener) {
        mLogoutListener = listener;
    }

    public void setSwitchAccountListener(OnSwitchAccountListener listener) {
        mSwitchListener = listener;
    }

    public void login(Context context, boolean quickLogin, OnLoginListener listener) {
        Log.d(TAG, "login quick=" + quickLogin);
        if (mAccount == null) {
            listener.onLoginFailure(2, "player cancelled");
        } else if (mAccount.username.isEmpty()) {
            listener.onLoginFailure(1, "account refused");
        } else {
            listener.onLoginSuccess(mAccount);
        }
    }

    public void logout() {
        Log.d(TAG, "logout");
        mAccount = null;
    }

    public void exit(Context context, OnExitListener listener) {
        listener.onSuccess();
    }

    public void pay(Context context, String roleId, String roleName, String roleLevel, String money,
            String serverId, String productName, String productDesc, String orderId, OnPaymentListener listener) {
        Log.d(TAG, "pay " + money + " for order " + orderId + " by " + roleName);
        if (mPayCode != 0) {
            listener.onPayFailure(mPayCode, mPayCode == 2 ? "unpaid" : "payment failed", money);
            return;
        }
        PaymentResult result = new PaymentResult();
        result.money = money;
        result.msg = "paid " + money + " for order " + orderId;
        listener.onPaySuccess(result);
    }

    public void onCreate() { Log.d(TAG, "onCreate"); }

    public void onStart() { Log.d(TAG, "onStart"); }

    public void onRestart() { Log.d(TAG, "onRestart"); }

    public void onResume() { Log.d(TAG, "onResume"); }

    public void onPause() { Log.d(TAG, "onPause"); }

    public void onStop() { Log.d(TAG, "onStop"); }

    public void onDestroy() { Log.d(TAG, "onDestroy"); }

    public void onBackPressed() { Log.d(TAG, "onBackPressed"); }

    public void onNewIntent(Intent intent) { Log.d(TAG, "onNewIntent"); }

    public void onConfigurationChanged(Configuration config) { Log.d(TAG, "onConfigurationChanged"); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    private static LoginResult account(String username, String memkey) {
        if (username == null) return null;
        LoginResult result = new LoginResult();
        result.username = username;
        result.memkey = memkey;
        return result;
    }
}
