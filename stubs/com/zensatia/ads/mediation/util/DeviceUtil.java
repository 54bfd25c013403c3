package com.zensatia.ads.mediation.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the ad mediation SDK's device helper (an ad service, not rebuilt here).
 */
public class DeviceUtil {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
