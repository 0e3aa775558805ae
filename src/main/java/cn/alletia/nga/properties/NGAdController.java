package cn.alletia.nga.properties;

/**
 * A loaded ad, handed to the listener's onReadyAd.
 */
public interface NGAdController {
}
