/*
 * Plain data holders for the config server's answer, read field by field by name. The top level
 * carries a status and an ad switch, and meta_values groups ad unit ids per network, the split
 * between the networks, counters, positions, update fields and the more-apps list. Each nested
 * type is a public static class with public fields and no logic, so any value the answer lacks
 * keeps the Java default: 0, or null for strings, objects and the list.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * The config server's answer. statuscode 1 or 2 carries meta_values; 3 means no service for this
 * app.
 */
public class ResponceData {
    public int statuscode;
    public int disabled_ad;
    public MetaValues meta_values;

    public static class MetaValues {
        public AdmobAdId admob_ad_id;
        public FbAdId fb_ad_id;
        public AdRatio ad_ratio;
        public int rate_us_count;
        public int progress_delay;
        public int rotate_data;
        public int show_progress;
        public int reload_ad_view;
        /**
         * These three positions are strings, while AppUtils reads direct_position and
         * rotate_position as int preferences.
         */
        public String interstitial_position;
        public String direct_position;
        public String rotate_position;
        public String show_ad_after_days;
        public int update_app;
        public String update_url;
        public int current_version_code;
        /**
         * Stays null when the answer has no list.
         */
        public ArrayList<AddData> addDatas;
    }

    public static class AdmobAdId {
        public String banner;
        public String interstitial;
    }

    public static class FbAdId {
        public String banner;
        public String interstitial;
        public String nativefb;
    }

    public static class AdRatio {
        /**
         * AppUtils.getRandomAd compares a preference of the same name with a draw from 0 to 99.
         */
        public int google_ad_ratio;
        public int facebook_ad_ratio;
    }
}
