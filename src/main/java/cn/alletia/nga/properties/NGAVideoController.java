package cn.alletia.nga.properties;

/**
 * A ready reward video: showAd plays it once.
 */
public interface NGAVideoController extends NGAdController {

    void showAd();
}
