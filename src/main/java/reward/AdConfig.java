/*
 * Sets the ad SDK user id, applies one fixed set of reward banner settings to every app package,
 * and reports how long the coupang ad cooldown has left after a click. initialize guards each part
 * with its own static flag. The user id is set as soon as BuzzAdBenefit reports itself
 * initialized, even on a call after the settings were applied. The settings are applied only on
 * the first call.
 */
package reward;

import android.content.Context;
import android.content.SharedPreferences;

import com.buzzvil.buzzad.benefit.BuzzAdBenefit;
import com.buzzvil.buzzad.benefit.core.models.UserProfile;
import com.zensatia.ads.mediation.AdManager;
import com.zensatia.ads.mediation.AdManagerAdView;
import com.zensatia.ads.mediation.util.DeviceUtil;

import java.util.ArrayList;

import util.Session;

public class AdConfig
{
    private static final Session logger = Session.create("CPP/AdConfig");

    private static boolean configApplied = false;
    private static boolean profileSet = false;

    public static void initialize(Context context, ArrayList<String> packageNames)
    {
        // Checked before the configApplied return, so a call made after BuzzAdBenefit finishes
        // initializing can still set the id.
        if (!profileSet && BuzzAdBenefit.isInitialized())
        {
            String androidId = DeviceUtil.getAndroidId(context);
            String packageName = context.getPackageName();

            /*
             * 버즈빌 사용자 고유 식별자(User ID)를 AndroidID에 앱 패키지명을 붙인 값으로 설정합니다.
             * */
            String userId = androidId + "_" + packageName;
            // Starts from the current profile, so only the user id changes.
            BuzzAdBenefit.setUserProfile(new UserProfile.Builder(BuzzAdBenefit.getUserProfile()).userId(userId).build());
            profileSet = true;
        }

        if (configApplied)
        {
            return;
        }

        if (!packageNames.isEmpty())
        {
            AdManager.ConfigBuilder configBuilder = AdManager.newConfigBuilder();
            configBuilder.add("buzzvilr.app.test", "false")

                    // 1. 벤너 광고 문구 설정
                    .add("buzzvilr.banner.cta_bgcolor", "#fffff6d1")
                    .add("buzzvilr.banner.cta_txtcolor", "#ffff9c00")
                    .add("buzzvilr.banner.cta_reward_available", "응모권 받기")
                    .add("buzzvilr.banner.cta_reward_not_available", "받기완료")

                    // 2. Medium Rectangle 배너 문구 설정
                    .add("buzzvilr.banner_mrect.cta_bgcolor", "#fffff6d1")
                    .add("buzzvilr.banner_mrect.cta_txtcolor", "#ffff9c00")
                    .add("buzzvilr.banner_mrect.cta_reward_available", "응모권 받기")
                    .add("buzzvilr.banner_mrect.cta_reward_not_available", "받기완료");

            configBuilder.add("coupang.banner.cta_bgcolor", "#fffff6d1")
                    .add("coupang.banner.cta_txtcolor", "#ffff9c00")
                    .add("coupang.banner.cta_reward_available", "응모권 받기")
                    .add("coupang.banner.cta_reward_not_available", "받기완료")
                    .add("coupang.banner.rolling_interval", "5000")
                    .add("coupang.banner_mrect.cta_bgcolor", "#fffff6d1")
                    .add("coupang.banner_mrect.cta_txtcolor", "#ffff9c00")
                    .add("coupang.banner_mrect.cta_reward_available", "응모권 받기")
                    .add("coupang.banner_mrect.cta_reward_not_available", "받기완료")
                    .add("coupang.banner_mrect.rolling_interval", "5000");


            // Each package gets its own config object built from the same builder.
            for (String packageName : packageNames)
                AdManager.set(packageName, configBuilder.build());
        }

        // Set even when packageNames was empty, so a later call that brings names applies nothing.
        configApplied = true;
    }

    /**
     * True only for the property value "1"; a null or any other value counts as not a coupang ad.
     */
    public static boolean isCoupangAd(AdManagerAdView adView)
    {
        String isCoupang = adView.getProperty("coupang");
        return "1".equals(isCoupang);
    }

    /**
     * Returns the milliseconds left, never negative. Example: a click stored at 1,000,000 with a
     * duration of 30 gives 1,000,000 + 30,000 − now; at now = 1,020,000 that leaves 10,000. With
     * no stored click the start is 0, so the result is 0.
     */
    public static long getCoupangRemainingTime(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("VelsaVik", Context.MODE_PRIVATE);
        long coupangClickTime = sp.getLong("COUPANG_CLICK_TIME", 0);
        long nowMills = System.currentTimeMillis();
        // The duration is multiplied as seconds and needs RewardSdk.sdkApp, which only a completed
        // init sets.
        long waitDurationMills = RewardSdk.sdkApp.getCoupangAdDuration() * 1000L;
        long remainingTime = (coupangClickTime + waitDurationMills - nowMills);
        if (remainingTime < 0)
            remainingTime = 0;

        return remainingTime;
    }
}
