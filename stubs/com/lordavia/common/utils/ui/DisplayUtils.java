// Stand-in for the maker's common library (not served by any registry): display unit conversion.
package com.lordavia.common.utils.ui;

import android.content.Context;

public class DisplayUtils {

    public static int dpToPx(Context c, float dp) {
        return Math.round(dp * c.getResources().getDisplayMetrics().density);
    }
}
