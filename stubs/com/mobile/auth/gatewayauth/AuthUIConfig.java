// Stand-in for the one-click sign-in SDK's authorization page style; kept as given, since no
// authorization page opens here.
package com.mobile.auth.gatewayauth;

import java.util.HashMap;
import java.util.Map;

public class AuthUIConfig {
    private final Map<String, Object> values;

    private AuthUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<String, Object>();

        private Builder put(String key, Object... value) {
            values.put(key, value.length == 1 ? value[0] : value);
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) { return put("appPrivacyOne", name, url); }
        public Builder setAppPrivacyTwo(String name, String url) { return put("appPrivacyTwo", name, url); }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return put("appPrivacyColor", baseColor, linkColor); }
        public Builder setPrivacyState(boolean checked) { return put("privacyState", checked); }
        public Builder setCheckboxHidden(boolean hidden) { return put("checkboxHidden", hidden); }
        public Builder setSwitchAccHidden(boolean hidden) { return put("switchAccHidden", hidden); }
        public Builder setStatusBarColor(int color) { return put("statusBarColor", color); }
        public Builder setStatusBarHidden(boolean hidden) { return put("statusBarHidden", hidden); }
        public Builder setNavColor(int color) { return put("navColor", color); }
        public Builder setWebNavColor(int color) { return put("webNavColor", color); }
        public Builder setNavText(String text) { return put("navText", text); }
        public Builder setNavReturnImgHeight(int height) { return put("navReturnImgHeight", height); }
        public Builder setNavReturnImgWidth(int width) { return put("navReturnImgWidth", width); }
        public Builder setLightColor(boolean light) { return put("lightColor", light); }
        public Builder setLogBtnBackgroundPath(String path) { return put("logBtnBackgroundPath", path); }
        public Builder setAuthPageActIn(String in, String out) { return put("authPageActIn", in, out); }
        public Builder setAuthPageActOut(String in, String out) { return put("authPageActOut", in, out); }
        public Builder setVendorPrivacyPrefix(String prefix) { return put("vendorPrivacyPrefix", prefix); }
        public Builder setVendorPrivacySuffix(String suffix) { return put("vendorPrivacySuffix", suffix); }
        public Builder setCheckedImgPath(String path) { return put("checkedImgPath", path); }
        public Builder setUncheckedImgPath(String path) { return put("uncheckedImgPath", path); }
        public Builder setLogoImgPath(String path) { return put("logoImgPath", path); }
        public Builder setScreenOrientation(int orientation) { return put("screenOrientation", orientation); }

        /**
         * This stub keeps the collected settings but never reads them, whereas the SDK uses such a
         * config to style its authorization page.
         */
        public AuthUIConfig create() {
            return new AuthUIConfig(new HashMap<String, Object>(values));
        }
    }
}
