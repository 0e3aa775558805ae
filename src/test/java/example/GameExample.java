/*
 * A Robolectric test that plays one short session of a game against the U8SDK and JYSDK and prints
 * what happens, asserting nothing. ExampleGame is the Activity: it builds the SDK parameter map
 * and calls init before it forwards its lifecycle calls to U8SDK. It is also the listener that
 * prints each result, login, logout and ad callback it hears. play() starts the local ad server
 * and builds the activity. It then drives login, role data, payment, a rewarded ad, logout and
 * exit through JYSDK in that order, and stops the server at the end.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.JYSDK;
import com.u8.sdk.PayParams;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.ad.RewardVideoAdInfo;
import com.u8.sdk.ad.RewardVideoAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import adserver.AdServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * One short example game, run under Robolectric as the host: mvn -q test -Dtest=GameExample.
 * It prints each step and what the game hears; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    public static class ExampleGame extends Activity implements IU8SDKListener, RewardVideoAdListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every value is a string, the game id, channel and landscape flag included, because
            // SDKParams is built here from a Map<String, String>.
            Map<String, String> params = new HashMap<>();
            params.put("JY_GAME_ID", "1001");
            params.put("JY_GAME_ISLANDSCAPE", "true");
            params.put("JY_API_KEY", "example-api-key");
            params.put("JY_APP_AD_ID", "example-app");
            params.put("JY_APP_AD_POS_ID", "reward-1");
            params.put("TA_APP_ID", "example-ta");
            params.put("TA_SERVER_URL", "http://localhost/ta");
            params.put("U8_CHANNEL", "8");
            // init has to run before onCreate is forwarded on the next line. The activity goes in
            // twice, as the activity and as the IU8SDKListener that receives the results.
            U8SDK.getInstance().init(this, new SDKParams(params), this);
            U8SDK.getInstance().onCreate();
        }

        @Override
        protected void onStart() {
            super.onStart();
            U8SDK.getInstance().onStart();
        }

        @Override
        protected void onResume() {
            super.onResume();
            U8SDK.getInstance().onResume();
        }

        @Override
        protected void onPause() {
            // When the activity starts up, it finishes its own step before U8SDK hears it. When it
            // shuts down (onPause, onStop, onDestroy), U8SDK hears first, while the activity is
            // still in its earlier state.
            U8SDK.getInstance().onPause();
            super.onPause();
        }

        @Override
        protected void onStop() {
            U8SDK.getInstance().onStop();
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            U8SDK.getInstance().onDestroy();
            super.onDestroy();
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            U8SDK.getInstance().onNewIntent(intent);
        }

        @Override
        public void onResult(int code, String msg) {
            System.out.println("  game hears: result " + code + " " + msg);
        }

        @Override
        public void onLoginResult(String sid) {
            System.out.println("  game hears: logged in, session " + sid);
        }

        @Override
        public void onLogout() {
            System.out.println("  game hears: logged out");
        }

        @Override
        public void onRequestADSuccess() {
            System.out.println("  game hears: ad shown");
        }

        @Override
        public void onRequestADFail(int errorCode) {
            System.out.println("  game hears: no ad, code " + errorCode);
        }

        @Override
        public void onRewardVideoAdComplete() {
            System.out.println("  game hears: ad watched, reward the player");
        }

        @Override
        public void onRewardVideoAdClose() {
            System.out.println("  game hears: ad closed");
        }
    }

    /**
     * Builds role data for one fixed role on server 1, so only the data type differs from one call
     * to the next.
     */
    private static UserExtraData role(int dataType) {
        UserExtraData data = new UserExtraData();
        data.setDataType(dataType);
        data.setRoleID("role-1");
        data.setRoleName("Hero");
        data.setRoleLevel("1");
        data.setServerID(1);
        data.setServerName("Server 1");
        // The create time is in whole seconds: 5250 ms since the epoch gives 5.
        data.setRoleCreateTime(System.currentTimeMillis() / 1000);
        return data;
    }

    @Test
    public void play() throws Exception {
        // Sends android.util.Log output to standard output, including the stubs'
        // "ThinkingAnalytics" and "UCGameSdk" lines, so it appears beside the printed steps.
        ShadowLog.stream = System.out;
        // The server is started before the activity is built, so it is already listening when the
        // SDK is initialised. It reads its port and path from the ad SDK's config file, by a path
        // relative to the working directory.
        AdServer adServer = AdServer.start();
        System.out.println("start the game");
        // setup() takes the activity through create, start, postCreate, resume and visible, so
        // init and the forwarded lifecycle calls have all run before login.
        ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
        JYSDK sdk = JYSDK.getInstance();

        System.out.println("log in");
        sdk.login();
        System.out.println("create a role, enter the game");
        // The role data is submitted twice, with data types 2 and then 3, in that order.
        sdk.submitExtraData(role(2));
        sdk.submitExtraData(role(3));

        System.out.println("pay 6 yuan for 60 gems");
        PayParams pay = new PayParams();
        pay.setProductId("gems-60");
        pay.setPrice(6);
        pay.setOrderID("order-1");
        pay.setRoleId("role-1");
        pay.setRoleName("Hero");
        pay.setRoleLevel(1);
        sdk.pay(pay);

        System.out.println("wait for the ad to load, then show it");
        // Each pass runs the tasks that are due on Robolectric's main looper, which delivers
        // callbacks that background work has posted there. The sleep gives that work real time: 60
        // passes of 50 ms come to about 3 seconds before the ad is shown.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The game is passed as both the activity and the RewardVideoAdListener, so the ad
        // callbacks print through its own methods.
        sdk.gameRewardVideoAd(game, new RewardVideoAdInfo("reward-1"), game);

        System.out.println("log out, then exit");
        sdk.logout();
        sdk.exit();
        // The server is stopped last, with no delay, after exit. An exception earlier in play()
        // skips this call.
        adServer.stop();
    }
}
