package elreno.module.media;

import android.os.Bundle;

import com.melrera.fan360.StoryContent;

/**
 * Loads the story whose id the link gives ({@code story?id=...}) and hands it on.
 */
public class StoryLoaderActivity extends BaseMediaLoaderActivity<StoryContent> {

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);
        setId(extras.getString("id"));
    }

    @Override
    Class<StoryContent> getType() {
        return StoryContent.class;
    }
}
