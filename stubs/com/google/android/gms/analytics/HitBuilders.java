package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders (no analytics service here): each builder makes the
 * parameter map of one hit.
 */
public class HitBuilders {
    private static final String[][] CAMPAIGN_PARAMS = {{"utm_source", "&cs"}, {"utm_medium", "&cm"},
            {"utm_campaign", "&cn"}, {"utm_term", "&ck"}, {"utm_content", "&cc"}};

    @SuppressWarnings("unchecked")
    public static class HitBuilder<T extends HitBuilder<T>> {
        protected final Map<String, String> params = new HashMap<String, String>();

        HitBuilder(String hitType) {
            params.put("&t", hitType);
        }

        public T setCustomDimension(int index, String dimension) {
            params.put("&cd" + index, dimension);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }

        /** Takes the utm_ parameters of a URL or of a bare referrer query. */
        public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
            String query = url.substring(url.indexOf('?') + 1);
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                for (String[] param : CAMPAIGN_PARAMS) {
                    if (eq > 0 && param[0].equals(pair.substring(0, eq))) {
                        params.put(param[1], Uri.decode(pair.substring(eq + 1)));
                    }
                }
            }
            return this;
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }
    }
}
