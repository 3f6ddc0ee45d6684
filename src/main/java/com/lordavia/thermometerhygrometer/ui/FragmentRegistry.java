/*
 * Static shared state: a page count of 4 and a map caching fragments by integer key.
 */
package com.lordavia.thermometerhygrometer.ui;

import android.support.v4.app.Fragment;

import java.util.HashMap;

/**
 * 页面数量及缓存的Fragment
 */
public class FragmentRegistry {
    public static int pageCount = 4;
    public static HashMap<Integer, Fragment> fragmentCache = new HashMap<>();
}
