// Stand-in for the maker's ad SDK (not served by any registry): the preload ("prestrain") switch.
package com.lordavia.base.ad;

public interface PrestrainProvider {
    boolean isPrestrain();
}
