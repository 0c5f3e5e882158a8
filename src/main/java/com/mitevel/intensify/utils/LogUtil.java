/*
 * Lazily creates one shared logger that forwards each entry to the Android log at the given
 * priority.
 */
package com.mitevel.intensify.utils;

import android.content.Context;
import android.util.Log;

/**
 * Writes the app's log entries to the Android log.
 */
public class LogUtil {
    private static LogUtil instance;

    public static synchronized LogUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LogUtil();
        }
        return instance;
    }

    public void add(int priority, String tag, String message, Throwable throwable) {
        // With a throwable, its stack trace follows the message on a new line.
        Log.println(priority, tag, throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable));
    }
}
