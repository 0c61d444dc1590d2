/*
 * Runs in-app purchases through the shared SDK wrapper. Constructing the adapter starts SDK
 * initialization. payForProduct then checks init, network and login state, requests an order from
 * the server with getPayOrderId, and hands the returned order id to payInSDK, which calls the
 * SDK's pay. Each outcome, including init and login, is reported through payResult to
 * IAPWrapper.onPayResult. mOrderId is the state shared between the order request, the SDK payment
 * and getOrderId.
 */
package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;
import com.moge.sdk.listener.OnPaymentListener;
import com.moge.sdk.listener.PaymentResult;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineMoge implements InterfaceIAP{
    
    
    private static final String LOG_TAG = "IAPOnlineMoge";
    private Context mContext = null;
    /**
     * Always this instance. It is passed to initSDK so the wrapper can store it as the IAP
     * adapter, and to IAPWrapper.onPayResult as the source of every result.
     */
    private IAPOnlineMoge mAdapter = null;
    /**
     * Replaced by each successful order response before the SDK payment starts. Both the pay call
     * and getOrderId read it, and it stays empty until the first order succeeds.
     */
    private String mOrderId = "";


    private static final int PAYRESULT_EXIT = 30001;

    private String mChannelProductId = "";

    /**
     * Creating the adapter is what triggers SDK init. Its outcome arrives later and
     * asynchronously, as payResult code 5 on success or 6 on failure.
     */
    public IAPOnlineMoge(Context context) {
        super();
        mContext = context;
        mAdapter = this;
        configDeveloperInfo(PluginHelper.getParamsInfo());
    }

    @Override
    public String getOrderId() {
        return mOrderId;
    }

    @Override
    public String getPluginId() {
        LogD("getPluginId() invoked!");
        return MogeWrapper.getInstance().getPluginId();
    }

    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return MogeWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return MogeWrapper.getInstance().getSDKVersion();
    }

    @Override
    public void payForProduct(Hashtable<String, String> productInfo) {
        LogD("payForProduct(" + productInfo.toString() +")invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(!MogeWrapper.getInstance().isInited()){
                    IAPOnlineMoge.this.payResult(1, "init fail");
                }
                else if(!PluginHelper.networkReachable(mContext)){
                    IAPOnlineMoge.this.payResult(3, "Network not available!");
                }else if(MogeWrapper.getInstance().isLogined()){
                    getPayOrderId(productInfo);
                }else{
                    MogeWrapper.getInstance().userLogin(new ILoginCallback() {

                        @Override
                        public void onFailed(int code, String msg) {
                            IAPOnlineMoge.this.payResult(1, "login fail,msg:"+msg);
                        }

                        @Override
                        public void onSuccessed(int code, String msg) {
                            getPayOrderId(productInfo);
                        }
                    });
                }
            }
        });
    }

    /**
     * Class.getMethods includes inherited public methods, such as those of Object, so any public
     * method name of this class or its supertypes returns true.
     */
    public boolean isFunctionSupported(String functionName) {
        LogD("isFunctionSupported(" + functionName +") invoked!");
        boolean ret = false;
        Method[] allMethod = IAPOnlineMoge.class.getMethods();
        for(int n=0; n < allMethod.length; n++){
            if(allMethod[n].getName().equals(functionName)){
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public void setDebugMode(boolean bDebug) {
        LogD("setDebugMode("+ bDebug +") invoked! it is not used.");
    }

    /**
     * The SDK init runs on the main thread. The listener turns the wrapper's init outcome into
     * payResult codes 5 and 6. If the wrapper was already initialized by another adapter, it
     * returns without calling this listener.
     */
    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        LogD("configDeveloperInfo(" + cpInfo.toString() +")invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ILoginCallback listener = new ILoginCallback() {
                    @Override
                    public void onSuccessed(int code, String msg) {
                        IAPOnlineMoge.this.payResult(5, msg);
                    }
                    @Override
                    public void onFailed(int code, String msg) {
                        IAPOnlineMoge.this.payResult(6, msg);
                    }

                };
                if(!MogeWrapper.getInstance().initSDK(mContext,cpInfo,mAdapter,listener)){
                    IAPOnlineMoge.this.payResult(6, "initSDK false");
                }
            }
        });

    }

    /**
     * Builds order info from the product and the current user id, then sends it to the server.
     * Only a response with status ok leads on to payInSDK. Every other path ends in payResult.
     */
    private void getPayOrderId(final Hashtable<String, String> productInfo){
        Hashtable<String, String> orderInfo =IAPWrapper.getOrderInfo(productInfo,MogeWrapper.getInstance().getUserID());
        // When no order info can be built, the payment is reported with code 4 and no request is
        // sent.
        if(orderInfo==null){
            payResult(4, "something is null");
            return;
        }else{
            orderInfo.put("plugin_id", getPluginId());
            LogD("orderInfo:"+orderInfo.toString());
          IAPWrapper.getPayOrderId(mContext, orderInfo,new SdkHttpListener() {
              
            @Override
            public void onResponse(String response) {
                LogD("getPayOrderId onResponse:"+ response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // A missing status, data, order_id or channel_product_id key throws
                    // JSONException, which the catch below reports as code 1.
                    if(status!=null&&status.equals("ok")){
                        JSONObject data = jsonObject.getJSONObject("data");
                         mOrderId = data.getString("order_id");
                         mChannelProductId = data.getString("channel_product_id");
                         // Runs only after mOrderId has been set, because payInSDK passes that
                         // field to the SDK.
                         payInSDK(productInfo);
                    }else{
                        payResult(1, "status error");
                    }
                }
                catch (JSONException e) {
                    LogE("getPayOrderId response error",e);
                    IAPOnlineMoge.this.payResult(1, "getPayOrderId onResponse error");
                }
              
            }
              
            @Override
            public void onError() {
                IAPOnlineMoge.this.payResult(1, "getPayOrderId onError");
            }
        });
        }
    }
    
    /**
     * Reads role and product fields from productInfo, computes the integer amount, and starts the
     * SDK payment on the main thread. Any exception thrown while reading or parsing is reported as
     * code 1.
     */
    private void payInSDK(Hashtable<String, String> productInfo) {
        try {
            String serverId;
            String roleId;
            String roleName;
            String roleLevel; // 角色等级
            String productName;
            String productDesc;
            String productPrice = productInfo
                    .get("Product_Price");
            String productCount = productInfo
                    .get("Product_Count");

            productName = productInfo
                    .get("Product_Name");
            // Falls back to the product name when no description is given, so the SDK always
            // receives a description if a name is present.
            if (productInfo.get("Product_Desc") == null) {
                productDesc = productInfo
                        .get("Product_Name");
            } else {
                productDesc = productInfo
                        .get("Product_Desc");
            }
            serverId = productInfo
                    .get("Server_Id");
            roleId = productInfo.get("Role_Id");
            roleName = productInfo.get("Role_Name");
            roleLevel = productInfo
                    .get("Role_Grade");

            int count;
            // Counts below 1 become 1. A null or non-numeric Product_Count throws
            // NumberFormatException, which ends in the catch below.
            if (Integer.parseInt(productCount) < 1) {
                count = 1;
            } else {
                count = Integer.parseInt(productCount);
            }

            // The price is multiplied by the count and truncated to an int. For example, price
            // "6.5" with count 2 gives 13. Price "0.5" with count 1 gives 0, which the next check
            // raises to 1.
            int amount = new BigDecimal(productPrice).multiply(new BigDecimal(count)).intValue();
            if (amount < 1) {
                amount = 1;
            }
            LogD("pay params:"+productInfo);
            // Copied to a final local so the Runnable can capture it.
            final int money = amount;

            PluginWrapper.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    MogeWrapper.getInstance().getSdkmanager().pay(mContext, roleId, roleName, roleLevel,
                            String.valueOf(money), serverId, productName, productDesc, mOrderId, new OnPaymentListener() {

                                @Override
                                public void onPaySuccess(PaymentResult result) {
                                    String money = result.money;
                                    String msg = result.msg;
                                    LogD("充值金额数：" + money + " 消息提示：" + msg);
                                    IAPOnlineMoge.this.payResult(0, msg);
                                }

                                @Override
                                public void onPayFailure(int code, String msg, String money) {
                                    LogD("错误码:" + code + "  ErrorMsg:" + msg
                                            + "  金额：" + money);
                                    // Failure codes -1, 2 and 6001 are reported as result 2, and
                                    // every other code as result 1.
                                    if(code==-1||code==2||code==6001){
                                        IAPOnlineMoge.this.payResult(2, msg);
                                        
                                    }else{
                                        IAPOnlineMoge.this.payResult(1, msg);
                                    }
                                }

                            });
                }
            });

        } catch (Exception e) {
            // Covers parsing and setup failures only. Errors from the SDK arrive through
            // onPayFailure instead.
            LogE("payInSDK error", e);
            this.payResult(1, "payInSDK error");
        }
    }

    /**
     * Passing null for the exception logs the message alone.
     */
    protected void LogE(String msg, Exception e) {
        if (e == null) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    /**
     * Logging failures are caught and logged as errors, so a debug log never throws to its caller.
     */
    protected void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }
    
    /**
     * The single exit point for every purchase outcome, forwarded with this adapter as the source.
     */
    public void payResult(int ret, String msg) {
        LogD("payResult( "+ ret +", "+ msg +") invoked!");
        IAPWrapper.onPayResult(mAdapter, ret, msg);
    }
}
