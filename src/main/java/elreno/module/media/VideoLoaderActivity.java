package elreno.module.media;

import android.os.Bundle;

import com.melrera.fan360.VideoContent;

/**
 * Loads the video whose id the link gives ({@code video?id=...}) and hands it on.
 */
public class VideoLoaderActivity extends BaseMediaLoaderActivity<VideoContent> {

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);
        setId(extras.getString("id"));
    }

    @Override
    Class<VideoContent> getType() {
        return VideoContent.class;
    }
}
