package elreno.service;

import android.text.TextUtils;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Map;

import elreno.java8.ElrenoCollectors;

/**
 * Helper class to generate Cache-Control directives for use in Headers or the Retrofit Cache Adapter
 */
public class CacheControl {

    /**
     * Used with Retrofit to force a Request to the network
     */
    public static final String FORCE_REFRESH = CacheControl.buildDirective(CacheControl.Directive.MAX_AGE, 0);

    /**
     * Used with Retrofit to load the value from the cache even if it is stale while revalidating
     */
    public static final String DEFAULT_STALE_REVALIDATE = CacheControl.buildDirective(CacheControl.Directive.STALE_WHILE_REVALIDATE, CacheTimes.CACHE_TIME_DAY);

    /**
     * The CacheControl Directive that will be used for all Requests if no other directive is specified
     */
    public static final String DEFAULT = DEFAULT_STALE_REVALIDATE;

    /**
     * The all of the Cache-Control directive options that helper methods are provided for
     */
    public static final class Directive {
        public static final String MAX_AGE = "max-age";
        public static final String STALE_IF_ERROR = "stale-if-error";
        public static final String ONLY_IF_CACHED = "only-if-cached";
        public static final String STALE_WHILE_REVALIDATE = "stale-while-revalidate";
    }

    /**
     * The helper method times for CacheControl Directive value parameters
     */
    public static final class CacheTimes {
        /**
         * Seconds, as Cache-Control times are: 24 * 60 * 60 = 86400.
         */
        public static final int CACHE_TIME_DAY = 86400;
        /**
         * 7 * 86400 = 604800 seconds.
         */
        public static final int CACHE_TIME_WEEK = 604800;
    }

    /**
     * Split the Cache-Control header into a Map of directives and timings
     *
     * @param cacheControlHeader the header value to convert, eg, "max-age=900,no-cache"
     * @return a Map of K->V pairs of all the directives that can be found in the string, eg, Map("max-age"->"900","no-cache"->null) for the example CacheControl header
     */
    public static Map<String, String> parseCacheControl(String cacheControlHeader) {
        // Splits on commas and trims each directive, so "max-age=900, no-cache" yields the key
        // "no-cache". A null header throws. An empty header yields a single
        // ""->null entry.
        return Arrays.stream(cacheControlHeader.split(",")).map(String::trim).map(CacheControl::parseDirective).collect(ElrenoCollectors.entriesToMap());
    }

    /**
     * Transform a single Directive string into a Map Entry
     */
    private static Map.Entry<String, String> parseDirective(String directive) {
        // A directive without "=", or with an empty value such as "max-age=", yields one element
        // and so a null value. For "a=b=c" only "b" is kept.
        String[] split = directive.split("=");
        String key = split[0];
        String value = null;
        if (split.length > 1) {
            value = split[1];
        }

        // A null value marks a directive that takes no argument, such as "no-cache".
        return new AbstractMap.SimpleEntry<>(key, value);
    }

    /**
     * Build a Cache-Control compatible header String from multiple Directives
     *
     * @param directives the directives to include in the Cache-Control header
     * @return a String that can be used as the Cache-Control header
     */
    public static String buildCacheControl(String[] directives) {
        // No spaces are added, so {"max-age=0","only-if-cached"} gives "max-age=0,only-if-cached".
        // An empty array gives "".
        return TextUtils.join(",", directives);
    }

    /**
     * Format are CacheTime directive value as a directive
     */
    public static String buildDirective(String directive, int cacheTime) {
        // For example, (MAX_AGE, 0) gives "max-age=0", which is how FORCE_REFRESH is built.
        return directive + "=" + cacheTime;
    }

    /**
     * Add a Cache-Control directive to an existing cache control header
     *
     * @param header the current Cache-Control header, can be empty
     * @param cacheControlDirective the directive to add
     * @return the updated Cache-Control header
     */
    public static String appendDirectiveToCacheControl(String header, String cacheControlDirective) {
        // A null or empty header returns the directive alone, so the result never starts with a
        // comma.
        return TextUtils.isEmpty(header) ? cacheControlDirective : header + "," + cacheControlDirective;
    }

}
