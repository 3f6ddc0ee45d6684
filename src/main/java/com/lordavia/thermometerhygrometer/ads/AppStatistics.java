/*
 * Holds one lazily created instance with event, page and setup entry points, all with empty
 * bodies, so calling them has no effect.
 */
package com.lordavia.thermometerhygrometer.ads;

import android.app.Application;

public class AppStatistics {

    private static AppStatistics instance;

    private AppStatistics(){
    }

    public static final synchronized AppStatistics getInstance() {

        if(instance == null) {
            instance = new AppStatistics();
        }
        return instance;
    }

    public void trackEvent(String category, String event, String label) {
    }

    public void trackPage(String pageClassName) {
    }

    public final synchronized void init(Application application, String trackCode, String packageName, String versionName) {
    }

}
