// Stand-in for the maker's ad SDK (not served by any registry): the common supertype of interstitial services.
package com.lordavia.adcore.service;

/**
 * Marker type the factory hands out; callers cast to the concrete interstitial contract.
 */
public interface InterstitialService {
}
