/*
 * Defines the SharedPreferences file name and every key string that ElrenoSettings reads and
 * writes; they are internal, so only this module can use them.
 */
package elreno.setting

/**
 * Reads look up the exact file name and key strings, so renaming either makes values already
 * stored on devices unreachable.
 */
internal const val PREFS_NAME = "phoria_settings"

internal const val KEY_FAN360_CONTENT_HOST_URL = "fan360_content_host_url"
internal const val KEY_FAN360_HOST_URL = "fan360_host_url"
internal const val KEY_FAN360_AUTH_HEADER = "fan360_auth_header"
internal const val KEY_FAN360_API_VERSION = "fan360_api_version"
internal const val KEY_ACTIVE_FAN_ID = "active_fan_id"
internal const val KEY_ACTIVE_FAN_AUTH_TOKEN = "active_fan_auth_token"
internal const val KEY_SVM_IGNORE_WIFI = "svm_ignore_wifi"
internal const val KEY_MEDIA_IGNORE_LOCATION = "media_ignore_location"
internal const val KEY_MEDIA_IGNORE_BROADCAST = "media_ignore_broadcast"
internal const val KEY_APP_FIRST_LAUNCH = "app_first_launch"
internal const val KEY_GCM_REGISTRATION_ID = "gcm_reg_id"
internal const val KEY_GCM_REGISTRATION_VERSION = "gcm_reg_version"
/**
 * The stored string differs from the constant's name; only the string value decides which entry is
 * read.
 */
internal const val KEY_PUSH_SETTINGS_ANSWERED = "push_value_set"
internal const val KEY_PUSH_OPT_OUT = "push_opt_out"
internal const val KEY_DEFAULT_ORG = "default_org"
internal const val KEY_TERMS_ACCEPTED = "terms_accepted"
internal const val KEY_FLASH_MODE = "flash_mode"
internal const val KEY_FIRST_TIME_FANCAM_OVERLAY = "fancam_first_time_overlay"
internal const val KEY_FIRST_TIME_FANCAM_INSTRUCTIONS = "fancam_first_time_instructions"
internal const val KEY_FANCAM_FORCE_ON = "fancam_force_on"
internal const val KEY_SHOW_DEBUG_MESSAGES = "show_debug_messages"
internal const val KEY_USE_HTTP_LOGGING = "use_http_logging"
internal const val KEY_DEBUG_FORCE_TAP_REFRESH = "debug_force_tap_refresh"
internal const val KEY_LIGHT_UP_WARNING = "light_up_warning"
internal const val KEY_AUTO_CHECK_IN = "auto_check_in"
internal const val KEY_AUTOPLAY_ON_MOBILE = "auto_play_on_mobile"
