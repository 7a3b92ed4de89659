/*
 * Checks the featured-shows carousel at the top of a page: its header title, its three cards, and
 * the first card's name and image. It then checks the analytics logged for a swipe, and that a tap
 * on a card starts the radio on a broadcast and opens the full-screen player. The
 * RecordedAnalytics shadow captures the analytics, and they are cleared before each step whose
 * events are compared.
 */
package elreno.view.featuredshows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import elreno.module.ElrenoActivity;
import elreno.module.media.view.RadioService;
import elreno.testing.TestBackend;
import elreno.view.PageHost;
import elreno.testing.RadioServiceHost;
import elreno.testing.RecordedAnalytics;
import elreno.view.aspectRatio.AspectRatioImageView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordedAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
public class FeaturedShowsViewTest {

    /** A finger drags the list from right to left. */
    static void swipe(RecyclerView list) {
        // All events share one down time, and each MOVE is stamped 100 ms later per 100 px moved.
        // The drag therefore goes from x 1000 to x 100 over one second, at half the list's height.
        long down = SystemClock.uptimeMillis();
        int y = list.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1000, y, 0));
        for (int x = 900; x >= 100; x -= 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + (1000 - x), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 100, y, 0));
    }

    @Test
    public void showsCarouselShowsTheShowsReportsSwipesAndOpensTheEpisode() {
        TestBackend.connect();
        RecordedAnalytics.EVENTS.clear();
        PageHost host = PageHost.open("GENERIC_PAGE_3").get();
        FeaturedShowsView shows = (FeaturedShowsView) host.row(0);

        assertEquals("Featured shows", ((TextView) shows.getHeaderView().findViewById(R.id.title)).getText().toString());
        RecyclerView cards = shows.findViewById(R.id.horizontalScrollingRecyclerView);
        assertEquals(3, cards.getAdapter().getItemCount());
        // The first attached child is taken before any swipe, while the carousel is still at its
        // start.
        FeaturedShowCard first = (FeaturedShowCard) cards.getChildAt(0);
        assertEquals("The Comets Hour", ((TextView) first.findViewById(R.id.showName)).getText().toString());
        AspectRatioImageView image = first.findViewById(R.id.showImage);
        TestBackend.await(image::hasResult);

        RecordedAnalytics.EVENTS.clear();
        swipe(cards);
        // Laying out and idling the looper after the swipe runs the pending scroll work before the
        // events are compared.
        host.layOut();
        assertEquals(Arrays.asList("Featured_Shows_Swipe", "Featured_Shows_Swipe_End"), RecordedAnalytics.EVENTS);

        // A tap opens the player on the show's episode.
        first.performClick();
        RadioService radio = RadioServiceHost.ensureStarted();
        TestBackend.await(() -> radio.getCurrentBroadcast() != null);
        // The radio's current broadcast must be the one linked to the first card, compared by its
        // id.
        assertEquals("0e5b7a52-3c1d-4f6a-9b2e-7d4c1a8f6e01", radio.getCurrentBroadcast().id.toString());
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(ElrenoActivity.FULL_SCREEN_FRAGMENT));
    }
}
