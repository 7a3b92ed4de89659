package com.melrera.app;

/**
 * Build values of the host app, read by name through reflection (ElrenoConfig, ResourceConstants
 * .ConfigConstants). Keys and ids are placeholders; empty push ids leave push registration off.
 */
public final class BuildConfig {

    /**
     * 1 development, 2 QA, 3 production (see EnvironmentUtils).
     */
    public static final int ENVIRONMENT = 1;

    public static final String CLIENT_MNEMONIC = "COMETS";
    public static final String DEV_KEY = "dev-key-placeholder";
    public static final String PROD_KEY = "prod-key-placeholder";
    public static final String[] APP_SDKS = {};

    // Not final: tests give the values of a build for a multisport organisation.
    public static String IS_MULTISPORT = "false";
    public static final String GEOFENCE_REPORTING_ON = "false";

    public static final String DEEP_LINK_SCHEMA = "elreno";
    public static final String INTERNAL_DEEP_LINK_SCHEMA = "elreno-internal";

    public static final String[] FACEBOOK_PERMISSIONS = {"public_profile", "email"};
    public static final String GOOGLE_SERVER_CLIENT_ID = "google-server-client-id-placeholder";
    public static final String TWITTER_CONSUMER_KEY = "twitter-consumer-key-placeholder";
    public static final String TWITTER_CONSUMER_SECRET = "twitter-consumer-secret-placeholder";
    public static final String TWITTER_CALLBACK_URL = "elreno-internal://twitter-callback";

    // Not final: tests give the values of a build that has push on.
    public static String GCM_SENDER = "";
    public static String FIREBASE_PUSH_APP_ID_DEV = "";
    public static final String FIREBASE_PUSH_APP_ID_CERT = "";
    public static final String FIREBASE_PUSH_APP_ID_PRE = "";
    public static final String FIREBASE_PUSH_APP_ID_PROD = "";
    public static final String GOOGLE_MAP_API_KEY = "google-maps-key-placeholder";

    private BuildConfig() {
    }
}
