// Stand-in for Crashlytics' NDK kit (crash reporting): a kit with no native crashes to catch here.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
