// Stand-in for the IronSource SDK (ad service): checks that the app asks for the permissions that ads need.
package com.ironsource.mediationsdk.integration;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class IntegrationHelper {

    public static void validateIntegration(Activity activity) {
        List<String> asked;
        try {
            asked = Arrays.asList(activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Only these two permissions are checked; IronSource's own helper also checks its
        // mediation adapters.
        for (String permission : new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}) {
            Log.i("IntegrationHelper", permission + (asked.contains(permission) ? " - VERIFIED" : " - MISSING"));
        }
    }
}
