// Stand-in for Crashlytics (crash reporting), which can't be had here: it keeps keys and log lines, and once started
// writes its report of an uncaught exception, with them, to Android's log under the tag "Crashlytics".
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static Crashlytics instance;

    private final Map<String, String> keys = new LinkedHashMap<String, String>();
    private final List<String> lines = new ArrayList<String>();

    @Override
    protected void start(Context context) {
        instance = this;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e(TAG, "Crash report; keys " + keys + "; log " + lines, e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    public static void setString(String key, String value) {
        if (instance != null) {
            instance.keys.put(key, value);
            Log.i(TAG, key + " = " + value);
        }
    }

    public static void log(String message) {
        if (instance != null) {
            instance.lines.add(message);
            Log.i(TAG, message);
        }
    }
}
