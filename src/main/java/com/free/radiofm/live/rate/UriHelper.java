/*
 * Builds store links from a package name and checks whether a given package is installed.
 */
package com.free.radiofm.live.rate;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import java.util.List;

final class UriHelper {
    private static final String GOOGLE_PLAY = "market://details?id=";

    private UriHelper() {
    }

    /**
     * Returns null for a null name; otherwise the market prefix followed by the name.
     */
    static Uri getGooglePlay(String packageName) {
        if (packageName == null) {
            return null;
        }
        return Uri.parse(GOOGLE_PLAY + packageName);
    }

    static boolean isPackageExists(Context context, String targetPackage) {
        // Scans every installed application and compares package names exactly, so the cost grows
        // with the number of installed apps.
        List<ApplicationInfo> packageInfo = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo applicationInfo : packageInfo) {
            if (applicationInfo.packageName.equals(targetPackage)) {
                return true;
            }
        }

        return false;
    }
}
