/*
 * Holds the string names of preference files and of the keys stored in them as public static
 * fields, so every reader and writer of a setting uses the same literal. Fields ending in PrefName
 * are passed as file names and fields ending in Key as entry keys by convention; changing any
 * value leaves data saved under the old string unread.
 */
package com.lordavia.thermometerhygrometer.constant;

/**
 * Describe:偏好设置
 */
public class PrefKeys {
    public static String remainNoCommentCountKey = "KEY_REMAIN_NO_COMMENT_COUNT";
    public static String defaultAudioDirectoryKey = "KEY_DEFAULT_AUDIOFILE_DIRECTORY";
    public static String lastQueryInventoryKey = "KEY_LAST_QUERY_INVENTORY";
    public static String showBuyProDialogRateKey = "KEY_SHOW_BUY_PRO_DIALG_RATE";
    public static String defaultPrefName = "PRE_DEFAULT";
    public static String isCommentedKey = "KEY_IS_COMMENTED";
    public static String isUsedKey = "KEY_IS_USED";
    public static String appSettingPrefName = "APP_SETTING";
    public static String appSettingTempPrefName = "APP_SETTING_IFTEMPF";
    public static String appSettingRefreshPrefName = "APP_SETTING_IF_REFRESH";
    public static String locationChangeKey = "KEY_LOCATION_CHANGE";
    public static String locationOwnKey = "KEY_LOCATION_OWN";
    public static String locationLatKey = "KEY_LOCATION_LAT";
    public static String locationLonKey = "KEY_LOCATION_LOG";
    public static String showPageSwitchAdKey = "KEY_SHOW_PAGE_SWITCH_AD";
}
