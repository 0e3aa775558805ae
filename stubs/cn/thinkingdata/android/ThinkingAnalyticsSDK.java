/*
 * Stand-in for the analytics SDK, not the real one: it sends nothing, and logs each call it gets
 * under the tag "ThinkingAnalytics" as "<call> <argument>", tracked events with the super
 * properties merged in. Its NTP calibration contacts nothing.
 */
package cn.thinkingdata.android;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalytics";

    public enum AutoTrackEventType {
        APP_INSTALL,
        APP_START,
        APP_END,
        APP_VIEW_SCREEN,
        APP_CLICK,
        APP_CRASH
    }

    private final JSONObject superProperties = new JSONObject();

    private ThinkingAnalyticsSDK(TDConfig config) {
        log("sharedInstance", config.appId + " " + config.serverUrl);
    }

    /**
     * Each call builds a new instance with empty super properties, unlike the ThinkingData SDK,
     * which keeps one instance per app id. Here, super properties set on one instance are not seen
     * by another.
     */
    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        return new ThinkingAnalyticsSDK(config);
    }

    public static void calibrateTimeWithNtp(String... ntpServers) {
        log("calibrateTimeWithNtp", String.join(",", ntpServers));
    }

    public void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
        log("setSuperProperties", properties);
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypeList) {
        log("enableAutoTrack", eventTypeList);
    }

    public void login(String accountId) {
        log("login", accountId);
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject event = merge(new JSONObject(), superProperties);
        log("track", eventName + " " + merge(event, properties));
    }

    public void track(TDFirstEvent event) {
        track(event.eventName, event.properties);
    }

    public void user_set(JSONObject properties) {
        log("user_set", properties);
    }

    public void user_setOnce(JSONObject properties) {
        log("user_setOnce", properties);
    }

    public void user_add(JSONObject properties) {
        log("user_add", properties);
    }

    private static JSONObject merge(JSONObject into, JSONObject from) {
        try {
            for (Iterator<String> it = from.keys(); it.hasNext(); ) {
                String key = it.next();
                into.put(key, from.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return into;
    }

    private static void log(String call, Object argument) {
        Log.i(TAG, call + " " + argument);
    }
}
