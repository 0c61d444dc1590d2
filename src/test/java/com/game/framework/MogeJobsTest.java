/*
 * Tests each job of the Moge plug-in on Robolectric: the real adapters run against framework
 * stubs, MGSDKManager and a local GameServer. setUp nulls both singletons and installs fresh
 * params and listeners, so each test starts with no account and billing's default unpaid answer.
 * Results collect in two lists of codes, in arrival order. await turns the main looper until a
 * list holds an exact count, which is how each step knows the previous asynchronous result has
 * arrived. MGSDKManager's setters play the player's choices before each call.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.game.server.GameServer;
import com.moge.sdk.MGSDKManager;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Each job of the plug-in, through its own classes as the framework joins them. */
@RunWith(RobolectricTestRunner.class)
public class MogeJobsTest {
    private final GameServer server = new GameServer();
    /**
     * Codes in arrival order. iapMsg and userMsg keep only the latest message, so a message is
     * read right after await has fixed its count.
     */
    private final List<Integer> iap = new ArrayList<>();
    private final List<Integer> user = new ArrayList<>();
    private String iapMsg;
    private String userMsg;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The static singletons would otherwise carry the account, pay answer and listeners of an
        // earlier test; MGSDKManager.getInstance builds a fresh one when its field is null.
        clear(MogeWrapper.class, "mInstance");
        clear(MGSDKManager.class, "sInstance");
        Hashtable<String, String> params = new Hashtable<>();
        params.put("MGQuickLogin", "true");
        // Each test gets a new server on a new free port. Because setParamsInfo replaces the whole
        // table, the address change in refusedOrUnreadableOrderAnswerEndsInOne does not outlive
        // that test.
        params.put(PluginHelper.SERVER_URL, server.start());
        PluginHelper.setParamsInfo(params);
        IAPWrapper.setResultListener((code, msg) -> { iap.add(code); iapMsg = msg; });
        UserWrapper.setResultListener((code, msg) -> { user.add(code); userMsg = msg; });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void paymentAdapterInitialisesSdkOnce() {
        new IAPOnlineMoge(activity);
        new IAPOnlineMoge(activity);
        await(iap, 1);
        // Two payment adapters are expected to give one init result, code 5. await stops at one,
        // so a second result delivered in the same looper turn would fail its exact count.
        assertEquals(List.of(5), iap);
    }

    @Test
    public void payForProductLogsInThenPaysServerOrder() {
        IAPOnlineMoge adapter = startPayment();
        sdk().setPlayerAccount("player1", "key1");
        sdk().setPayAnswer(0);
        adapter.payForProduct(product("6.5", "3"));
        await(iap, 2);
        // 5 is the payment adapter's init result and 0 the paid result; the login before payment
        // brings no payment result of its own.
        assertEquals(List.of(5, 0), iap);
        assertTrue(adapter.getOrderId().startsWith("order"));
        // Worked amount: price 6.5 times count 3 is 19.5, and the SDK is expected to be asked for
        // 19, the whole part.
        assertEquals("paid 19 for order " + adapter.getOrderId(), iapMsg);
    }

    @Test
    public void payAmountCountsAtLeastOneAndIsAtLeastOne() {
        IAPOnlineMoge adapter = startPayment();
        sdk().setPlayerAccount("player1", "key1");
        sdk().setPayAnswer(0);
        // Count 0 is expected to be taken as 1, so 6.5 pays 6; substring keeps only "paid N" and
        // ignores the order id.
        adapter.payForProduct(product("6.5", "0"));
        assertEquals("paid 6", pay(2).substring(0, 6));
        // 0.5 falls below 1, so the amount is expected to be raised to 1.
        adapter.payForProduct(product("0.5", "1"));
        assertEquals("paid 1", pay(3).substring(0, 6));
    }

    @Test
    public void paymentErrorPathsEndInTheirCodes() {
        IAPOnlineMoge adapter = startPayment();
        // No account is set, so MGSDKManager.login fails with code 2; the adapter reports payment
        // code 1 and carries the SDK's code and message inside its own message.
        adapter.payForProduct(product("6", "1"));
        assertEquals("login fail,msg:login cancel;code=2;msg=player cancelled", pay(2));
        // An empty username makes MGSDKManager refuse the login with code 1.
        sdk().setPlayerAccount("", "key1");
        adapter.payForProduct(product("6", "1"));
        assertEquals("login fail,msg:login fail;code=1;msg=account refused", pay(3));
        sdk().setPlayerAccount("player1", "key1");
        Hashtable<String, String> noId = product("6", "1");
        // Without Product_Id, IAPWrapper.getOrderInfo gives null, which is reported as code 4.
        noId.remove("Product_Id");
        adapter.payForProduct(noId);
        assertEquals("something is null", pay(4));
        // A count that is not a number fails before billing, with code 1.
        adapter.payForProduct(product("6", "x"));
        assertEquals("payInSDK error", pay(5));
        // Billing's default answer 2 comes back as pay code 2, unpaid.
        adapter.payForProduct(product("6", "1"));
        assertEquals("unpaid", pay(6));
        // Any nonzero answer other than 2 is a payment failure, reported as code 1.
        sdk().setPayAnswer(7);
        adapter.payForProduct(product("6", "1"));
        assertEquals("payment failed", pay(7));
        // With no active network, PluginHelper.networkReachable returns false and the payment ends
        // with code 3.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        adapter.payForProduct(product("6", "1"));
        assertEquals("Network not available!", pay(8));
        assertEquals(List.of(5, 1, 1, 4, 1, 2, 1, 3), iap);
    }

    @Test
    public void refusedOrUnreadableOrderAnswerEndsInOne() throws Exception {
        IAPOnlineMoge adapter = startPayment();
        sdk().setPlayerAccount("player1", "key1");
        // This first payment goes through the real GameServer and ends unpaid (code 2), showing
        // that the account reaches billing before the order address is swapped.
        adapter.payForProduct(product("6", "1"));
        pay(2);
        // An array, so the handler lambda sees later changes to the answer body.
        String[] body = {"{\"status\":\"fail\"}"};
        // Port 0 binds any free port; the real one is read back below.
        HttpServer orders = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        orders.createContext("/order", exchange -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        orders.start();
        // getParamsInfo returns the very table that setParamsInfo stored, so this put redirects
        // the next order request.
        PluginHelper.getParamsInfo().put(PluginHelper.SERVER_URL, "http://127.0.0.1:" + orders.getAddress().getPort());
        // An answer of status fail ends in "status error", code 1.
        adapter.payForProduct(product("6", "1"));
        assertEquals("status error", pay(3));
        body[0] = "{\"status\":\"ok\"}";
        // Status ok but no data object, so no order id can be read; code 1.
        adapter.payForProduct(product("6", "1"));
        assertEquals("getPayOrderId onResponse error", pay(4));
        // With the server stopped, the POST throws, PluginHelper.post hands null to onError, and
        // the adapter reports code 1.
        orders.stop(0);
        adapter.payForProduct(product("6", "1"));
        assertEquals("getPayOrderId onError", pay(5));
        assertEquals(List.of(5, 2, 1, 1, 1), iap);
    }

    @Test
    public void pluginFacts() {
        IAPOnlineMoge adapter = new IAPOnlineMoge(activity);
        assertEquals("338", adapter.getPluginId());
        assertEquals("2.0.9_2.3.1", adapter.getPluginVersion());
        assertEquals("2.3.1", adapter.getSDKVersion());
        assertTrue(adapter.isFunctionSupported("payForProduct"));
        assertFalse(adapter.isFunctionSupported("payInSDK"));
    }

    @Test
    public void userAdapterInitialisesSdkWhenFirst() {
        // User adapter first: only it reports init (0), and the payment adapter built after it is
        // expected to stay silent even once await has idled the looper.
        new UserMoge(activity);
        new IAPOnlineMoge(activity);
        await(user, 1);
        assertEquals(List.of(0), user);
        assertEquals(List.of(), iap);
    }

    @Test
    public void loginExchangesSdkAccountForServerToken() {
        UserMoge adapter = startUser();
        sdk().setPlayerAccount("player1", "key1");
        // The SDK login succeeds and the account is then exchanged at /login. GameServer joins
        // channel and uid into moge_player1 and returns token= plus a random UUID in ext, which
        // becomes the message of code 2.
        adapter.login();
        await(user, 2);
        assertEquals(List.of(0, 2), user);
        assertTrue(userMsg.startsWith("token="));
        assertEquals("moge_player1", adapter.getUserID());
        assertTrue(adapter.isLogined());
    }

    @Test
    public void loginCancelledOrRefused() {
        UserMoge adapter = startUser();
        // No account: the SDK cancels with code 2 and the adapter reports 6.
        adapter.login();
        await(user, 2);
        // Empty username: the SDK refuses and the adapter reports 5.
        sdk().setPlayerAccount("", "key1");
        adapter.login();
        await(user, 3);
        // An empty memkey passes the SDK, which checks only the username, but GameServer answers
        // error_no 1001; the adapter joins error_no and error into the message checked below.
        sdk().setPlayerAccount("player1", "");
        adapter.login();
        await(user, 4);
        assertEquals(List.of(0, 6, 5, 5), user);
        assertEquals("error_no=1001error=uid or memkey missing", userMsg);
        assertFalse(adapter.isLogined());
    }

    @Test
    public void logoutByCallAndFromSdkMenuReachRegisteredUserAdapter() {
        // The payment adapter initialises the SDK; the user adapter is registered all the same.
        new IAPOnlineMoge(activity);
        UserMoge adapter = new UserMoge(activity);
        await(iap, 1);
        // Count 1, because this user adapter got no init result; the payment adapter ran init.
        login(adapter, 1);
        // Logout reports 7; the next login awaits count 3, which depends on that 7.
        adapter.logout();
        assertFalse(adapter.isLogined());
        login(adapter, 3);
        // MGSDKManager calls the logout listener set at init right away, and no await follows, so
        // the 7 is expected before the assertion.
        sdk().logoutFromMenu();
        assertFalse(adapter.isLogined());
        assertEquals(List.of(2, 7, 2, 7), user);
    }

    @Test
    public void accountSwitchFromSdkMenu() {
        UserMoge adapter = startUser();
        // A switch is exchanged at GameServer like a login: 15 on success, with the new id.
        sdk().switchAccountFromMenu("player2", "key2");
        await(user, 2);
        assertEquals("moge_player2", adapter.getUserID());
        // An empty memkey is refused by GameServer, code 16.
        sdk().switchAccountFromMenu("player3", "");
        await(user, 3);
        // A null username calls onCancel at once, and 18 is expected with no await.
        sdk().switchAccountFromMenu(null, null);
        assertEquals(List.of(0, 15, 16, 18), user);
    }

    @Test
    public void exitConfirmedByPlayer() {
        // MGSDKManager confirms exit at once, so 12 is expected without turning the looper.
        startUser().exit();
        assertEquals(List.of(0, 12), user);
    }

    @Test
    public void hostLifecycleReachesSdk() {
        startUser();
        // Drops the init logs, so only the forwarded lifecycle calls remain.
        ShadowLog.clear();
        PluginWrapper.onResume();
        PluginWrapper.onSaveInstanceState(new Bundle());
        PluginWrapper.onActivityResult(1, 2, null);
        PluginWrapper.onPause();
        List<String> calls = ShadowLog.getLogsForTag("MGSDKManager").stream().map(log -> log.msg).collect(Collectors.toList());
        // MGSDKManager has no onSaveInstanceState, so that call is expected to leave no line under
        // its tag.
        assertEquals(List.of("onResume", "onActivityResult 1 2", "onPause"), calls);
    }

    @Test
    public void splashOpensGameActivityWhenSdkSplashEnds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Nothing starts until looper time passes; two seconds of idling runs the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("com.xuegao.tafangGJ.AppActivity", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private IAPOnlineMoge startPayment() {
        IAPOnlineMoge adapter = new IAPOnlineMoge(activity);
        // Waiting for the init result makes the results of later calls start at count 2.
        await(iap, 1);
        return adapter;
    }

    private UserMoge startUser() {
        UserMoge adapter = new UserMoge(activity);
        await(user, 1);
        return adapter;
    }

    /** Logs the player in, until the user results number the count. */
    private void login(UserMoge adapter, int count) {
        // Set on every call, because a logout clears MGSDKManager's account.
        sdk().setPlayerAccount("player1", "key1");
        adapter.login();
        await(user, count);
    }

    /** The message of the payment result with this number, once it has arrived. */
    private String pay(int count) {
        await(iap, count);
        // The latest message, which belongs to result number count because await asserts the exact
        // size.
        return iapMsg;
    }

    private static MGSDKManager sdk() {
        return MogeWrapper.getInstance().getSdkmanager();
    }

    /** Runs the main looper until the list holds the count of results, for at most ten seconds. */
    private static void await(List<Integer> results, int count) {
        // Idles before each sleep, so results posted from the HTTP threads get delivered; the
        // sleep gives those threads time. That is 1000 turns of 10 ms.
        for (int i = 0; i < 1000 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (results.size() < count) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Fails on a timeout and on extra results alike.
        assertEquals(count, results.size());
    }

    private static Hashtable<String, String> product(String price, String count) {
        Hashtable<String, String> info = new Hashtable<>();
        info.put("Product_Id", "gem60");
        info.put("Product_Name", "60 gems");
        info.put("Product_Price", price);
        info.put("Product_Count", count);
        info.put("Server_Id", "1");
        info.put("Role_Id", "1001");
        info.put("Role_Name", "hero");
        info.put("Role_Grade", "10");
        return info;
    }

    /**
     * Sets a static field to null by reflection; the null receiver is allowed because the field is
     * static.
     */
    private static void clear(Class<?> singleton, String field) throws ReflectiveOperationException {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
