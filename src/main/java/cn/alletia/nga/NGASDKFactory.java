/*
 * Gives every caller one shared AdSDK, created when the class loads.
 */
package cn.alletia.nga;

import cn.alletia.nga.shell.request.AdSDK;

public class NGASDKFactory {
    private static final NGASDK sdk = new AdSDK();

    public static NGASDK getNGASDK() {
        return sdk;
    }
}
