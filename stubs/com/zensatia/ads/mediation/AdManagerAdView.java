package com.zensatia.ads.mediation;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad mediation SDK's banner view (an ad service, not rebuilt here). A slot id
 * that contains "coupang" gets Coupang ads, any other slot Buzzvil ones. On resume it requests and
 * loads a plain banner in its container, showing the call-to-action text and colours from the
 * slot's config; a click on the banner reports onAdClicked and then one reward.
 */
public class AdManagerAdView {

    public interface RewardListener {
        void onReward(AdType adType, String rewardSession);
    }

    public interface AdListenerV2 {
        void onAdRequested(String adList);

        void onAdLoaded(String unit);

        void onAdClicked(String unit);

        void onAdFailedToLoad(String unit, String errorMsg);
    }

    private final Context context;
    private final String slotId;
    private final AdViewContainer container;
    private final String network;
    private AdType adType = AdType.BANNER;
    private RewardListener rewardListener;
    private AdListenerV2 adListener;
    private TextView banner;
    private int rewards = 0;

    public AdManagerAdView(Context context, String slotId, AdViewContainer container) {
        this.context = context;
        this.slotId = slotId;
        this.container = container;
        this.network = slotId != null && slotId.contains("coupang") ? "coupang" : "buzzvilr";
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public void setRewardListener(RewardListener listener) {
        this.rewardListener = listener;
    }

    public void setAdListener(AdListenerV2 listener) {
        this.adListener = listener;
    }

    /**
     * "coupang" is "1" while a Coupang ad fills the slot, "0" otherwise.
     */
    public String getProperty(String key) {
        if ("coupang".equals(key)) {
            return "coupang".equals(network) ? "1" : "0";
        }
        return null;
    }

    public void onResume() {
        if (adListener != null) {
            adListener.onAdRequested(network);
        }
        if (banner == null) {
            banner = new TextView(context);
            banner.setGravity(Gravity.CENTER);
            banner.setPadding(24, 24, 24, 24);
            banner.setBackgroundColor(parseColor(config("cta_bgcolor"), Color.LTGRAY));
            banner.setTextColor(parseColor(config("cta_txtcolor"), Color.BLACK));
            banner.setOnClickListener(v -> onClick());
            container.addView(banner, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        banner.setText(network + " " + config("cta_reward_available"));
        if (adListener != null) {
            adListener.onAdLoaded(network);
        }
    }

    public void onPause() {
    }

    private void onClick() {
        if (adListener != null) {
            adListener.onAdClicked(network);
        }
        rewards++;
        if (rewardListener != null) {
            rewardListener.onReward(adType, slotId + "#" + rewards);
        }
    }

    private String config(String name) {
        String value = AdManager.get(slotId, network + ".banner." + name);
        return value != null ? value : "";
    }

    private static int parseColor(String value, int fallback) {
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
