package com.u8.sdk.verify;

/**
 * The login that U8SDK keeps: the channel's session id stands for the user.
 */
public class UToken {
    private final String sdkUserID;

    public UToken(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }
}
