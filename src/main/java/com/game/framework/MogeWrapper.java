/*
 * A process-wide singleton that owns the SDK manager and the login state shared by the user and
 * IAP adapters. initSDK runs its setup once: it records flags, forwards activity lifecycle events,
 * and creates the SDK manager on the main thread with logout and account-switch listeners.
 * userLogin runs the SDK login, then getAccessToken exchanges the SDK's username and memkey with
 * the server, which sets isLogined and replaces the user id. The IAP adapter reads isInited,
 * isLogined and getUserID, and the user adapter receives actionResult codes.
 */
package com.game.framework;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.game.Util.SdkHttpListener;
import com.moge.sdk.MGSDKManager;
import com.moge.sdk.listener.LoginResult;
import com.moge.sdk.listener.OnExitListener;
import com.moge.sdk.listener.OnLoginListener;
import com.moge.sdk.listener.OnSwitchAccountListener;
import com.moge.sdk.listener.OnUserLogoutListener;

import java.util.Hashtable;

import org.json.JSONObject;

public class MogeWrapper  {

    private static final String LOG_TAG = "MogeWrapper";
    /**
     * Created lazily by getInstance and never reset, so every caller shares one state.
     */
    private static MogeWrapper mInstance = null;
    private static final String SDK_VERSION = "2.3.1";
    private static final String PLUGIN_ID = "338";
    private static final String PLUGIN_VERSION = "2.0.9_2.3.1";
    private static final String CHANNEL = "moge";
    
    /**
     * Null until the init block posted to the main thread has run. Every SDK call made through
     * this wrapper depends on it.
     */
    public MGSDKManager sdkmanager;

    private UserMoge mUserAdapter = null;
    private IAPOnlineMoge mIAPAdapter = null;

    private boolean mDebug = false;
    private Context mContext = null;
    /**
     * Set true only when a token exchange returns status ok. It is cleared by logout, a login
     * failure, or a failed token exchange.
     */
    private boolean isLogined = false;
    private boolean isInited = false;
    /**
     * Holds the SDK username between login and the token exchange, then the uid returned by the
     * server.
     */
    private String sUid = "";
    private String memkey = "";
    private boolean isShowQuickLogin = false;
    
    public static MogeWrapper getInstance() {
        if (null == mInstance) {
            mInstance = new MogeWrapper();
        }
        return mInstance;
    }

    /**
     * Adapter registration happens on every call, even after init, so both adapters can register.
     * Only the first call runs the setup and calls the listener. Later calls return true at once
     * and never call their listener.
     */
    public boolean initSDK(Context context, Hashtable<String, String> cpInfo,
            Object adapter,ILoginCallback listener) {
        if(adapter instanceof InterfaceUser){
            mUserAdapter = (UserMoge) adapter;
        }
        else if(adapter instanceof InterfaceIAP){
            mIAPAdapter = (IAPOnlineMoge) adapter;
        }
        

        if (isInited) {
            return isInited;
        }
        // The flag is set before the posted block assigns sdkmanager, so isInited can be true
        // while sdkmanager is still null.
        isInited = true;


        mContext = context;

        mDebug = PluginHelper.getDebugModeStatus();
        // Boolean.parseBoolean returns false for a missing or null value, so quick login stays off
        // unless MGQuickLogin is "true".
        isShowQuickLogin = Boolean.parseBoolean(cpInfo.get("MGQuickLogin"));
        LogD("#####isShowQuickLogin"+isShowQuickLogin);
        setActivityCallback();
        PluginWrapper.runOnMainThread(new Runnable(){

            @Override
            public void run() {
                sdkmanager = MGSDKManager.getInstance(mContext);
                sdkmanager.init(mContext);
                sdkmanager.onCreate();
                sdkmanager.setUserLogoutListener(new OnUserLogoutListener() {

                    @Override
                    public void onLogoutSuccess(int code, String msg) {
                        LogD(msg);
                        isLogined = false;
                        mUserAdapter.actionResult(7, msg);
                    }

                    @Override
                    public void onLogoutFailure(int code, String msg) {
                        LogD(msg);
                        mUserAdapter.actionResult(8, msg);
                    }
                });
                sdkmanager.setSwitchAccountListener(new OnSwitchAccountListener(){

                    @Override
                    public void onSuccess(LoginResult result) {
                        LogD("SwitchAccount:onSuccess");
                        // An account switch overwrites the stored credentials and repeats the
                        // token exchange. The user adapter gets 15 on success, 16 on failure and
                        // 18 on cancel.
                        sUid = result.username;
                        memkey = result.memkey;
                        getAccessToken(new ILoginCallback(){

                            @Override
                            public void onSuccessed(int code, String msg) {
                                mUserAdapter.actionResult(15, msg);
                                                            
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                mUserAdapter.actionResult(16, msg);                            
                            }

                                                        
                        });
                        
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        LogD("SwitchAccount:onFailure");
                        mUserAdapter.actionResult(16, msg);
                    }
                    @Override
                    public void onCancel() {
                        LogD("SwitchAccount:onCancel");
                        mUserAdapter.actionResult(18, "account switch cancel");                        
                    }
                });
                
                // Called only after the manager and its listeners are set up, so the caller's
                // success callback means sdkmanager is usable.
                listener.onSuccessed(0, "init success");
            
                
            }            
        });
        return isInited;
    }

    /**
     * Login needs initSDK to have run its posted block first, because it calls sdkmanager
     * directly.
     */
    public void userLogin(final ILoginCallback listener) {
        PluginWrapper.runOnMainThread(new Runnable(){
            @Override
            public void run() {
                sdkmanager.login(mContext,isShowQuickLogin,new OnLoginListener(){
                    // Kept per login attempt. It remembers a cancel (code 2) so that a success
                    // arriving after the cancel logs the user out instead of completing the login.
                    private int cancelCode;
                    @Override
                    public void onLoginSuccess(LoginResult result) {
                        // In the cancelled case the caller's listener is not called again; it has
                        // already received onFailed(6).
                        if(cancelCode==2){
                            LogD("cancelCode="+cancelCode);                            
                            sdkmanager.logout();
                        }
                        else{
                            sUid = result.username;
                            memkey = result.memkey;
                            getAccessToken(listener);
                        }
                                                    
                    }
                    
                    @Override
                    public void onLoginFailure(int code, String msg) {
                        LogD("onLoginFailure:code="+code+";msg="+msg);
                        // A cancel reaches the caller as code 6, any other failure as code 5.
                        if(code==2){
                            cancelCode=code;
                            listener.onFailed(6, "login cancel;code="+code+";msg="+msg);
                        }
                        else{
                            isLogined = false;
                            listener.onFailed(5, "login fail;code="+code+";msg="+msg);
                        }
                    }
                });
            }            
        });
    }

    /**
     * Sends the plugin id, channel, SDK username and memkey to the server. The listener receives
     * code 2 with the ext string on success, and code 5 for every kind of failure.
     */
    public void getAccessToken(final ILoginCallback listener){
        Hashtable<String, String> codeInfo = new Hashtable<String, String>();
        codeInfo.put("plugin_id", getPluginId());
        codeInfo.put("channel", CHANNEL);
        codeInfo.put("uid", sUid);
        codeInfo.put("memkey", memkey);   
        LogD("getAccessTokenParams:"+codeInfo.toString());
        UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                LogD("getAccessToken response:"+ response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.optString("status");

                    if(status != null && status.equals("ok"))
                    {
                        isLogined = true;
                        // The server's uid replaces the SDK username, so getUserID returns the
                        // server-side id from here on.
                        sUid = jsonObj.getJSONObject("common").optString("uid");
                        String ext = jsonObj.optString("ext");
                        if(ext==null){
                            ext="";
                        }
                        listener.onSuccessed(2, ext);
                    }
                    else
                    {
                        isLogined = false;
                        // A response without a data object throws, and the catch below still
                        // reports code 5.
                        JSONObject data = jsonObj.getJSONObject("data");
                        String  error_no = data.optString("error_no");
                        String  error = data.optString("error");
                        listener.onFailed(5, "error_no="+error_no+"error="+error);
                    }
                }
                catch (Exception e) {
                    LogE("getAccessToken response error",e);
                    isLogined = false;
                    listener.onFailed(5, "getAccessToken error");
                }
                
            }
            @Override
            public void onError() {
                // A transport error clears the login state as well, so a later purchase will log
                // in again.
                isLogined = false;
                listener.onFailed(5, "getAccessToken onError");
            }
            
        });
    }

    /**
     * Clears the flag and reports code 7 at once, without waiting for the SDK's logout listener.
     */
    public void logout() {
        sdkmanager.logout();
        isLogined = false;
        mUserAdapter.actionResult(7, "logout success");
    }

    /**
     * Only a successful exit is forwarded, as code 12. A failed exit is only logged.
     */
    public void exit() {
        sdkmanager.exit(mContext, new OnExitListener() {

            @Override
            public void onSuccess() {
                LogD("exit:onSuccess");
                
                mUserAdapter.actionResult(12,"exit success");
            }

            @Override
            public void onFailure() {
                LogD("exit:onFailure");
            }
        });
    }

    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getPluginId() {
        return PLUGIN_ID;
    }

    public String getUserID() {
        return sUid;
    }

    public boolean isLogined() {
        return isLogined;
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * Forwards each activity lifecycle event to sdkmanager. Restore, save and permission results
     * are deliberately ignored.
     */
    protected void setActivityCallback() {
        PluginWrapper.setActivityCallback(new AActivityCallback() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {          
                sdkmanager.onActivityResult( requestCode,  resultCode,  data);
            }

            @Override
            public void onBackPressed() {
                sdkmanager.onBackPressed();
            }

            @Override
            public void onConfigurationChanged(Configuration config) {
                sdkmanager.onConfigurationChanged(config);
            }

            @Override
            public void onDestroy() {
                sdkmanager.onDestroy();
            }

            @Override
            public void onNewIntent(Intent intent) {
                sdkmanager.onNewIntent(intent);
            }

            @Override
            public void onPause() {
                sdkmanager.onPause();
            }

            @Override
            public void onRestart() {
                sdkmanager.onRestart();
            }

            @Override
            public void onResume() {
                sdkmanager.onResume();
            }

            @Override
            public void onRestoreInstanceState(Bundle state) {
            }

            @Override
            public void onSaveInstanceState(Bundle state) {
            }

            @Override
            public void onStart() {
                sdkmanager.onStart();
            }

            @Override
            public void onStop() {
                sdkmanager.onStop();
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {                
            }
        });
    }
    
    protected void LogE(String msg, Exception e) {
        if (e == null) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    protected void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    public MGSDKManager getSdkmanager() {
        return sdkmanager;
    }

    public void setSdkmanager(MGSDKManager sdkmanager) {
        this.sdkmanager = sdkmanager;
    }
    


}
