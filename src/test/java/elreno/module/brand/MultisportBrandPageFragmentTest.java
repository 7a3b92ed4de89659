/*
 * Robolectric test of the multisport club page. With the IS_MULTISPORT build flag set to true, a
 * signed-up member opens the Club tab and picks a club from a grouped chooser. The member then
 * follows a team through the favourites screen, unfollows it from its tile and switches club
 * through the spinner. The flag's earlier value is kept in mMultisport and restored after the
 * test. texts turns the chooser's rows into strings, and find locates the first shown view of a
 * given class.
 */
package elreno.module.brand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import elreno.module.favorites.RelatedOrgFavoriteActivity;
import elreno.module.main.HomeTabActivity;
import elreno.setting.ElrenoSettings;
import elreno.testing.AppTask;
import elreno.testing.BuildFlags;
import elreno.testing.TestBackend;
import elreno.testing.Views;
import elreno.view.described.MyTeamView;

@RunWith(RobolectricTestRunner.class)
public class MultisportBrandPageFragmentTest {

    /**
     * Holds the value BuildFlags.set returned; it stays null if the test stopped before setting
     * the flag, and then nothing is restored.
     */
    private String mMultisport;

    @After
    public void restore() {
        if (mMultisport != null) {
            BuildFlags.set("IS_MULTISPORT", mMultisport);
        }
    }

    /**
     * Rows with a text view give its text; any other row is treated as a group header whose first
     * child is a TextView, prefixed with "# ", for example "# Comets youth". Only laid-out
     * children are read.
     */
    static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.text);
            texts.add(text != null ? text.getText().toString() : "# " + ((TextView) ((ViewGroup) row).getChildAt(0)).getText());
        }
        return texts;
    }

    /**
     * Depth-first search that returns the first view that is an instance of type and currently
     * shown, or null; a hidden match is skipped, but its children are still searched.
     */
    static View find(View root, Class<?> type) {
        if (type.isInstance(root) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The 2000dp-tall screen lets every chooser row lay out at once, so the child count covers the
     * whole list.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void fanPicksTheClubFromTheGroupedChooserAndFollowsATeamThroughMyTeams() {
        Context context = AppTask.returningUser();
        TestBackend.signUp(context);
        mMultisport = BuildFlags.set("IS_MULTISPORT", "true");
        AppTask task = AppTask.launch();
        HomeTabActivity home = task.waitFor(HomeTabActivity.class);
        TestBackend.await(() -> Views.find(home.findViewById(R.id.homeTabBar), "Club") != null);
        Views.tap(Views.find(home.findViewById(R.id.homeTabBar), "Club"));

        TestBackend.await(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MultisportBrandPageFragment
                && f.getView() != null && ((RecyclerView) f.getView().findViewById(R.id.msChooserRecycler)).getChildCount() > 0));
        View page = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MultisportBrandPageFragment).findFirst().get().getView();
        RecyclerView chooser = page.findViewById(R.id.msChooserRecycler);
        // Each header precedes its clubs, and the last header has no clubs under it.
        assertEquals(List.of("# Comets senior teams", "Sample City Comets", "Sample City Comets Women", "# Comets youth", "Sample City Comets Academy",
                "# Comets legends (soon)"), texts(chooser));

        // Child 1 is the first club under the first header; picking it hides the chooser and
        // stores that club's org as the default.
        chooser.getChildAt(1).performClick();
        TestBackend.await(() -> Views.find(page, "Follow teams to see them here") != null);
        assertEquals(View.GONE, chooser.getVisibility());
        assertEquals("org-comets", ElrenoSettings.INSTANCE.getDefaultOrg(context));

        // Following a team in the favourites: back on the page, "my teams" shows it.
        Views.tap(Views.find(page, "Edit"));
        RelatedOrgFavoriteActivity favourites = task.waitFor(RelatedOrgFavoriteActivity.class);
        TestBackend.await(() -> Views.find(favourites.findViewById(R.id.viewPager), "Sample City Comets Women") != null);
        Views.tap(Views.find(favourites.findViewById(R.id.viewPager), "Sample City Comets Women"));
        // Saving returns to home, where the page is expected to reload with the followed team's
        // tile.
        shadowOf(favourites).clickMenuItem(R.id.actionSave);
        task.waitFor(HomeTabActivity.class);
        TestBackend.await(() -> find(page, MyTeamView.class) != null);
        assertTrue(Views.find(page, "Follow teams to see them here") == null);

        // A followed team's tile in "my teams" unfollows it, and the page loads again without it.
        find(page, MyTeamView.class).performClick();
        TestBackend.await(() -> Views.find(page, "Follow teams to see them here") != null);

        // another club of the chooser has its own page
        ((Spinner) page.findViewById(R.id.msSpinner)).setSelection(2);
        TestBackend.await(() -> Views.find(page, "Cup tie") != null);
        assertEquals("org-comets-women", ElrenoSettings.INSTANCE.getDefaultOrg(context));
    }
}
