package com.buzzvil.buzzad.benefit.core.models;

/**
 * Stand-in for the Buzzvil ad SDK's user profile (an ad service, not rebuilt here): it holds the
 * user id only.
 */
public class UserProfile {

    private final String userId;

    private UserProfile(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public static class Builder {
        private String userId;

        public Builder(UserProfile base) {
            if (base != null) {
                userId = base.userId;
            }
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public UserProfile build() {
            return new UserProfile(userId);
        }
    }
}
