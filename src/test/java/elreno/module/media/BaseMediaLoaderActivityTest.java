package elreno.module.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melrera.fan360.StoryContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class BaseMediaLoaderActivityTest {

    /** The app has no loader of its own: a story loader as a subclass would be, its id from the deep link. */
    public static class StoryLoader extends BaseMediaLoaderActivity<StoryContent> {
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

    @Test
    public void storyFromDeepLinkIsLoadedAndHandedOn() {
        Context context = TestBackend.connect();
        StoryLoader loader = Robolectric.buildActivity(StoryLoader.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("elreno-internal://story?id=story-1"))).setup().get();
        TestBackend.await(loader::isFinishing);
        assertEquals(0, ShadowToast.shownToastCount());

        StoryLoader missing = Robolectric.buildActivity(StoryLoader.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("elreno-internal://story?id=story-404"))).setup().get();
        TestBackend.await(missing::isFinishing);
        assertTrue(ShadowToast.showedToast(context.getString(com.melrera.elreno.core.R.string.status_msg_generic_error)));
    }
}
