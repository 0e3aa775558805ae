/*
 * Drives JYSDK through U8SDK under Robolectric, the way a game would. startGame resets the
 * singletons and builds a new Activity before each scenario. Tests collect what the game's
 * listener hears in the game list. They also read log lines under the analytics, channel and U8SDK
 * tags, along with toasts and process state. waitUntil lets main-looper posts run while a
 * background load finishes. The two ad tests share one ad server, started on first use.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.u8.sdk.ad.RewardVideoAdInfo;
import com.u8.sdk.ad.RewardVideoAdListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import adserver.AdServer;
import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAdController;
import cn.uc.gamesdk.UCGameSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs as a game calls them: U8SDK keeps the game's Activity, params and listener, and the
 * game calls JYSDK. Results are read from what the game hears, the toast and the stand-ins' logs.
 */
@RunWith(RobolectricTestRunner.class)
public class JYSDKTest {
    /**
     * Used as JY_API_KEY. The pay test appends it last to the string it signs.
     */
    private static final String KEY = "api-key";
    /**
     * Static, so startAdServer starts it once for the whole class and later tests reuse it.
     */
    private static AdServer adServer;

    /**
     * What the game's listener heard, in order. startGame does not clear it, so a second start
     * appends after the first start's entries.
     */
    private final List<String> game = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Each test begins with a fresh game built from the default params.
        startGame(new Intent(), params());
    }

    private void startGame(Intent intent, SDKParams params) throws Exception {
        // Nulls the static instance field of the three singletons so the next getInstance builds a
        // new one. Stored preferences are not touched.
        for (Class<?> type : new Class<?>[]{JYSDK.class, U8SDK.class, UCGameSdk.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // A new Activity taken through setup, which U8SDK then keeps as the game's context.
        activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        // Each listener call becomes one string in game, such as "result 1 init success" or "login
        // " followed by the sid.
        U8SDK.getInstance().init(activity, params, new IU8SDKListener() {
            @Override
            public void onResult(int code, String msg) {
                game.add("result " + code + " " + msg);
            }

            @Override
            public void onLoginResult(String sid) {
                game.add("login " + sid);
            }

            @Override
            public void onLogout() {
                game.add("logout");
            }
        });
    }

    /**
     * The default config. extra holds key and value pairs that add to or override it:
     * params("JY_GAME_ID", "0") replaces 1001.
     */
    private static SDKParams params(String... extra) {
        Map<String, String> values = new HashMap<>();
        values.put("JY_GAME_ID", "1001");
        values.put("JY_GAME_ISLANDSCAPE", "true");
        values.put("JY_API_KEY", KEY);
        values.put("TA_APP_ID", "ta-app");
        values.put("TA_SERVER_URL", "http://localhost/ta");
        // getCurrChannel reads this as 8, and the analytics lines carry it as mj_log_channel 8 and
        // mj_channel_id 8.
        values.put("U8_CHANNEL", "8");
        for (int i = 0; i < extra.length; i += 2) {
            values.put(extra[i], extra[i + 1]);
        }
        return new SDKParams(values);
    }

    private static void init() {
        // Needs startGame first, because the params come from U8SDK.
        JYSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
    }

    private static List<String> logs(String tag) {
        // Only the message text of each entry logged under the tag, in logging order.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Counts messages that begin with the prefix. Used for lines that end in a clock value and so
     * cannot be matched whole.
     */
    private static long count(String tag, String prefix) {
        return logs(tag).stream().filter(msg -> msg.startsWith(prefix)).count();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of running queued main-looper work and sleeping 50 ms, about ten
        // seconds, before the final assert fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Synchronized and null-checked, so only one server is started and shared.
     */
    private static synchronized void startAdServer() throws Exception {
        if (adServer == null) {
            adServer = AdServer.start();
        }
    }

    /**
     * The fixed level 5, server 1 named S1 and create time here are what the expected channel and
     * analytics strings contain.
     */
    private static UserExtraData role(int type, String roleId, String name) {
        UserExtraData data = new UserExtraData();
        data.setDataType(type);
        data.setRoleID(roleId);
        data.setRoleName(name);
        data.setRoleLevel("5");
        data.setServerID(1);
        data.setServerName("S1");
        data.setRoleCreateTime(1700000000L);
        return data;
    }

    @Test
    public void initStartsAnalyticsAndTheChannelOnce() {
        // A second init must repeat nothing: one result, one activation time and one channel init.
        init();
        init();
        assertEquals(List.of("result 1 init success"), game);
        List<String> ta = logs("ThinkingAnalytics");
        // Init sets the channel super property, turns on the six automatic events and tracks
        // device activation.
        assertTrue(ta.contains("setSuperProperties {\"mj_log_channel\":8}"));
        assertTrue(ta.contains("enableAutoTrack [APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH]"));
        assertTrue(ta.contains("track mj_device_active {\"mj_log_channel\":8}"));
        // The activation time depends on the clock, so only its prefix is matched. The count of
        // one shows the second init did not set it again.
        assertEquals(1, count("ThinkingAnalytics", "user_setOnce {\"mj_device_active_time\":"));
        // gameId 1001 and LANDSCAPE come from JY_GAME_ID and JY_GAME_ISLANDSCAPE.
        assertEquals(List.of("initSdk {debugMode=false, gameParams=ParamInfo{gameId=1001, serverId=0, "
                + "orientation=LANDSCAPE}, pullup_info=null}"), logs("UCGameSdk"));
    }

    @Test
    public void deviceActivationIsRecordedOnlyOnTheFirstStart() throws Exception {
        init();
        // The singletons are reset between the two starts. Yet activation is tracked only once, so
        // the record of it outlives them. The channel id still goes out through user_setOnce.
        startGame(new Intent(), params());
        init();
        assertEquals(1, count("ThinkingAnalytics", "track mj_device_active "));
        assertTrue(logs("ThinkingAnalytics").contains("user_setOnce {\"mj_channel_id\":8}"));
    }

    @Test
    public void loginBeforeInitInitsFirstAndKeepsTheToken() {
        // No init call is made first: login runs the init itself, so the init result comes before
        // the login.
        JYSDK.getInstance().login();
        assertEquals("result 1 init success", game.get(0));
        // The login result carries the same sid that U8SDK stored as its token.
        assertEquals("login " + U8SDK.getInstance().getUToken().getSdkUserID(), game.get(1));
        assertTrue(logs("ThinkingAnalytics").contains("track mj_login_account {\"mj_log_channel\":8}"));
    }

    @Test
    public void loginAfterAFailedInitTriesTheInitAgain() throws Exception {
        // Game id 0 makes init fail. Each login then retries the init and reports the failure
        // again, and no login result follows.
        startGame(new Intent(), params("JY_GAME_ID", "0"));
        JYSDK.getInstance().login();
        JYSDK.getInstance().login();
        assertEquals(List.of("result 2 init fail", "result 2 init fail"), game);
    }

    @Test
    public void logoutReachesTheGameAndDropsTheToken() {
        JYSDK.getInstance().login();
        JYSDK.getInstance().logout();
        // Index 2 follows the init and login results. The token is gone once logout has run.
        assertEquals("logout", game.get(2));
        assertNull(U8SDK.getInstance().getUToken());
    }

    @Test
    public void paySendsTheSignedOrderAndReportsTheChannelsAnswer() throws Exception {
        // Login first, so the order has an account id.
        JYSDK.getInstance().login();
        String sid = U8SDK.getInstance().getSDKUserID();
        PayParams pay = new PayParams();
        pay.setProductId("gem60");
        pay.setPrice(6);
        pay.setOrderID("o1");
        pay.setRoleId("r1");
        pay.setRoleName("Hero");
        pay.setRoleLevel(5);
        // The first pay ends in result 11 with the order id. After setPaidForTest(true), the
        // second ends in result 10.
        JYSDK.getInstance().pay(pay);
        UCGameSdk.defaultSdk().setPaidForTest(true);
        JYSDK.getInstance().pay(pay);

        // subList skips the init and login results.
        assertEquals(List.of("result 11 o1", "result 10 o1"), game.subList(2, 4));
        // Fields in name order, joined as key=value with no separators, then the API key. Price 6
        // becomes amount=6.00, and role level 5 becomes grade=5.
        String signed = "accountId=" + sid + "amount=6.00callbackInfo=o1cpOrderId=o1grade=5roleId=r1roleName=Hero"
                + "serverId=0" + KEY;
        // The MD5 is computed here with the JDK's HexFormat, independently of EncryptUtils.
        String sign = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8)));
        // The first pay is the channel log entry right after its initSdk line.
        assertEquals("pay {accountId=" + sid + ", amount=6.00, callbackInfo=o1, cpOrderId=o1, grade=5, roleId=r1, "
                + "roleName=Hero, serverId=0, sign=" + sign + ", signType=MD5}", logs("UCGameSdk").get(1));
        // The order event carries the product, the order id and the price as mj_num.
        assertTrue(logs("ThinkingAnalytics").contains(
                "track mj_order_init {\"mj_log_channel\":8,\"mj_product_id\":\"gem60\",\"mj_order_id\":\"o1\",\"mj_num\":6}"));
    }

    @Test
    public void payWithoutLoginShowsAToastAndSendsNothing() {
        init();
        // Init without login: the pay shows a toast, and neither the channel nor analytics sees an
        // order.
        JYSDK.getInstance().pay(new PayParams());
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("UCGameSdk", "pay "));
        assertEquals(0, count("ThinkingAnalytics", "track mj_order_init"));
    }

    @Test
    public void roleDataGoesToAnalyticsAndTheChannel() {
        JYSDK.getInstance().login();
        String sid = U8SDK.getInstance().getSDKUserID();
        // Create role, enter game and level up, followed by a rename to Hero2.
        for (int type : new int[]{2, 3, 4}) {
            JYSDK.getInstance().submitExtraData(role(type, "r1", "Hero"));
        }
        JYSDK.getInstance().submitExtraData(role(13, "r1", "Hero2"));

        List<String> ta = logs("ThinkingAnalytics");
        // The role profile ties role r1 to the login sid as mj_passport, with server 1 and its
        // name S1 as mj_location.
        assertTrue(ta.contains("user_setOnce {\"mj_role_id\":\"r1\",\"mj_passport\":\"" + sid + "\",\"mj_rolename\":\"Hero\","
                + "\"mj_server_id\":1,\"mj_location\":\"S1\",\"mj_channel_id\":8}"));
        // The analytics login id is expected as 1_r1, for server 1 and role r1. The rename sets
        // the new name with user_setOnce.
        assertTrue(ta.containsAll(List.of("login 1_r1", "track mj_create_role {\"mj_log_channel\":8}",
                "track mj_login_role {\"mj_log_channel\":8}", "user_add {\"mj_activedays\":1}",
                "user_add {\"mj_total_login_num\":1}", "user_setOnce {\"mj_role_name\":\"Hero2\"}")));
        // Across the three events, the role name with device time is set only once, and last login
        // only once.
        assertEquals(1, count("ThinkingAnalytics", "user_set {\"mj_role_name\":\"Hero\",\"mj_device_active_time\":"));
        assertEquals(1, count("ThinkingAnalytics", "user_set {\"mj_last_login\":"));
        // Three submissions named Hero reach the channel, one each for types 2, 3 and 4.
        assertEquals(3, count("UCGameSdk", "submitRoleData {roleCTime=1700000000, roleId=r1, roleLevel=5, roleName=Hero, "
                + "zoneId=1, zoneName=S1}"));
    }

    @Test
    public void enterGameCountsAnActiveDayOncePerRoleAndDay() throws Exception {
        init();
        TimeZone saved = TimeZone.getDefault();
        // a zone whose date is not UTC's now
        TimeZone zone = TimeZone.getTimeZone(Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) < 12
                ? "GMT-12:00" : "GMT+14:00");
        // For example, at 05:00 UTC the zone is GMT-12, where it is 17:00 the day before; at 15:00
        // UTC it is GMT+14, where it is 05:00 the next day. Either way the local date differs from
        // UTC's, and the local hour is 2 or later.
        TimeZone.setDefault(zone);
        Calendar midnight = Calendar.getInstance(zone);
        long now = System.currentTimeMillis();
        // Because the local hour is at least 2, an hour ago falls on the same local day. 25 hours
        // ago is always an earlier day.
        long hourAgo = now - 3600000L;
        long dayAgo = now - 25 * 3600000L;
        // Seeds the per-role store: seen was active today, old the day before, and new has no
        // entry.
        JYSDKUtil.setParam(activity, "role_active_time", "{\"seen\":" + hourAgo + ",\"old\":" + dayAgo + "}");
        for (String roleId : new String[]{"seen", "old", "new"}) {
            JYSDK.getInstance().submitExtraData(role(3, roleId, "Hero"));
        }
        TimeZone.setDefault(saved);
        // old and new each add one active day. seen adds none, because it was already counted
        // today.
        assertEquals(2, count("ThinkingAnalytics", "user_add {\"mj_activedays\":1}"));
        JSONObject stored = new JSONObject((String) JYSDKUtil.getParam(activity, "role_active_time", ""));
        // seen keeps its stored time, while old and new move to today's local midnight.
        assertEquals(hourAgo, stored.getLong("seen"));
        // Today's midnight in the chosen zone: 00:00:00.000 on the local date.
        midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DATE), 0, 0, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis(), stored.getLong("old"));
        assertEquals(midnight.getTimeInMillis(), stored.getLong("new"));
    }

    @Test
    public void analyticsRoutesEachType() throws Exception {
        init();
        // Drops init's lines so the list holds only the routed calls.
        ShadowLog.clear();
        for (int type = 0; type <= 5; type++) {
            JYSDK.getInstance().submitTAUserInfo(type, "e" + type, new JSONObject().put("k", type));
        }
        // Type 0 is tracked with the channel property added; types 1 to 4 go to user set, set
        // once, add and super properties. Type 5 logs nothing.
        assertEquals(List.of("track e0 {\"mj_log_channel\":8,\"k\":0}", "user_set {\"k\":1}", "user_setOnce {\"k\":2}",
                "user_add {\"k\":3}", "setSuperProperties {\"k\":4}"), logs("ThinkingAnalytics"));
    }

    @Test
    public void analyticsSendsNothingWithoutAnAppId() throws Exception {
        // With an empty analytics app id, init still succeeds, but analytics logs nothing, not
        // even for a direct track.
        startGame(new Intent(), params("TA_APP_ID", ""));
        init();
        JYSDK.getInstance().submitTAUserInfo(0, "e0", new JSONObject());
        assertEquals(List.of("result 1 init success"), game);
        assertTrue(logs("ThinkingAnalytics").isEmpty());
    }

    @Test
    public void lifecycleUnregistersOnDestroyAndFinishesARepeatCreate() throws Exception {
        init();
        // Without the flag, onDestroy unregisters: the later logout never reaches the game, and
        // the Activity stays open.
        U8SDK.getInstance().onCreate();
        U8SDK.getInstance().onDestroy();
        JYSDK.getInstance().logout();
        assertFalse(activity.isFinishing());
        assertEquals(List.of("result 1 init success"), game);

        // With FLAG_ACTIVITY_BROUGHT_TO_FRONT, onCreate finishes the Activity. After onDestroy,
        // logout still reaches the game, at index 2 after the two init results.
        startGame(new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT), params());
        init();
        U8SDK.getInstance().onCreate();
        U8SDK.getInstance().onDestroy();
        JYSDK.getInstance().logout();
        assertTrue(activity.isFinishing());
        assertEquals("logout", game.get(2));
    }

    @Test
    public void exitFinishesTheActivityAndKillsTheProcess() {
        init();
        // Exit both finishes the Activity and kills the current process, which Robolectric records
        // instead of carrying out.
        JYSDK.getInstance().exit();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void rewardVideoFailsBeforeAnAdIsReadyThenShowsIt() throws Exception {
        startAdServer();
        // JY_APP_AD_ID and JY_APP_AD_POS_ID give the app and position that the ad server is asked
        // for.
        startGame(new Intent(), params("JY_APP_AD_ID", "app1", "JY_APP_AD_POS_ID", "pos1"));
        init();
        RewardVideoAdListener listener = new RewardVideoAdListener() {
            @Override
            public void onRequestADSuccess() {
                game.add("ad success");
            }

            @Override
            public void onRequestADFail(int errorCode) {
                game.add("ad fail " + errorCode);
            }

            @Override
            public void onRewardVideoAdComplete() {
                game.add("ad complete");
            }

            @Override
            public void onRewardVideoAdClose() {
                game.add("ad close");
            }
        };
        // No ad is ready yet, so the game hears "ad fail 1000". The wait then runs until U8SDK
        // logs onReadyAd.
        JYSDK.getInstance().gameRewardVideoAd(activity, new RewardVideoAdInfo("v1"), listener);
        waitUntil(() -> logs("U8SDK").contains("=======onReadyAd========"));
        // With an ad ready, the same call reports success, complete and close, in that order.
        JYSDK.getInstance().gameRewardVideoAd(activity, new RewardVideoAdInfo("v1"), listener);
        assertEquals(List.of("result 1 init success", "ad fail 1000", "ad success", "ad complete", "ad close"), game);
    }

    @Test
    public void adSdkLoadsOverHttpAndReportsAFailedLoadWithItsCode() throws Exception {
        startAdServer();
        List<String> heard = new ArrayList<>();
        NGAVideoController[] ready = new NGAVideoController[1];
        NGAVideoListener listener = new NGAVideoListener() {
            @Override
            public void onRequestAd() {
                heard.add("request");
            }

            @Override
            public <T extends NGAdController> void onReadyAd(T ad) {
                // Fails the test if onReadyAd runs anywhere but the main thread.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                heard.add("ready");
                ready[0] = (NGAVideoController) ad;
            }

            @Override
            public void onShowAd() {
                heard.add("show");
            }

            @Override
            public void onClickAd() {
                heard.add("click");
            }

            @Override
            public void onCompletedAd() {
                heard.add("completed");
            }

            @Override
            public void onCloseAd() {
                heard.add("close");
            }

            @Override
            public void onErrorAd(int code, String errorMessage) {
                heard.add("error " + code);
            }
        };
        // The factory's shared instance. init calls success directly, so "inited" is heard before
        // any load.
        NGASDK sdk = NGASDKFactory.getNGASDK();
        sdk.init(activity, Map.of("appId", "app1"), new NGASDK.InitCallback() {
            @Override
            public void success() {
                heard.add("inited");
            }

            @Override
            public void fail(Throwable throwable) {
                heard.add("init failed");
            }
        });
        // Position pos1 yields an ad, delivered on the main looper.
        sdk.loadAd(video("pos1", listener));
        waitUntil(() -> heard.contains("ready"));
        // showAd calls show, completed and close at once on this thread, with no click.
        ready[0].showAd();
        // An empty position gets no ad back, so this load reports request and then error 40001.
        sdk.loadAd(video("", listener));
        // Eight entries in all: inited, then each load's request followed by ready or error, with
        // show, completed and close in between.
        waitUntil(() -> heard.size() == 8);
        assertEquals(List.of("inited", "request", "ready", "show", "completed", "close", "request", "error 40001"), heard);
    }

    /**
     * Ad properties for app1 at the given position, with the listener already set as loadAd
     * requires.
     */
    private NGAVideoProperties video(String positionId, NGAVideoListener listener) {
        NGAVideoProperties properties = new NGAVideoProperties(activity, "app1", positionId);
        properties.setListener(listener);
        return properties;
    }
}
