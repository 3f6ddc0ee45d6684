// Stand-in for the maker's common library (not served by any registry): the user's Cuebiq location data sharing consent.
package com.lordavia.common.consent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Consent is available when the app requests a location permission; the choice is kept in
 * SharedPreferences and defaults to off.
 */
public class CuebiqConsent {
    private static final String PREFS = "CUEBIQ_CONSENT";
    private static final String KEY_ENABLED = "KEY_CONSENT_ENABLED";

    public static boolean isAvailable(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) {
                return false;
            }
            for (String p : info.requestedPermissions) {
                if ("android.permission.ACCESS_FINE_LOCATION".equals(p)
                        || "android.permission.ACCESS_COARSE_LOCATION".equals(p)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false);
    }

    public static void enable(Context context) {
        setEnabled(context, true);
    }

    public static void disable(Context context) {
        setEnabled(context, false);
    }

    private static void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }
}
