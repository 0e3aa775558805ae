package com.u8.sdk;

/**
 * What the game hears from U8SDK.
 */
public interface IU8SDKListener {

    void onResult(int code, String msg);

    void onLoginResult(String sid);

    void onLogout();
}
