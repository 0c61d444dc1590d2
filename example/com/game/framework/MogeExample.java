/*
 * Runs the host's whole sequence once against a local GameServer, with both adapters sharing the
 * MogeWrapper singleton. The two result listeners feed one counter. Each step idles the main
 * looper until the running total of user and pay results reaches its mark, and only then makes the
 * next call. The splash part runs after the server has stopped, because it needs only looper time.
 */
package com.game.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.game.server.GameServer;

import java.time.Duration;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part, under Robolectric: `mvn -B -q test -Dtest=MogeExample`. It starts the game
 * server stand-in, gives the developer params, signs in, pays, signs out, exits and opens the
 * splash, printing each result as it arrives. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MogeExample {
    /**
     * Running total of user and pay results together: 1 after init, 2 after login, 3 after the
     * payment, 5 after logout and exit.
     */
    private int results = 0;

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer();
        Hashtable<String, String> params = new Hashtable<>();
        params.put("MGQuickLogin", "true");
        params.put(PluginHelper.SERVER_URL, server.start());
        PluginHelper.setParamsInfo(params);
        UserWrapper.setResultListener((code, msg) -> print("user result " + code + ": " + msg));
        IAPWrapper.setResultListener((code, msg) -> print("pay result " + code + ": " + msg));

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Built first, so this adapter runs SDK init and the first result is its own; the payment
        // adapter built next is expected not to report a second init.
        UserMoge user = new UserMoge(game);
        IAPOnlineMoge iap = new IAPOnlineMoge(game);
        waitForResults(1);
        // Must come before login, because MGSDKManager cancels a login while no account is set.
        MogeWrapper.getInstance().getSdkmanager().setPlayerAccount("player1", "key1");
        user.login();
        waitForResults(2);
        System.out.println("user id " + user.getUserID());
        Hashtable<String, String> product = new Hashtable<>();
        product.put("Product_Id", "gem60");
        product.put("Product_Name", "60 gems");
        product.put("Product_Price", "6");
        product.put("Product_Count", "1");
        product.put("Server_Id", "1");
        product.put("Role_Id", "1001");
        product.put("Role_Name", "hero");
        product.put("Role_Grade", "10");
        iap.payForProduct(product);
        waitForResults(3);
        System.out.println("order id " + iap.getOrderId());
        user.logout();
        user.exit();
        // Five, because logout and exit each bring one user result.
        waitForResults(5);
        server.stop();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the next activity only after time passes, so the main looper's clock
        // is moved on two seconds first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("splash started " + shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private void print(String result) {
        results++;
        System.out.println(result);
    }

    /** Runs the main looper until that many results have arrived, for at most ten seconds. */
    private void waitForResults(int count) throws InterruptedException {
        // Ends quietly on a timeout; nothing is asserted, so a missing result shows only as an
        // absent printed line.
        for (int i = 0; i < 1000 && results < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
