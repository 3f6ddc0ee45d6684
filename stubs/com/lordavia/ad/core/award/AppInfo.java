// Stand-in for the maker's ad SDK (not served by any registry): the "another app" award of the lucky roller.
package com.lordavia.ad.core.award;

import android.content.Context;

/**
 * An app to promote: name and description as string resources, an icon resource and a store url.
 */
public class AppInfo {
    private final int nameRes;
    private final int descRes;
    private final int iconRes;
    private final String url;

    public AppInfo(int nameRes, int descRes, int iconRes, String url) {
        this.nameRes = nameRes;
        this.descRes = descRes;
        this.iconRes = iconRes;
        this.url = url;
    }

    public String getName(Context context) {
        return context.getString(nameRes);
    }

    public String getDesc(Context context) {
        return context.getString(descRes);
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getUrl() {
        return url;
    }
}
