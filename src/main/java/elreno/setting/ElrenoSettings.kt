/*
 * Wraps one private SharedPreferences file in typed getters and setters, one pair per app setting,
 * keyed by the constants in ElrenoSettingsKeys. Every call reopens the file through getSharedPrefs
 * and reads or writes a single key, so the object itself holds no state. Writes go through apply,
 * which updates memory at once and saves to disk in the background. Missing keys fall back to
 * per-method defaults, some taken from ElrenoConfig, and clear resets only a chosen subset of
 * keys.
 */
package elreno.setting

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import elreno.ElrenoConfig
import elreno.util.ElrenoAudioPreferences

object ElrenoSettings {

    private fun getSharedPrefs(context: Context): SharedPreferences {
        // Android returns the same SharedPreferences instance for a given name within a process,
        // so calling this on every access does not reload the file; MODE_PRIVATE keeps the file
        // private to this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    private fun getStringPref(context: Context, key: String, defValue: String = ""): String? {
        // Returns String? because SharedPreferences.getString is nullable; with the default "" the
        // getters below return "" for a key that was never written, not null.
        return getSharedPrefs(context).getString(key, defValue)
    }

    private fun getBooleanPref(context: Context, key: String, defValue: Boolean = false): Boolean {
        return getSharedPrefs(context).getBoolean(key, defValue)
    }

    private fun setStringPref(context: Context, key: String, value: String?) {
        // SharedPreferences treats a null value as a removal of the key, so the next read returns
        // that getter's default again; apply makes the value visible to reads at once but reports
        // no disk write failure.
        getSharedPrefs(context).edit().putString(key, value).apply()
    }

    private fun setBooleanPref(context: Context, key: String, value: Boolean) {
        getSharedPrefs(context).edit().putBoolean(key, value).apply()
    }

    private fun containsKey(context: Context, key: String): Boolean {
        // True only once a value has been written, even if that value is false.
        return getSharedPrefs(context).contains(key)
    }

    /**
     * Resets the fan session and a few prompts: fan id, auth token and flash mode become "" rather
     * than being removed, first launch goes back to true and the auto check-in prompt goes back to
     * false. Every other key keeps its stored value.
     */
    fun clear(context: Context) {
        // Audio preferences are cleared through their own helper first; each of the following
        // writes calls apply separately, so they are not one atomic edit.
        ElrenoAudioPreferences.clear(context)
        setActiveFanId(context, "")
        setActiveFanAuthToken(context, "")
        setApplicationFirstLaunch(context, true)
        setFlashMode(context, "")
        setAutoCheckInDismissedPrompt(context, false)
    }

    // -----------------------------------------------
    /// Fan360 API
    // -----------------------------------------------

    fun getFan360ContentURL(context: Context): String? {
        // The ElrenoConfig value is used only while no override is stored. Once set, the stored
        // URL wins until the key is removed, and clear leaves it in place.
        return getStringPref(context, KEY_FAN360_CONTENT_HOST_URL, ElrenoConfig.fan360ContentUrl(context))
    }

    fun setFan360ContentURL(context: Context, value: String) {
        setStringPref(context, KEY_FAN360_CONTENT_HOST_URL, value)
    }

    fun getFan360CoreURL(context: Context): String? {
        return getStringPref(context, KEY_FAN360_HOST_URL, ElrenoConfig.fan360CoreUrl(context))
    }

    fun setFan360CoreURL(context: Context, value: String) {
        setStringPref(context, KEY_FAN360_HOST_URL, value)
    }

    fun getFan360CoreAuthHeader(context: Context): String? {
        // Uses the same fallback rule as the URLs: the ElrenoConfig header is read only while no
        // header is stored under this key.
        return getStringPref(context, KEY_FAN360_AUTH_HEADER, ElrenoConfig.fan360CoreAuthenticationHeader())
    }

    fun setFan360CoreAuthHeader(context: Context, value: String) {
        setStringPref(context, KEY_FAN360_AUTH_HEADER, value)
    }

    fun getFan360ApiVersionHeader(context: Context): String? {
        return getStringPref(context, KEY_FAN360_API_VERSION, ElrenoConfig.fan360ApiVersionHeader(context))
    }

    fun setFan360ApiVersionHeader(context: Context, value: String) {
        setStringPref(context, KEY_FAN360_API_VERSION, value)
    }

    // -----------------------------------------------
    /// Fan
    // -----------------------------------------------

    fun getActiveFanId(context: Context): String? {
        // Returns "" when no fan id was ever stored and also after clear, so callers must test for
        // emptiness as well as null.
        return getStringPref(context, KEY_ACTIVE_FAN_ID)
    }

    fun setActiveFanId(context: Context, value: String) {
        setStringPref(context, KEY_ACTIVE_FAN_ID, value)
    }

    fun getActiveFanAuthToken(context: Context): String? {
        return getStringPref(context, KEY_ACTIVE_FAN_AUTH_TOKEN)
    }

    fun setActiveFanAuthToken(context: Context, value: String) {
        setStringPref(context, KEY_ACTIVE_FAN_AUTH_TOKEN, value)
    }

    // -----------------------------------------------
    // SVM, Media
    // -----------------------------------------------

    fun containsSVMIgnoreWifi(context: Context): Boolean {
        // getSVMIgnoreWifi returns false both when the key is unset and when false was saved, so
        // this check lets a caller apply its own default for the unset case; the two media
        // contains methods below work the same way.
        return containsKey(context, KEY_SVM_IGNORE_WIFI)
    }

    fun getSVMIgnoreWifi(context: Context): Boolean {
        return getBooleanPref(context, KEY_SVM_IGNORE_WIFI)
    }

    fun setSVMIgnoreWifi(context: Context, value: Boolean) {
        setBooleanPref(context, KEY_SVM_IGNORE_WIFI, value)
    }

    fun containsMediaIgnoreLocation(context: Context): Boolean {
        return containsKey(context, KEY_MEDIA_IGNORE_LOCATION)
    }

    fun getMediaIgnoreLocation(context: Context): Boolean {
        return getBooleanPref(context, KEY_MEDIA_IGNORE_LOCATION)
    }

    fun setMediaIgnoreLocation(context: Context, value: Boolean) {
        setBooleanPref(context, KEY_MEDIA_IGNORE_LOCATION, value)
    }

    fun containsMediaIgnoreBroadcastTime(context: Context): Boolean {
        return containsKey(context, KEY_MEDIA_IGNORE_BROADCAST)
    }

    fun getMediaIgnoreBroadcastTime(context: Context): Boolean {
        return getBooleanPref(context, KEY_MEDIA_IGNORE_BROADCAST)
    }

    fun setMediaIgnoreBroadcastTime(context: Context, value: Boolean) {
        setBooleanPref(context, KEY_MEDIA_IGNORE_BROADCAST, value)
    }

    // -----------------------------------------------
    // APP FIRST LAUNCH
    // -----------------------------------------------

    fun isApplicationFirstLaunch(context: Context): Boolean {
        // Defaults to true, so a fresh install counts as a first launch until false is written;
        // clear writes true back.
        return getBooleanPref(context, KEY_APP_FIRST_LAUNCH, true)
    }

    fun setApplicationFirstLaunch(context: Context, value: Boolean) {
        setBooleanPref(context, KEY_APP_FIRST_LAUNCH, value)
    }

    // -----------------------------------------------
    // Push
    // -----------------------------------------------

    fun getPushRegistrationId(context: Context): String? {
        return getStringPref(context, KEY_GCM_REGISTRATION_ID)
    }

    fun setPushRegistrationId(context: Context, value: String) {
        setStringPref(context, KEY_GCM_REGISTRATION_ID, value)
    }

    fun hasAnsweredPushSettings(context: Context): Boolean {
        return getBooleanPref(context, KEY_PUSH_SETTINGS_ANSWERED)
    }

    fun setAnsweredPushSettings(context: Context) {
        // Writes only true; no method in this object sets the flag back to false, and clear leaves
        // it alone.
        setBooleanPref(context, KEY_PUSH_SETTINGS_ANSWERED, true)
    }

    fun hasOptedOutPush(context: Context): Boolean {
        return getBooleanPref(context, KEY_PUSH_OPT_OUT)
    }

    fun setOptedOutPush(context: Context, value: Boolean) {
        setBooleanPref(context, KEY_PUSH_OPT_OUT, value)
    }

    fun updatePushRegistrationVersion(context: Context) {
        // Stores the version that ElrenoConfig reports at the moment of the call and overwrites
        // any earlier value.
        setStringPref(context, KEY_GCM_REGISTRATION_VERSION, ElrenoConfig.currentVersion(context))
    }

    // -----------------------------------------------
    // Org Selection
    // -----------------------------------------------

    fun getDefaultOrg(context: Context): String? {
        return getStringPref(context, KEY_DEFAULT_ORG)
    }

    fun hasDefaultOrg(context: Context): Boolean {
        val id = getDefaultOrg(context)
        // TextUtils.isEmpty counts both null and "" as empty, so this is false when the key is
        // missing, holds "", or was removed by setDefaultOrg(null).
        return !TextUtils.isEmpty(id)
    }

    fun setDefaultOrg(context: Context, value: String?) {
        // A null value removes the key rather than storing null, which makes hasDefaultOrg false
        // again.
        setStringPref(context, KEY_DEFAULT_ORG, value)
    }

    fun hasAcceptedTerms(context: Context): Boolean {
        return getBooleanPref(context, KEY_TERMS_ACCEPTED)
    }

    fun setHasAcceptedTerms(context: Context, value: Boolean) {
        setBooleanPref(context, KEY_TERMS_ACCEPTED, value)
    }

    fun getFlashMode(context: Context): String? {
        return getStringPref(context, KEY_FLASH_MODE)
    }

    fun setFlashMode(context: Context, value: String) {
        setStringPref(context, KEY_FLASH_MODE, value)
    }

    // -----------------------------------------------
    // Fan Cam
    // -----------------------------------------------

    fun isFirstTimeFanCamOverlay(context: Context): Boolean {
        // Defaults to true until false is written; clear does not reset it, and the same holds for
        // the instructions flag below.
        return getBooleanPref(context, KEY_FIRST_TIME_FANCAM_OVERLAY, true)
    }

    fun setFirstTimeFanCamOverlay(context: Context, value: Boolean) {
        setBooleanPref(context, KEY_FIRST_TIME_FANCAM_OVERLAY, value)
    }

    fun isFirstTimeFanCamInstructions(context: Context): Boolean {
        return getBooleanPref(context, KEY_FIRST_TIME_FANCAM_INSTRUCTIONS, true)
    }

    fun setFirstTimeFanCamInstruction(context: Context, value: Boolean) {
        setBooleanPref(context, KEY_FIRST_TIME_FANCAM_INSTRUCTIONS, value)
    }

    // -----------------------------------------------
    // Debug Settings
    // -----------------------------------------------

    /**
     * The stored debug value for forcing FanCam on.
     */
    fun getFancamForcedOn(context: Context): Boolean {
        return getBooleanPref(context, KEY_FANCAM_FORCE_ON)
    }

    fun setForceFancam(context: Context, value: Boolean) {
        setBooleanPref(context, KEY_FANCAM_FORCE_ON, value)
    }

    fun getShowDebugMessages(context: Context): Boolean {
        // This value can be null, and the null check below then keeps the default false.
        val environment = ElrenoConfig.retrieveAppBuildEnvironment()

        // The build environment only chooses the default: value 1 gives true, while null or any
        // other value gives false. For example, environment 2 with nothing stored returns false,
        // but once a value is stored, that value wins whatever the environment.
        return getBooleanPref(context, KEY_SHOW_DEBUG_MESSAGES, environment != null && environment == 1)
    }

    fun setShowDebugMessages(context: Context, value: Boolean) {
        setBooleanPref(context, KEY_SHOW_DEBUG_MESSAGES, value)
    }

    fun getUseHttpLogging(context: Context): Boolean {
        val environment = ElrenoConfig.retrieveAppBuildEnvironment()

        // Uses the same defaulting as getShowDebugMessages under a separate key, so the two flags
        // can be set independently.
        return getBooleanPref(context, KEY_USE_HTTP_LOGGING, environment != null && environment == 1)
    }

    fun setUseHttpLogging(context: Context, value: Boolean) {
        setBooleanPref(context, KEY_USE_HTTP_LOGGING, value)
    }

    // DEBUG
    fun getForceShowTapRefresh(context: Context): Boolean {
        return getBooleanPref(context, KEY_DEBUG_FORCE_TAP_REFRESH)
    }

    // DEBUG
    fun setForceShowTapRefresh(context: Context, value: Boolean) {
        setBooleanPref(context, KEY_DEBUG_FORCE_TAP_REFRESH, value)
    }

    // -----------------------------------------------
    // Light Up Alert warning prompt
    // -----------------------------------------------

    fun getLightUpActivityWarningPrompt(context: Context): Boolean {
        // Reads false until the key is written; clear does not touch it.
        return getBooleanPref(context, KEY_LIGHT_UP_WARNING)
    }

    fun setLightUpActivityWarningPrompt(context: Context, value: Boolean) {
        setBooleanPref(context, KEY_LIGHT_UP_WARNING, value)
    }

    // -----------------------------------------------
    // Auto Check In Alert Prompt
    // -----------------------------------------------

    fun getAutoCheckInDismissedPrompt(context: Context): Boolean {
        // Unset reads as false, and clear writes false explicitly, so both cases look the same to
        // callers.
        return getBooleanPref(context, KEY_AUTO_CHECK_IN)
    }

    fun setAutoCheckInDismissedPrompt(context: Context, value: Boolean) {
        setBooleanPref(context, KEY_AUTO_CHECK_IN, value)
    }

    // -----------------------------------------------
    // Autoplay On Mobile Setting
    // -----------------------------------------------

    fun getAutoPlayOnMobile(context: Context): Boolean {
        // Unset reads as false; no contains check exists for this key, so a stored false cannot be
        // told apart from a missing value.
        return getBooleanPref(context, KEY_AUTOPLAY_ON_MOBILE)
    }

    fun setAutoPlayOnMobile(context: Context, value: Boolean) {
        setBooleanPref(context, KEY_AUTOPLAY_ON_MOBILE, value)
    }
}
