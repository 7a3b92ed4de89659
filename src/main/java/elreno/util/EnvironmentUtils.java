/*
 * Each public method passes the environment number through resolve, which turns null into
 * development, and then switches to the matching value from ElrenoConfig or the branded string
 * resources. Every switch sends unknown numbers to its default branch, so a value such as 4 or 0
 * quietly selects production values rather than failing.
 */
package elreno.util;

import android.content.Context;

import elreno.ElrenoConfig;

/**
 * Picks the Fan360 values for the build's ENVIRONMENT: 1 is development, 2 QA (cert) and 3
 * production. Any other value gets production; null counts as development, like an absent field.
 */
public final class EnvironmentUtils {

    public static final int ENVIRONMENT_DEV = 1;
    public static final int ENVIRONMENT_QA = 2;
    public static final int ENVIRONMENT_PROD = 3;

    private EnvironmentUtils() {
    }

    /**
     * Development, QA and production each have their own core URL; for example, 2 gives the QA URL
     * and 7 the production one.
     */
    public static String getCoreUrlForType(Context context, Integer environmentType) {
        switch (resolve(environmentType)) {
            case ENVIRONMENT_DEV:
                return ElrenoConfig.fan360DevCoreUrl(context);
            case ENVIRONMENT_QA:
                return ElrenoConfig.fan360QACoreUrl(context);
            default:
                return ElrenoConfig.fan360ProdCoreUrl(context);
        }
    }

    /**
     * QA has no key of its own and uses the development one.
     */
    public static String getAuthHeaderForType(Integer environmentType) {
        switch (resolve(environmentType)) {
            case ENVIRONMENT_DEV:
            case ENVIRONMENT_QA:
                return ElrenoConfig.fan360DevAuthenticationHeader();
            default:
                return ElrenoConfig.fan360ProdAuthenticationHeader();
        }
    }

    /**
     * Reads the branded string resource whose name matches the environment, so null reads the
     * development name.
     */
    public static String getNHLWebStatsUrlForType(Context context, Integer environmentType) {
        switch (resolve(environmentType)) {
            case ENVIRONMENT_DEV:
                return ResourceUtil.getBrandedStringByName(context, "nhl_web_stats_dev_url");
            case ENVIRONMENT_QA:
                return ResourceUtil.getBrandedStringByName(context, "nhl_web_stats_qa_url");
            default:
                return ResourceUtil.getBrandedStringByName(context, "nhl_web_stats_prod_url");
        }
    }

    /**
     * The QA case reads the cert push app id, matching the QA name used in the class comment.
     */
    public static String firebasePushAppIdForType(Integer environmentType) {
        switch (resolve(environmentType)) {
            case ENVIRONMENT_DEV:
                return ElrenoConfig.firebasePushAppIdDev();
            case ENVIRONMENT_QA:
                return ElrenoConfig.firebasePushAppIdCert();
            default:
                return ElrenoConfig.firebasePushAppIdProd();
        }
    }

    /**
     * Null becomes ENVIRONMENT_DEV, which also avoids unboxing a null Integer. Any other value
     * passes through unchanged, unknown ones included, and the callers' default branches map those
     * to production.
     */
    private static int resolve(Integer environmentType) {
        return environmentType != null ? environmentType : ENVIRONMENT_DEV;
    }
}
