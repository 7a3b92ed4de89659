/*
 * Requests and releases audio focus for media playback, using the AudioFocusRequest API when
 * OS.hasOreoLevel26() is true and the older listener-based calls otherwise. On the newer path,
 * requestAudioFocus builds a request from the content type and stores it in audioFocusMap under
 * its listener. abandonAudioFocus must later be called with that same listener so it can look the
 * request up and release it.
 */
package elreno.module.audio;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import java.util.HashMap;
import java.util.Map;

import elreno.OS;

public final class AudioHelper {
    public static final float DUCK_VOLUME = 0.2f;
    public static final float FOCUS_VOLUME = 1.0f;
    /**
     * Shared static state keyed by listener. Requesting again with the same listener replaces the
     * stored request, so a later abandon releases only the most recent one.
     */
    private static Map<AudioManager.OnAudioFocusChangeListener, AudioFocusRequest> audioFocusMap = new HashMap<>();

    private AudioHelper() {
    }

    public static int requestAudioFocus(AudioManager audioManager, AudioManager.OnAudioFocusChangeListener listener, ElrenoAudioFocusType contentType) {
        if (OS.hasOreoLevel26()) {
            AudioFocusRequest audioFocusRequest = prepareAudioFocusRequest(listener, contentType);
            audioFocusMap.put(listener, audioFocusRequest); // So we can later abandon the exact same request object
            return audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            // On the older path the content type is not used and nothing is stored, because this
            // abandon call takes the listener itself.
            return audioManager.requestAudioFocus(listener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public static void abandonAudioFocus(AudioManager audioManager, AudioManager.OnAudioFocusChangeListener listener) {
        if (OS.hasOreoLevel26()) {
            // Removing the entry, rather than only reading it, means the map no longer holds the
            // request after release. A listener with no stored request is ignored.
            AudioFocusRequest focusRequest = audioFocusMap.remove(listener);
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        } else {
            audioManager.abandonAudioFocus(listener);
        }
    }

    private static AudioFocusRequest prepareAudioFocusRequest(AudioManager.OnAudioFocusChangeListener listener, ElrenoAudioFocusType contentType) {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(getAudioAttributes(contentType))
                .setAcceptsDelayedFocusGain(false)
                .setOnAudioFocusChangeListener(listener)
                .build();
    }

    private static AudioAttributes getAudioAttributes(ElrenoAudioFocusType contentType) {
        return new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(contentType == ElrenoAudioFocusType.VIDEO ? AudioAttributes.CONTENT_TYPE_MOVIE : AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
    }
}
