package cn.alletia.nga;

import android.content.Context;

import java.util.Map;

import cn.alletia.nga.properties.NGAVideoProperties;

/**
 * The ad SDK: init once with the app's properties, then load ads.
 */
public interface NGASDK {

    void init(Context context, Map<String, Object> properties, InitCallback callback);

    void loadAd(NGAVideoProperties properties);

    interface InitCallback {
        void success();

        void fail(Throwable throwable);
    }
}
