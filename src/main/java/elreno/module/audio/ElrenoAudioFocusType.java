package elreno.module.audio;

/**
 * What the audio focus is requested for. VIDEO asks for movie content attributes, RADIO for music.
 */
public enum ElrenoAudioFocusType {
    RADIO,
    VIDEO
}
