package elreno.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;

public final class LocalizedStringUtil {
    /**
     * Language tag the server always fills, used when the device locale has no entry.
     */
    private static final String DEFAULT_LANGUAGE_TAG = "en-US";

    private LocalizedStringUtil() {}

    /**
     * Picks the entry for the device locale from a map keyed by language tag ("en-US"). Tries the
     * exact tag, then any tag of the same language, then "en-US", then the first non-empty value.
     * Returns null for a null or empty map, or when no entry has text.
     */
    public static String getString(Context context, Map<String, String> localizedValues) {
        if (localizedValues == null || localizedValues.isEmpty()) {
            return null;
        }

        final Locale locale = getLocale(context);
        String languageMatch = null;
        String defaultMatch = null;
        String firstMatch = null;
        for (Map.Entry<String, String> entry : localizedValues.entrySet()) {
            final String value = entry.getValue();
            if (entry.getKey() == null || TextUtils.isEmpty(value)) {
                continue;
            }
            // Keys may use "_" or "-" between language and country.
            final String tag = entry.getKey().replace('_', '-');
            if (tag.equalsIgnoreCase(locale.toLanguageTag())) {
                return value;
            }
            final String language = tag.contains("-") ? tag.substring(0, tag.indexOf('-')) : tag;
            if (languageMatch == null && language.equalsIgnoreCase(locale.getLanguage())) {
                languageMatch = value;
            }
            if (defaultMatch == null && tag.equalsIgnoreCase(DEFAULT_LANGUAGE_TAG)) {
                defaultMatch = value;
            }
            if (firstMatch == null) {
                firstMatch = value;
            }
        }

        if (languageMatch != null) {
            return languageMatch;
        }
        return defaultMatch != null ? defaultMatch : firstMatch;
    }

    /**
     * A plain string is returned as is, except "@string/name" and "@provider/class" references,
     * which are resolved through ResourceUtil. Null stays null.
     */
    public static String getString(Context context, String value) {
        if (value == null) {
            return null;
        }
        return ResourceUtil.getStringByResName(context, value);
    }

    public static String getStringAllCaps(Context context, Map<String, String> localizedValues) {
        return toUpperCase(getString(context, localizedValues));
    }

    public static String getStringResource(Context context, int resId) {
        return context.getString(resId);
    }

    public static String getStringResourceAllCaps(Context context, int resId) {
        return toUpperCase(getStringResource(context, resId));
    }

    /**
     * Upper-cases with the device's default locale. Null stays null.
     */
    public static String toUpperCase(String value) {
        return value != null ? value.toUpperCase(Locale.getDefault()) : null;
    }

    private static Locale getLocale(Context context) {
        if (context != null && context.getResources().getConfiguration().getLocales().size() > 0) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return Locale.getDefault();
    }
}
