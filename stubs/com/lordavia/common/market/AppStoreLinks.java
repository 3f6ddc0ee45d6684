// Stand-in for the maker's common library (not served by any registry): links into the Google Play store.
package com.lordavia.common.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens Play store pages. A market:// link falls back to the web page when no app handles it.
 */
public class AppStoreLinks {
    private static final String PUBLISHER = "Lordavia";
    private static final String DETAILS_URL = "https://play.google.com/store/apps/details?id=";
    private static final String PREFS = "PRE_DEFAULT";
    private static final String KEY_IS_COMMENTED = "KEY_IS_COMMENTED";

    public static void rateApp(Context context) {
        openAppPage(context, context.getPackageName());
    }

    public static void openAppPage(Context context, String packageName) {
        open(context, "market://details?id=" + packageName, DETAILS_URL + packageName);
    }

    public static void showPromoCodes(Context context) {
        openAppStore(context, "https://play.google.com/redeem");
    }

    public static void showMoreApps(Context context) {
        open(context, "market://search?q=pub:" + PUBLISHER,
                "https://play.google.com/store/search?q=pub:" + PUBLISHER);
    }

    public static String getAppStoreUrl(Context context) {
        return DETAILS_URL + context.getPackageName();
    }

    public static void openAppStore(Context context, String url) {
        context.startActivity(viewIntent(context, url));
    }

    /**
     * Opens the rating page and remembers that the user went to comment.
     */
    public static void goComment(Context context) {
        rateApp(context);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_IS_COMMENTED, true).apply();
    }

    private static void open(Context context, String marketUrl, String webUrl) {
        Intent intent = viewIntent(context, marketUrl);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            intent.setData(Uri.parse(webUrl));
        }
        context.startActivity(intent);
    }

    private static Intent viewIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
