package elreno.module.video;

/**
 * Told the video's width over height once the player knows the video size.
 */
public interface VideoMeasuredCallback {
    void onVideoMeasured(float widthOverHeight);
}
