/*
 * Robolectric tests that drive ScreenPromptActivity against TestBackend through the internal
 * navigation intent for the screen-favourites prompt. The first test skips the prompt and checks
 * that no choice is saved. It then opens the prompt again, ticks the second response, presses Next
 * and checks the saved keys; both routes must lead to HomeTabActivity in a cleared task. The
 * second test stops the activity before the prompt loads and checks that its responses are listed
 * after a restart.
 */
package elreno.described;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.screen.ScreenPromptDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import elreno.module.main.HomeTabActivity;
import elreno.service.retrofit.RetrofitOrganizationService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.testing.TestBackend;
import elreno.util.ElrenoNavigator;

@RunWith(RobolectricTestRunner.class)
public class ScreenPromptActivityTest {

    /**
     * Builds and sets up the activity, then waits until the list has laid out three rows, which is
     * how many responses the tests expect this prompt to carry.
     */
    static ScreenPromptActivity open(Context context) {
        ScreenPromptActivity activity = Robolectric.buildActivity(ScreenPromptActivity.class,
                ElrenoNavigator.generateInternalNavigationIntent(context, "elreno-internal://screenprompt?id=screen-favourites")).setup().get();
        TestBackend.await(() -> activity.findViewById(R.id.fanFavoritesRecyclerView) != null
                && ((RecyclerView) activity.findViewById(R.id.fanFavoritesRecyclerView)).getChildCount() == 3);
        return activity;
    }

    /**
     * Reads the saved prompt back synchronously with execute() and returns the keys of its
     * selected responses in order; an empty list means nothing was chosen.
     */
    static List<String> chosenAtBackend(Context context, String customerId) throws Exception {
        ScreenPromptDescriptor saved = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitOrganizationService.class)
                .getScreenPromptById(customerId, "screen-favourites", new HashMap<>()).execute().body();
        return saved.responses.stream().filter(r -> r.selected).map(r -> r.key).collect(Collectors.toList());
    }

    static void assertGoesHome(ScreenPromptActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), next.getComponent().getClassName());
        // Only the CLEAR_TASK bit is checked; any other flags on the intent are allowed.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void promptLoadsSkipsThenSendsTheFansChoiceAndGoesNext() throws Exception {
        Context context = TestBackend.connect();
        String customerId = TestBackend.signUpWithAccount(context);

        ScreenPromptActivity skipped = open(context);
        assertEquals("Which Comets teams do you follow?", ((TextView) skipped.findViewById(R.id.screenPromptQuestion)).getText().toString());
        Menu menu = skipped.getToolbar().getMenu();
        // The toolbar menu is filled in after the prompt loads, so the test waits for the Skip
        // item before reading it.
        TestBackend.await(() -> menu.findItem(R.id.screenSkipTarget) != null);
        assertEquals("Skip", menu.findItem(R.id.screenSkipTarget).getTitle().toString());
        // With nothing chosen there is a Skip item and no Next item.
        assertNull(menu.findItem(R.id.screenNextTarget));
        shadowOf(skipped).clickMenuItem(R.id.screenSkipTarget);
        TestBackend.await(() -> shadowOf(skipped).peekNextStartedActivity() != null);
        assertGoesHome(skipped);
        assertTrue(chosenAtBackend(context, customerId).isEmpty());

        ScreenPromptActivity answered = open(context);
        // The next line ticks the second of the three rows, whose response key is women, as the
        // final assertion shows.
        RecyclerView list = answered.findViewById(R.id.fanFavoritesRecyclerView);
        ((CheckBox) list.getChildAt(1).findViewById(R.id.fanfavoritesListItemCheck)).performClick();
        Menu answeredMenu = answered.getToolbar().getMenu();
        TestBackend.await(() -> answeredMenu.findItem(R.id.screenNextTarget) != null && answeredMenu.findItem(R.id.screenNextTarget).isVisible());
        // After a choice, Skip may be removed or only hidden; either case passes.
        assertTrue(answeredMenu.findItem(R.id.screenSkipTarget) == null || !answeredMenu.findItem(R.id.screenSkipTarget).isVisible());
        shadowOf(answered).clickMenuItem(R.id.screenNextTarget);
        TestBackend.await(() -> shadowOf(answered).peekNextStartedActivity() != null);
        assertGoesHome(answered);
        assertEquals(List.of("women"), chosenAtBackend(context, customerId));
    }

    @Test
    public void promptAnsweredWhileTheFanIsAwayShowsItsResponsesOnReturn() {
        Context context = TestBackend.connect();
        TestBackend.signUpWithAccount(context);
        ActivityController<ScreenPromptActivity> controller = Robolectric.buildActivity(ScreenPromptActivity.class,
                ElrenoNavigator.generateInternalNavigationIntent(context, "elreno-internal://screenprompt?id=screen-favourites"));
        // the fan leaves at once, before the prompt has come
        ScreenPromptActivity activity = controller.create().start().resume().pause().stop().get();
        // Waits until the prompt has loaded into the stopped activity, before the fan comes back.
        TestBackend.await(() -> activity.findViewById(R.id.screenPromptQuestion).getVisibility() == View.VISIBLE);

        // Brings the same activity back to the front; its list must then show all three responses.
        controller.restart().resume().visible();
        TestBackend.await(() -> activity.findViewById(R.id.fanFavoritesRecyclerView) != null
                && ((RecyclerView) activity.findViewById(R.id.fanFavoritesRecyclerView)).getChildCount() == 3);
    }
}
