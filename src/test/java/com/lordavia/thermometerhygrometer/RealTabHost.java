package com.lordavia.thermometerhygrometer;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric, whose default shadow adds tab indicators to the host instead of its
 * TabWidget (a device puts them in the TabWidget, where MainActivity styles them).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The tab spec's own code too, so that its indicator reaches TabHost.addTab. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
