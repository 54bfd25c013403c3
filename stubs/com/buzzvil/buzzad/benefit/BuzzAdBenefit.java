package com.buzzvil.buzzad.benefit;

import com.buzzvil.buzzad.benefit.core.models.UserProfile;

/**
 * Stand-in for the Buzzvil ad SDK (an ad service, not rebuilt here). It counts as initialized and
 * keeps the profile it is given, so the user id set on it can be read back.
 */
public class BuzzAdBenefit {

    private static UserProfile userProfile = null;

    public static boolean isInitialized() {
        return true;
    }

    public static UserProfile getUserProfile() {
        return userProfile;
    }

    public static void setUserProfile(UserProfile profile) {
        userProfile = profile;
    }
}
