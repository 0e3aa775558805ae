/*
 * Keeps, in one lazily created instance, the game's Activity, params and listener from init, plus
 * the current login token. Channel answers come in through onResult, onLoginResult and onLogout
 * and go on to the listener; login and logout update the token first. Lifecycle calls reach the
 * one registered ActivityCallbackAdapter, if there is one. init must run before getCurrChannel or
 * getSDKParams return anything useful.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;

import com.u8.sdk.verify.UToken;

/**
 * The framework the game talks to: it keeps the game's Activity, its params and listener, hands
 * the channel's answers on to the game and forwards the Activity's lifecycle to the channel.
 */
public class U8SDK {
    /**
     * Created on the first getInstance call. JYSDKTest sets it back to null by reflection to start
     * a fresh game.
     */
    private static U8SDK instance;

    private Activity context;
    private SDKParams sdkParams;
    private IU8SDKListener listener;
    private ActivityCallbackAdapter activityCallback;
    /**
     * Replaced on each login and cleared on logout; null before any login.
     */
    private UToken tokenData;

    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    public void init(Activity context, SDKParams sdkParams, IU8SDKListener listener) {
        this.context = context;
        this.sdkParams = sdkParams;
        this.listener = listener;
    }

    /**
     * No other plug-in SDK is bundled with this channel, so there is nothing to start.
     */
    public void initOtherSDK(Activity context) {
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    /**
     * Parses U8_CHANNEL through SDKParams.getInt: "8" gives 8, and a missing or non-numeric value
     * gives 0.
     */
    public int getCurrChannel() {
        return sdkParams.getInt("U8_CHANNEL");
    }

    public UToken getUToken() {
        return tokenData;
    }

    /**
     * Null whenever no one is logged in, so callers can use it as a login check.
     */
    public String getSDKUserID() {
        return tokenData == null ? null : tokenData.getSdkUserID();
    }

    /**
     * With no listener, the result is dropped.
     */
    public void onResult(int code, String msg) {
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    /**
     * The token is stored before the listener runs, so the listener can already read getSDKUserID.
     */
    public void onLoginResult(String sid) {
        tokenData = new UToken(sid);
        if (listener != null) {
            listener.onLoginResult(sid);
        }
    }

    /**
     * The token is cleared before the listener hears of it, so getUToken is null inside onLogout.
     */
    public void onLogout() {
        tokenData = null;
        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * Only one adapter is kept: a later call replaces it, and null stops the forwarding.
     */
    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    /**
     * Each lifecycle method below forwards only when an adapter is set and otherwise does nothing.
     */
    public void onCreate() {
        if (activityCallback != null) {
            activityCallback.onCreate();
        }
    }

    public void onStart() {
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
