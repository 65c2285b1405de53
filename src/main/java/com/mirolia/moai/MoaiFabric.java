/*
 * Starts Crashlytics, with native crash capture, for the activity, forwards custom keys to it, and
 * reports script crashes: crash logs its crash info and stack trace, then always throws a
 * LuaException carrying that stack.
 */
package com.mirolia.moai;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

public class MoaiFabric {
	
    public static void onCreate(Activity activity) {
        Fabric.with(activity, new Crashlytics(), new CrashlyticsNdk());
    }

    public static void setKey(String key, String value) {
        Crashlytics.setString(key, value);
    }
    
    public static void crash(String msg, String moaicrashInfo, String stackTrace) throws LuaException {
		Crashlytics.log(moaicrashInfo);
		Crashlytics.log(stackTrace);
        
		LuaException exception = new LuaException(msg);
		exception.setStack(stackTrace);
		
		throw exception;
    }
}
