package elreno.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elreno.module.event.ElrenoDescribedViewAdapter;
import elreno.testing.TestBackend;
import elreno.view.described.AdvertisementView;
import elreno.view.described.ButtonBar;
import elreno.view.described.DescribedView;
import elreno.view.described.MyTeamsView;
import elreno.view.sponsor.SponsorRibbonView;

@RunWith(RobolectricTestRunner.class)
public class BaseViewPageFragmentTest {

    /** Hosts a tab's page fragment as the home screen's pager does. */
    public static class PageActivity extends ModuleActivity {
        @Override
        public int getContentResourceID() {
            return R.layout.activity_fragment_container;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, BaseViewPageFragment.newInstance(getIntent().getStringExtra("pageType"))).commitNow();
        }
    }

    /** Starts the page of a tab type and lays out every row of its list, one after the other. */
    public static RecyclerView openPage(Context context, String pageType) {
        return openPage(context, pageType, PageActivity.class);
    }

    public static RecyclerView openPage(Context context, String pageType, Class<? extends PageActivity> host) {
        PageActivity activity = Robolectric.buildActivity(host,
                new android.content.Intent(context, host).putExtra("pageType", pageType)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestBackend.await(() -> list.getAdapter() != null);
        return list;
    }

    /** Scrolls the row into view and lets the window lay it out and draw it. */
    public static View showRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homePageShowsOneViewPerDescriptorWithHeaderSponsorAndButtons() {
        Context context = TestBackend.connect();
        TestBackend.signUp(context);
        RecyclerView list = openPage(context, "HOME");
        ElrenoDescribedViewAdapter adapter = (ElrenoDescribedViewAdapter) list.getAdapter();

        Set<ViewType> shown = EnumSet.noneOf(ViewType.class);
        AdvertisementView banner = null;
        MyTeamsView myTeams = null;
        ButtonBar buttons = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewDescriptor descriptor = adapter.getItem(i);
            View row = showRow(list, i);
            assertTrue(descriptor.type + " has no view", row instanceof DescribedView && row.getVisibility() == View.VISIBLE);
            shown.add(descriptor.type);
            banner = row instanceof AdvertisementView ? (AdvertisementView) row : banner;
            myTeams = row instanceof MyTeamsView ? (MyTeamsView) row : myTeams;
            buttons = row instanceof ButtonBar ? (ButtonBar) row : buttons;
        }
        assertEquals(EnumSet.copyOf(Arrays.asList(ViewType.STAT_EVENT_CARD, ViewType.IMAGE_WIDGET, ViewType.SIMPLE_DATA_ROW,
                ViewType.INFO_COMM_ROW, ViewType.BANNER_COMM_ROW, ViewType.POLL_COMM_ROW, ViewType.SURVEY_COMM_ROW,
                ViewType.MY_TEAMS, ViewType.BUTTON_BAR)), shown);

        // the image widget's sponsor is drawn as a ribbon below it
        View ribbon = banner.getChildAt(banner.getChildCount() - 1);
        assertTrue(ribbon instanceof SponsorRibbonView && ribbon.getVisibility() == View.VISIBLE);

        // the header of "my teams" shows its title, and its link opens the favourites
        assertTrue(findText(myTeams.getHeaderView(), "My teams") != null);
        findText(myTeams.getHeaderView(), "Edit").performClick();
        assertEquals("elreno.module.favorites.RelatedOrgFavoriteActivity",
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        findText(buttons, "Fan cam").performClick();
        assertEquals("elreno.module.fancam.FancamActivity",
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
