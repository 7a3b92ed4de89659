/*
 * Checks the scoreboard row of a page. It covers the row's hidden header, the event cards it keeps
 * and the contents of an upcoming and a live card. The upcoming card's Listen button must start
 * the radio and show playing bars only while the radio plays. The cards sit in a horizontal list
 * inside the row, so the second card is bound only after that list is scrolled and the host laid
 * out again.
 */
package elreno.view.actionablescoreboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elreno.module.media.view.RadioService;
import elreno.testing.TestBackend;
import elreno.view.PageHost;
import elreno.testing.RadioServiceHost;
import elreno.view.described.ButtonListEntryView;

@RunWith(RobolectricTestRunner.class)
public class ActionableScoreboardViewTest {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The button counts as playing when its icon holds an AnimationDrawable; any other drawable
     * means not playing.
     */
    private static boolean playing(ButtonListEntryView button) {
        return ((ImageView) button.findViewById(R.id.buttonListEntryIcon)).getDrawable() instanceof AnimationDrawable;
    }

    @Test
    public void scoreboardShowsItsActionableEventsAndItsListenButtonFollowsTheRadio() {
        TestBackend.connect();
        PageHost host = PageHost.open("GENERIC_PAGE_3").get();
        ActionableScoreboardView board = (ActionableScoreboardView) host.row(1);
        assertEquals(View.GONE, board.getHeaderView().getVisibility());
        RecyclerView cards = board.findViewById(R.id.horizontalScrollingRecyclerView);
        // The event without a usable button is left out; two events get page dots.
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, board.findViewById(R.id.horizontalScrollingDots).getVisibility());

        ActionableScoreboardCardView preview = (ActionableScoreboardCardView) cards.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Derby preview", text(preview, R.id.nonStatEventTitle));
        assertEquals("Comets Park", text(preview, R.id.venueTextView));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.futureTimeTextView).getVisibility());
        ButtonListEntryView listen = preview.findViewById(R.id.firstButton);
        assertEquals("Listen", listen.getButtonName());
        assertEquals("Fixtures", ((ButtonListEntryView) preview.findViewById(R.id.secondButton)).getButtonName());

        // Scrolling the inner list alone does not bind the card. layOut measures the whole window
        // and idles the main looper, and only then does position 1 have a view holder.
        cards.scrollToPosition(1);
        host.layOut();
        ActionableScoreboardCardView live = (ActionableScoreboardCardView) cards.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, live.findViewById(R.id.statVersusView).getVisibility());
        assertEquals("2nd half", text(live, R.id.currentPeriod));
        assertEquals("63'", text(live, R.id.clock));
        // The live card has no second button, so that slot is GONE, unlike the preview card's
        // Fixtures button.
        assertEquals(View.GONE, live.findViewById(R.id.secondButton).getVisibility());

        // "Listen" opens the player on the episode; while the radio plays it the button shows the playing bars.
        assertFalse(playing(listen));
        listen.performClick();
        RadioService radio = RadioServiceHost.ensureStarted();
        TestBackend.await(radio::isPlaying);
        // There is no wait here: by the time the radio reports playing, the button's icon must
        // already be animated.
        assertTrue(playing(listen));
        radio.pauseRadio();
        // Pausing must bring the icon back to a drawable that is not animated; the wait polls
        // until it does.
        TestBackend.await(() -> !playing(listen));
    }
}
