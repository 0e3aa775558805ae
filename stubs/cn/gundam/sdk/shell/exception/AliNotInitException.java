/*
 * Stand-in for the channel SDK's exception, not the real one: a call came before init.
 */
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
}
