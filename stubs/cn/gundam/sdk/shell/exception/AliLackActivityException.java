/*
 * Stand-in for the channel SDK's exception, not the real one: a call came without an Activity.
 */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
}
