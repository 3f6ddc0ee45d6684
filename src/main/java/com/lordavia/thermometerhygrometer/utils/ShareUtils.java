/*
 * Starts Android share intents for text or media, aiming at a specific app when the target has
 * known package names. shareVideo and shareContent fill in the content type and payload.
 * dispatchShare builds an ACTION_SEND intent and looks among the activities that accept it for one
 * from the target's packages. When none is started, it falls back to the system chooser. The
 * static extraText is shared state read by buildShareText.
 */
package com.lordavia.thermometerhygrometer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.lordavia.base.ad.Logger;
import com.lordavia.common.market.AppStoreLinks;
import com.nover.thermometer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils
{

    /**
     * When non-null, buildShareText puts it after the app name as the first line of the text. It
     * stays set across calls until changed.
     */
    public static String extraText;

    /**
     * The five accepted targets all take the same path. Any other target, such as TWITTER, throws
     * RuntimeException.
     */
    public static void shareVideo(Context context, ShareTarget target, String videoPath) {
        switch (target) {
            case GOOGLE_PLUS:
                dispatchShare(context, target, ShareContentType.VIDEO, videoPath);
                break;
            case YOUTUBE:
                dispatchShare(context, target, ShareContentType.VIDEO, videoPath);
                break;
            case FACEBOOK:
                dispatchShare(context, target, ShareContentType.VIDEO, videoPath);
                break;
            case INSTAGRAM:
                dispatchShare(context, target, ShareContentType.VIDEO, videoPath);
                break;
            case OTHER:
                dispatchShare(context, target, ShareContentType.VIDEO, videoPath);
                break;
            default:
                throw new RuntimeException("not supprot type:" + target);
        }
    }

    public static void shareContent(Context context, ShareTarget target) {
        // The text is passed as dispatchShare's path argument, which the CONTENT branch puts into
        // EXTRA_TEXT.
        String shareText = buildShareText(context, true);
        dispatchShare(context, target, ShareContentType.CONTENT, shareText);
    }

    public static String buildShareText(Context context, boolean addDownloadLink) {
        // Example with extraText null and addDownloadLink true: "\n", then share_content formatted
        // with the app name, then "\n" and the store URL. With extraText null and addDownloadLink
        // false the result is empty.
        StringBuffer sb = new StringBuffer();
        if (extraText != null) {
            sb.append(context.getString(R.string.app_name)).append(extraText).append("\n");
        }

        if (addDownloadLink) {
            sb.append("\n").append(context.getString(R.string.share_content, context.getString(R.string.app_name)))
                    .append("\n").append(AppStoreLinks.getAppStoreUrl(context));
        }

        return sb.toString();

    }

    public enum ShareTarget
    {
        SMS, EMAIL, FACEBOOK, TWITTER, GOOGLE_PLUS, YOUTUBE, SharePlatform, INSTAGRAM, OTHER
    }

    public enum ShareContentType
    {
        APP, IMAGE, VIDEO, CONTENT
    }

    /**
     * For APP and CONTENT, path holds the text to share rather than a file path.
     */
    private static void dispatchShare(Context context, ShareTarget target, ShareContentType contentType, String path) {
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        switch (contentType) {
            case VIDEO:
                intent.setType("video/*");
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider
                            .getUriForFile(context, "com.lordavia.thermometerhygrometer2.minions.fileProvider", new File(path)));
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                }
                break;
            case IMAGE:
                intent.setType("image/*");
                if (Build.VERSION.SDK_INT >= 24) {
                    // setFlags replaces any flags set before it. Here it lets the receiving app
                    // read the content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(context, "com.lordavia.thermometerhygrometer2.minions.fileProvider", new File(path));
                    intent.setDataAndType(contentUri, "image/*");
                } else {
                    Uri u = Uri.fromFile(new File(path));
                    intent.setDataAndType(u, "image/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                break;
            case APP:
            case CONTENT:
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, path);
                break;
        }


        // Null for targets with no known packages, which sends them straight to the chooser below.
        List<String> packages = getTargetPackages(target);
        boolean gotoShareIntent = true;
        if (packages != null && packages.size() > 0) {
            try {
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

                // Candidates are tried in the order the package manager returns them, not the
                // order of the package list, and the first match wins.
                for (ResolveInfo info : resolveInfos) {
                    String resolvedName = info.activityInfo.packageName;
                    Logger.debug("resolvedName:" + resolvedName);

                    if (packages.contains(resolvedName)) {
                        // For googlePlusPackage, only an activity whose class name contains
                        // "GatewayActivity" is accepted. Any other match ends the search with
                        // nothing started, so the chooser opens instead.
                        if (packages.contains(googlePlusPackage) && !info.activityInfo.name.contains("GatewayActivity")) {
                            break;// 这个是个坑啊google+
                        }
                        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        context.startActivity(intent);
                        // Cleared only after startActivity returns. If it throws, the catch logs
                        // it and the chooser below still runs.
                        gotoShareIntent = false;
                        break;
                    }

                }

            } catch (Exception e) {
                Logger.error("ShareUtils", "shareToByPackageName", e);
            }

        }
        if (gotoShareIntent) {
            // OTHER goes to the chooser by design, so only named targets that were not started get
            // the not-supported toast.
            if (target != ShareTarget.OTHER)
                Toast.makeText(context, R.string.not_support_share_mode, Toast.LENGTH_LONG).show();
            context.startActivity(Intent.createChooser(intent, "Share to"));
        }
    }


    private static String youtubePackage = "com.google.android.youtube";
    private static String googlePlusPackage = "com.google.android.apps.plus";
    private static String facebookPackage = "com.facebook.katana";
    private static String instagramAltPackage = "com.instagram.androidfrewsvb";
    private static String instagramPackage = "com.instagram.android";


    /**
     * INSTAGRAM lists two packages. SMS, EMAIL, TWITTER, SharePlatform and OTHER get null.
     */
    private static List<String> getTargetPackages(ShareTarget target) {
        List<String> packages = null;
        switch (target) {
            case YOUTUBE:
                packages = new ArrayList<>();
                packages.add(youtubePackage);
                break;
            case GOOGLE_PLUS:
                packages = new ArrayList<>();
                packages.add(googlePlusPackage);
                break;
            case FACEBOOK:
                packages = new ArrayList<>();
                packages.add(facebookPackage);
                break;
            case INSTAGRAM:
                packages = new ArrayList<>();
                packages.add(instagramAltPackage);
                packages.add(instagramPackage);
                break;
        }

        return packages;
    }

}
