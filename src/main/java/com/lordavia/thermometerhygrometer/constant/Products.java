/*
 * Lists the products this app can sell as an enum, each pairing a feature id with a preference key
 * and a display name read from app resources.
 */
package com.lordavia.thermometerhygrometer.constant;

import com.lordavia.thermometerhygrometer.MyApplication;
import com.nover.thermometer.R;

public class Products {
    /**
     * 本APP含有的商品
     */
    public enum Product {
        /**
         * The display name is read once, when the enum class first loads, so
         * MyApplication.getAppContext() must already be non-null then, and the text keeps that
         * moment's language.
         */
        REMOVE_AD("function_application_remove_ad", "KEY_IS_BUY_REMOVE_AD", MyApplication.getAppContext().getResources().getString(R.string.remove_ad_forever)),;

        private String featureId;
        private String prefKey;
        private String displayName;

        Product(String featureId, String prefKey, String displayName) {
            this.featureId = featureId;
            this.prefKey = prefKey;
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getFeatureId() {
            return featureId;
        }

        public String getPrefKey() {
            return prefKey;
        }
    }
}
