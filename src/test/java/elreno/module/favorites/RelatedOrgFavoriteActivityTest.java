/*
 * Opens the related-org favourites screen for one org as a newly signed-up customer and checks the
 * grouped rows it draws. It then ticks one team, saves through the menu and reads back what the
 * backend stored for that customer. rows renders each attached child as a string, prefixing header
 * rows with "# ", so the whole visible screen compares as one list.
 */
package elreno.module.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.organization.RelatedOrgFavoritesWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import elreno.service.retrofit.RetrofitRelatedOrgsService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class RelatedOrgFavoriteActivityTest {

    /**
     * Bare TextView children are headers; any other row must contain an R.id.org TextView, whose
     * text is used.
     */
    static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(row instanceof TextView ? "# " + ((TextView) row).getText() : ((TextView) row.findViewById(R.id.org)).getText().toString());
        }
        return texts;
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void groupedTeamsAreListedAndTheCheckedOnesSaved() throws Exception {
        Context context = TestBackend.connect();
        String customerId = TestBackend.signUpWithAccount(context);
        RelatedOrgFavoriteActivity activity = Robolectric.buildActivity(RelatedOrgFavoriteActivity.class,
                new Intent(context, RelatedOrgFavoriteActivity.class).putExtra(RelatedOrgFavoriteActivity.ORG_ID, "org-comets")).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Waits for the adapter, the first page and rows inside it; the && order keeps the cast
        // from running on an absent page.
        TestBackend.await(() -> pager.getAdapter() != null && pager.getChildCount() > 0
                && ((RecyclerView) pager.getChildAt(0)).getChildCount() > 0);
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        assertEquals("Sample City Comets", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tabLayout).getVisibility());
        assertEquals(List.of("# Senior teams", "Sample City Comets", "Sample City Comets Women", "# Youth", "Sample City Comets Academy", "# Legends"), rows(list));

        // Child 2 is "Sample City Comets Women" in the list above; clicking its row toggles it.
        list.getChildAt(2).performClick();
        shadowOf(activity).clickMenuItem(R.id.actionSave);
        // Saving updates the backend and then finishes the activity, so isFinishing marks the save
        // as done.
        TestBackend.await(activity::isFinishing);
        assertEquals(context.getString(R.string.profile_update_success), ShadowToast.getTextOfLatestToast());

        RelatedOrgFavoritesWrapper saved = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitRelatedOrgsService.class)
                .getRelatedOrgFavorites("org-comets", customerId).execute().body();
        // Team 1 of the first group in the first level is the clicked Women team and is now
        // followed, while team 0 is still not followed.
        assertTrue(saved.levels.get(0).groups.get(0).teams.get(1).following);
        assertEquals(false, saved.levels.get(0).groups.get(0).teams.get(0).following);
    }
}
