package elreno.util

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

object ElrenoAudioPreferences {
  private const val PREFS_NAME = "elreno_audio_prefs"
  /**
   * Keys are "audio" followed by the UUID string, so each id gets its own entry.
   */
  private const val AUDIO_KEY = "audio%s"

  private fun getPrefs(context: Context): SharedPreferences {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
  }

  private fun createAudioKey(id: String): String {
    return String.format(AUDIO_KEY, id)
  }

  /**
   * Clears all preferences
   */
  fun clear(context: Context) {
    getPrefs(context).edit().clear().apply()
  }

  /**
   * Adds or updates a duration for an audio file
   */
  fun addAudioDuration(context: Context, id: UUID, duration: Int) {
    getPrefs(context).edit().putInt(createAudioKey(id.toString()), duration).apply()
  }

  /**
   * Clears duration for a audio with an id set
   */
  fun clearAudioDuration(context: Context, id: UUID) {
    // Clearing stores 0 rather than removing the key. A missing key also reads back as 0, so the
    // two cases look the same to callers.
    addAudioDuration(context, id, 0)
  }

  /**
   * Retrieve duration for an audio
   */
  fun getAudioDuration(context: Context, id: UUID): Int {
    return getPrefs(context).getInt(createAudioKey(id.toString()), 0)
  }
}
