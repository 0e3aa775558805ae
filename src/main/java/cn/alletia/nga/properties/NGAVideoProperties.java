/*
 * Carries the context, app id and position id for one ad load; AdSDK.loadAd puts the two ids,
 * URL-encoded, into the request URL.
 */
package cn.alletia.nga.properties;

import android.content.Context;

/**
 * Which video ad to load, for which app and position, and who hears of it.
 */
public class NGAVideoProperties {
    private final Context context;
    private final String appId;
    private final String positionId;
    /**
     * The only mutable field. Set it before loadAd, which reads it once and sends every callback
     * of that load to it.
     */
    private NGAVideoListener listener;

    public NGAVideoProperties(Context context, String appId, String positionId) {
        this.context = context;
        this.appId = appId;
        this.positionId = positionId;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getPositionId() {
        return positionId;
    }

    public NGAVideoListener getListener() {
        return listener;
    }

    public void setListener(NGAVideoListener listener) {
        this.listener = listener;
    }
}
