// Stand-in for the maker's ad SDK (not served by any registry): the ad platform choices.
package com.lordavia.adcore.service;

public class AdPlatform {
    public enum Type { Default, Facebook }
}
