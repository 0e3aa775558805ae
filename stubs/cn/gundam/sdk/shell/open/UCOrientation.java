/*
 * Stand-in for the channel SDK's screen orientation, not the real one.
 */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT,
    LANDSCAPE
}
