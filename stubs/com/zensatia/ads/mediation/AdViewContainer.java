package com.zensatia.ads.mediation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad mediation SDK's banner container (an ad service, not rebuilt here): the view
 * an AdManagerAdView shows its banner in.
 */
public class AdViewContainer extends FrameLayout {

    public AdViewContainer(Context context) {
        super(context);
    }

    public AdViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
