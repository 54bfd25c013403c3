package com.zensatia.ads.mediation;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad mediation SDK's configuration (an ad service, not rebuilt here). It keeps
 * the key/value config set for each slot, which AdManagerAdView reads for its banner text.
 */
public class AdManager {

    private static final Map<String, Map<String, String>> configs = new HashMap<>();

    public static ConfigBuilder newConfigBuilder() {
        return new ConfigBuilder();
    }

    public static synchronized void set(String slotId, Map<String, String> config) {
        configs.put(slotId, config);
    }

    static synchronized String get(String slotId, String key) {
        Map<String, String> config = configs.get(slotId);
        return config != null ? config.get(key) : null;
    }

    public static class ConfigBuilder {
        private final Map<String, String> values = new HashMap<>();

        public ConfigBuilder add(String key, String value) {
            values.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(values);
        }
    }
}
