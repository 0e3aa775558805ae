/*
 * Writes formatted debug lines, and errors with their stack traces, to the Android log under one
 * fixed tag.
 */
package cn.alletia.nga.shell.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "NGASDK";

    public static void logMessage(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
