/*
 * Drives the four communication cards on the home page (info, banner, poll and survey) through one
 * sequence. Showing the cards must set every status to VIEWED. Tapping each card must set it to
 * READ and start the card's detail screen with its commId. Showing them again must leave READ in
 * place. A card whose date has passed must refuse to open, and a deep link must open a survey's
 * detail. Each status check reads the HOME page config back from the server, so the assertions
 * test what the server holds, not what the views remember. The steps share the statuses the
 * earlier steps leave behind, so they have to run in this order inside one test.
 */
package elreno.view.googleCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.ViewDescriptorConfig;
import com.melrera.elreno.fan360.config.viewDescriptor.BaseCommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import elreno.ElrenoConfig;
import elreno.module.BaseViewPageFragmentTest;
import elreno.module.dimension.view.CommunicationInfoDetailActivity;
import elreno.service.retrofit.RetrofitViewPageService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.testing.AppTask;
import elreno.testing.TestBackend;
import elreno.testing.Views;
import elreno.view.BannerCommRowView;
import elreno.view.InfoCommRowView;
import elreno.view.PollCommRowView;
import elreno.view.SurveyCommRowView;

@RunWith(RobolectricTestRunner.class)
public class CommunicationCardsTest {

    /** The statuses of the page's communications at the stand-in, by id. */
    static Map<String, String> statuses(Context context) {
        // Fetches the HOME page config synchronously through the Retrofit view-page service. It
        // keeps only the communication rows (BaseCommRowDescriptor) and maps each row's id to its
        // status name. An IOException becomes an AssertionError, so a failed request fails the
        // test at the point of the check. The method is also called repeatedly inside
        // TestBackend.await, so each poll is a fresh request.
        try {
            ViewDescriptorConfig page = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitViewPageService.class)
                    .getViewPageConfigByType(ElrenoConfig.organizationMnemonic(), "HOME", null).execute().body();
            Map<String, String> statuses = new HashMap<>();
            for (ViewDescriptor descriptor : page.viewDescriptors) {
                if (descriptor instanceof BaseCommRowDescriptor) {
                    BaseCommRowDescriptor comm = (BaseCommRowDescriptor) descriptor;
                    // A communication with no status yet has a status object without a key, so it
                    // maps to null. That is why the first check expects all(null).
                    statuses.put(comm.id, comm.status.key == null ? null : comm.status.key.name());
                }
            }
            return statuses;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The expected map for the four seeded communication ids, all with one status. Map equality
     * means the page must hold exactly these four communication rows: a fifth, or a missing one,
     * fails the comparison.
     */
    static Map<String, String> all(String status) {
        Map<String, String> expected = new HashMap<>();
        for (String id : new String[]{"info-1", "banner-1", "poll-1", "survey-1"}) {
            expected.put(id, status);
        }
        return expected;
    }

    @Test
    public void cardsReportViewedWhenShownAndReadWhenTappedOpeningTheirDetail() {
        Context context = AppTask.returningUser();
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.signUp(context);
        // Right after sign-up, none of the four cards may have any status yet.
        assertEquals(all(null), statuses(context));

        RecyclerView list = BaseViewPageFragmentTest.openPage(context, "HOME");
        Map<Class<?>, ExpirableCommunicationCardView<?>> cards = new LinkedHashMap<>();
        // Each row is shown in turn so it gets bound and laid out. Keying by row class keeps one
        // card per kind, so the size check below fails if a kind is missing. The LinkedHashMap
        // makes the tap loop follow the list order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = BaseViewPageFragmentTest.showRow(list, i);
            if (row instanceof InfoCommRowView || row instanceof BannerCommRowView || row instanceof PollCommRowView || row instanceof SurveyCommRowView) {
                // The card view is taken as the row's first child, because the row class itself is
                // only used to tell the kinds apart.
                cards.put(row.getClass(), (ExpirableCommunicationCardView<?>) ((android.view.ViewGroup) row).getChildAt(0));
            }
        }
        assertEquals(4, cards.size());
        // Status reports go out after the rows are shown, not during showRow, so the check polls
        // the server until all four read VIEWED.
        TestBackend.await(() -> all("VIEWED").equals(statuses(context)));

        Map<Class<?>, String> detail = new HashMap<>();
        detail.put(InfoCommRowView.class, "elreno.module.dimension.view.CommunicationInfoDetailActivity");
        detail.put(BannerCommRowView.class, "elreno.module.dimension.ticket.TicketRequestActivity");
        detail.put(PollCommRowView.class, "elreno.module.dimension.view.PollExpandedActivity");
        detail.put(SurveyCommRowView.class, "elreno.module.dimension.view.CommunicationInfoDetailActivity");
        for (Map.Entry<Class<?>, ExpirableCommunicationCardView<?>> card : cards.entrySet()) {
            // Each click should start exactly one activity. getNextStartedActivity takes it from
            // Robolectric's queue, so the next card's check sees only its own intent.
            card.getValue().performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            // resolveActivity names the activity the intent would reach. The assertion message is
            // the row class's simple name, so a failure says which card went to the wrong screen.
            assertEquals(card.getKey().getSimpleName(), detail.get(card.getKey()),
                    app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
            // The detail screen gets the descriptor's commId in the "id" extra, not the row id.
            assertEquals(((BaseCommRowDescriptor) card.getValue().getData()).commId, started.getStringExtra("id"));
        }
        TestBackend.await(() -> all("READ").equals(statuses(context)));

        // shown again, the cards report VIEWED again: a card once read stays read
        RecyclerView again = BaseViewPageFragmentTest.openPage(context, "HOME");
        for (int i = 0; i < again.getAdapter().getItemCount(); i++) {
            BaseViewPageFragmentTest.showRow(again, i);
        }
        // The expected state equals the current one, so polling with await would pass at once.
        // Settling the network first makes sure any VIEWED reports from this second showing have
        // reached the server before the check.
        new AppTask().settleNetwork();
        assertEquals(all("READ"), statuses(context));

        // a card whose date has passed while on screen no longer opens: it says so and leaves the list
        ExpirableCommunicationCardView<?> info = cards.get(InfoCommRowView.class);
        ((BaseCommRowDescriptor) info.getData()).expirationDate = new Date(System.currentTimeMillis() - 1000);
        // Only the descriptor held by the card was changed, with no reload from the server. So
        // this click tests the expiry check the card makes at tap time.
        info.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(context.getString(R.string.card_has_expired), ShadowToast.getTextOfLatestToast());
        // The row that holds the card, the card's parent, is the one hidden.
        assertEquals(View.GONE, ((View) info.getParent()).getVisibility());

        // a survey's link opened from outside the app (a push, a mail) brings its detail by the id alone
        shadowOf(app).clearNextStartedActivities();
        // The URI carries only the communication id, so the detail screen has to load everything
        // else itself.
        AppTask task = AppTask.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("elreno://communication?id=survey-1")), null);
        CommunicationInfoDetailActivity survey = task.waitFor(CommunicationInfoDetailActivity.class);
        // The survey's question text appearing in the detail's window shows that the communication
        // was fetched by that id alone.
        TestBackend.await(() -> Views.find(survey.getWindow().getDecorView(), "How was your last visit to Comet Park?") != null);
    }
}
