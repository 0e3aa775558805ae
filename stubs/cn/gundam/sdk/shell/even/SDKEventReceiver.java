/*
 * Stand-in for the channel SDK's event receiver, not the real one: subclasses mark the methods
 * that hear an event with @Subscribe.
 */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
