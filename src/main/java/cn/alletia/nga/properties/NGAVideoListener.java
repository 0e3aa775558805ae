package cn.alletia.nga.properties;

/**
 * A video ad's life, called on the main thread: request, ready or error, then show, click,
 * completed and close.
 */
public interface NGAVideoListener {

    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T ad);

    void onShowAd();

    void onClickAd();

    void onCompletedAd();

    void onCloseAd();

    void onErrorAd(int code, String errorMessage);
}
