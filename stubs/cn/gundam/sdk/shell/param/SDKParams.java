/*
 * Stand-in for the channel SDK's call params, not the real one: a map of names to values.
 */
package cn.gundam.sdk.shell.param;

import java.util.TreeMap;

public class SDKParams extends TreeMap<String, Object> {
}
