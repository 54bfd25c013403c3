/*
 * Holds the SDK's app settings: a status code plus a key/value property list, read by getters that
 * fall back to defaults.
 */
package com.zensatia.rewardevent.control.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * SDK 앱 설정 정보
 */
public class SdkApp {

    public String code = "200";

    public String description = null;
    public String _id = null;
    public String name = null;
    public ArrayList<String> allowRegions = null;
    public ArrayList<Property> properties = null;

    private static final String KEY_EVENT_ENABLED = "EVENT_ENABLED";

    private static final String KEY_COUPANG_AD_DURATION = "COUPANG_AD_DURATION";

    public class Property {
        String key = null;
        String value = null;
    }

    /**
     * The first matching key wins; a null list or an empty key gives null.
     */
    private String getProperty(String key) {
        if (properties == null || TextUtils.isEmpty(key)) return null;

        for (Property p : properties) {
            if (key.equals(p.key)) return p.value;
        }

        return null;
    }

    public boolean isRegionAllowed() {
        // Only code "422" blocks the region; the default "200" allows it.
        return !"422".equals(code);
    }

    public boolean isEventEnabled() {
        return "1".equals(getProperty(KEY_EVENT_ENABLED));
    }

    public int getCoupangAdDuration() {
        if (properties == null) return 0;

        // A missing or unparsable value gives 0, e.g. "30" gives 30 and "abc" gives 0.
        String v = getProperty(KEY_COUPANG_AD_DURATION);
        if (v != null) {
            try {
                return Integer.parseInt(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * So a duration of "0" or a negative one turns the ad off.
     */
    public boolean isCoupangAdEnabled() {
        return getCoupangAdDuration() > 0;
    }
}
