/*
 * Resolves library configuration from two sources: resources looked up by name through
 * ResourceUtil, and static fields of the host app's BuildConfig class read by reflection. Each
 * build value is read again on every call, with no caching. Required readers turn any lookup
 * failure into a RuntimeException, optional readers return null, and the boolean and environment
 * readers fall back to false and 1. The environment integer is handed to EnvironmentUtils to
 * choose the core URL, auth header, stats URL and legacy push id. Color and app-name lookups use a
 * fixed fallback when the id is 0 or the context is null.
 */
package elreno;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.melrera.elreno.core.R;

import elreno.ResourceConstants.ConfigConstants;
import elreno.util.EnvironmentUtils;
import elreno.util.LocalizedStringUtil;
import elreno.util.ResourceUtil;

public final class ElrenoConfig {
    /**
     * Read directly rather than through ConfigConstants, so the environment field has no enum
     * entry.
     */
    private static final String ENVIRONMENT_KEY = "ENVIRONMENT";

    private ElrenoConfig() {
    }

    /**
     * These three ignore the build environment and always return their own environment's URL,
     * unlike fan360CoreUrl.
     */
    public static String fan360DevCoreUrl(Context context) {
        return ResourceUtil.getBrandedStringByName(context, "fan360_dev02_core_url");
    }

    public static String fan360QACoreUrl(Context context) {
        return ResourceUtil.getBrandedStringByName(context, "fan360_qa_core_url");
    }

    public static String fan360ProdCoreUrl(Context context) {
        return ResourceUtil.getBrandedStringByName(context, "fan360_prod_core_url");
    }

    /**
     * A missing field or a non-String value throws RuntimeException, while a field that exists but
     * holds null returns null.
     */
    public static String fan360ProdAuthenticationHeader() {
        return retrieveRequiredAppBuildString(ConfigConstants.PROD_KEY);
    }

    public static String fan360DevAuthenticationHeader() {
        return retrieveRequiredAppBuildString(ConfigConstants.DEV_KEY);
    }

    /**
     * The environment is fetched on every call, so a host without an ENVIRONMENT field resolves
     * with type 1.
     */
    public static String fan360CoreUrl(Context context) {
        return EnvironmentUtils.getCoreUrlForType(context, retrieveAppBuildEnvironment());
    }

    public static String fan360CoreAuthenticationHeader() {
        return EnvironmentUtils.getAuthHeaderForType(retrieveAppBuildEnvironment());
    }

    /**
     * Appends "api/" with no separator, so the core URL must already end in "/": "base/" gives
     * "base/api/".
     */
    public static String fan360ContentUrl(Context context) {
        return fan360CoreUrl(context) + "api/";
    }

    public static String fan360NHLWebStatsUrl(Context context) {
        return EnvironmentUtils.getNHLWebStatsUrlForType(context, retrieveAppBuildEnvironment());
    }

    public static String organizationMnemonic() {
        return retrieveRequiredAppBuildString(ConfigConstants.CLIENT_MNEMONIC);
    }

    /**
     * A missing field, a non-String value and a null value all give false instead of throwing.
     */
    public static boolean hasMultisport() {
        return retrieveAppBuildBoolean(ConfigConstants.IS_MULTISPORT);
    }

    /**
     * This uses the required reader, so unlike hasMultisport a missing field throws.
     * Boolean.valueOf is true only for "true" in any letter case.
     */
    public static boolean hasGeofenceReporting() {
        return Boolean.valueOf(retrieveRequiredAppBuildString(ConfigConstants.GEOFENCE_REPORTING_ON));
    }

    /**
     * A missing GCM_SENDER field yields null, which TextUtils.isEmpty counts as empty, so this
     * returns false.
     */
    public static boolean hasPush() {
        return !TextUtils.isEmpty(gcmSenderId());
    }

    /**
     * Flag 0 asks for no extra package details, and the checked lookup failure is rethrown
     * unchecked.
     */
    public static String currentVersion(Context context) {
        Context applicationContext = context.getApplicationContext();
        try {
            return applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getBaseDeepLinkScheme() {
        return retrieveRequiredAppBuildString(ConfigConstants.DEEP_LINK_SCHEMA);
    }

    public static String getAuthenticatedDeepLinkScheme() {
        return retrieveRequiredAppBuildString(ConfigConstants.INTERNAL_DEEP_LINK_SCHEMA);
    }

    public static String fan360ApiVersionHeader(Context context) {
        return LocalizedStringUtil.getStringResource(context, R.string.elreno_api_version);
    }

    /**
     * Joins with commas and no spaces: {"a","b"} gives "a,b", and a null or empty array gives "".
     * A missing APP_SDKS field throws from appSdks. Because the comma depends on joined being
     * non-empty, an empty first element adds none: {"", "b"} gives "b".
     */
    public static String getIncludedSDKs() {
        String[] sdks = appSdks();
        String joined = "";
        if (sdks != null) {
            for (String sdk : sdks) {
                StringBuilder sb = new StringBuilder();
                sb.append(joined);
                sb.append(joined.length() > 0 ? "," : "");
                sb.append(sdk);
                joined = sb.toString();
            }
        }
        return joined;
    }

    public static String twitterConsumerKey() {
        return retrieveRequiredAppBuildString(ConfigConstants.TWITTER_CONSUMER_KEY);
    }

    public static String twitterConsumerSecret() {
        return retrieveRequiredAppBuildString(ConfigConstants.TWITTER_CONSUMER_SECRET);
    }

    public static String twitterCallbackUrl() {
        return retrieveRequiredAppBuildString(ConfigConstants.TWITTER_CALLBACK_URL);
    }

    public static String googleServerClientId() {
        return retrieveRequiredAppBuildString(ConfigConstants.GOOGLE_SERVER_CLIENT_ID);
    }

    /**
     * The id comes from the current build environment, so the result can differ between
     * environments of the same app.
     */
    public static boolean hasLegacyPush() {
        return !TextUtils.isEmpty(firebasePushAppId());
    }

    @Deprecated
    public static String firebasePushAppId() {
        return EnvironmentUtils.firebasePushAppIdForType(retrieveAppBuildEnvironment());
    }

    /**
     * These per-environment readers return null when their field is missing or not a String.
     */
    public static String firebasePushAppIdDev() {
        return retrieveOptionalAppBuildString(ConfigConstants.FIREBASE_PUSH_APP_ID_DEV);
    }

    public static String firebasePushAppIdCert() {
        return retrieveOptionalAppBuildString(ConfigConstants.FIREBASE_PUSH_APP_ID_CERT);
    }

    public static String firebasePushAppIdProd() {
        return retrieveOptionalAppBuildString(ConfigConstants.FIREBASE_PUSH_APP_ID_PROD);
    }

    @Deprecated
    public static String googleApiKey() {
        return retrieveOptionalAppBuildString(ConfigConstants.GOOGLE_MAP_API_KEY);
    }

    @Deprecated
    public static String gcmSenderId() {
        return retrieveOptionalAppBuildString(ConfigConstants.GCM_SENDER);
    }

    public static String[] facebookPermissions() {
        return retrieveAppBuildArray(ConfigConstants.FACEBOOK_PERMISSIONS);
    }

    public static String[] appSdks() {
        return retrieveAppBuildArray(ConfigConstants.APP_SDKS);
    }

    /**
     * The fallback color int is returned when the name does not resolve or the context is null.
     */
    public static int callToActionColor(Context context) {
        return getColorResourceWithError(context, "call_to_action_color", -65281);
    }

    public static int callToActionDark(Context context) {
        return getColorResourceWithError(context, "call_to_action_dark", -256);
    }

    public static int callToActionHighlight(Context context) {
        return getColorResourceWithError(context, "call_to_action_highlight", -16711681);
    }

    public static int callToActionFullHighlight(Context context) {
        return getColorResourceWithError(context, "call_to_action_full_highlight", -16711681);
    }

    private static int getColorResourceWithError(Context context, String name, int fallbackColor) {
        int resourceWithError = getResourceWithError(context, name, ResourceUtil.ResourceType.COLOR);
        // An id of 0 marks an unresolved name. The null check keeps context.getResources() from
        // being reached without a context.
        return (resourceWithError == 0 || context == null) ? fallbackColor : context.getResources().getColor(resourceWithError);
    }

    public static String appName(Context context) {
        int resourceWithError = getResourceWithError(context, "app_name", ResourceUtil.ResourceType.STRING);
        // Falls back to "elreno" when the name is unresolved or the context is null.
        return (resourceWithError == 0 || context == null) ? "elreno" : context.getResources().getString(resourceWithError);
    }

    /**
     * The drawable getters return the id from ResourceUtil unchanged, with no fallback or zero
     * check.
     */
    public static int startupLogo(Context context) {
        return getDrawableResourceWithError(context, "startup_logo");
    }

    public static int placeholderImage(Context context) {
        return getDrawableResourceWithError(context, "brand_placeholder_image");
    }

    public static int appIcon(Context context) {
        return getDrawableResourceWithError(context, "app_icon");
    }

    public static int actionBarBackground(Context context) {
        return getDrawableResourceWithError(context, "action_bar_background");
    }

    public static int connectBackground(Context context) {
        return getDrawableResourceWithError(context, "connect_background");
    }

    private static int getDrawableResourceWithError(Context context, String name) {
        return getResourceWithError(context, name, ResourceUtil.ResourceType.DRAWABLE);
    }

    private static int getResourceWithError(Context context, String name, ResourceUtil.ResourceType resourceType) {
        return ResourceUtil.getBrandedResourceIdByName(context, name, resourceType);
    }

    /**
     * A missing field or a value that is not a String[] is wrapped in RuntimeException.
     */
    private static String[] retrieveAppBuildArray(ConfigConstants configConstants) {
        try {
            return retrieveAppBuildConfigInternal(configConstants.toString(), String[].class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String retrieveRequiredAppBuildString(ConfigConstants configConstants) {
        try {
            return retrieveAppBuildConfigInternal(configConstants.toString(), String.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Any failure, including a missing field or a wrong type, gives false.
     */
    private static boolean retrieveAppBuildBoolean(ConfigConstants configConstants) {
        try {
            String value = retrieveAppBuildConfigInternal(configConstants.toString(), String.class);
            if (value != null) {
                return Boolean.valueOf(value);
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    // Reads a static field of the host app's BuildConfig by reflection.
    private static <T> T retrieveAppBuildConfigInternal(String fieldName, Class<T> type) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        // getField sees only public fields, and get(null) works because the fields are static.
        // type.cast throws ClassCastException on a wrong type, which callers catch as Exception. A
        // null value passes the cast unchanged.
        return type.cast(Class.forName("com.melrera.app.BuildConfig").getField(fieldName).get(null));
    }

    /**
     * Unlike the required reader, every failure here becomes null.
     */
    private static String retrieveOptionalAppBuildString(ConfigConstants configConstants) {
        try {
            return retrieveAppBuildConfigInternal(configConstants.toString(), String.class);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Falls back to 1 when the field is missing or not an Integer. A primitive int field is boxed
     * by Field.get, so the cast succeeds. A field that holds null returns null to the caller.
     */
    public static Integer retrieveAppBuildEnvironment() {
        try {
            return retrieveAppBuildConfigInternal(ENVIRONMENT_KEY, Integer.class);
        } catch (Exception unused) {
            return 1;
        }
    }
}
