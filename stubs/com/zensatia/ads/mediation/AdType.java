package com.zensatia.ads.mediation;

/**
 * Stand-in for the ad mediation SDK's ad types (an ad service, not rebuilt here).
 */
public enum AdType {
    BANNER
}
