// Stand-in for the maker's ad SDK (not served by any registry): the callback telling whether an ad was shown.
package com.lordavia.callbacks;

public interface ToggleListener {
    void onToggle(boolean showed);
}
