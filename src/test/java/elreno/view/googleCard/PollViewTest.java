/*
 * Taps answers on the home page's poll and survey cards, then checks the result both on the server
 * and in the views. The first test answers the poll and waits until the server reports RESPONDED,
 * with only the tapped answer marked as the member's. It then waits until each answer button shows
 * the server's percentage, and answers the survey the same way. The second test posts an answer to
 * the server directly before tapping a different one. The card must then show the server's state
 * rather than the tapped answer. The helpers fetch server state synchronously, and they find views
 * by walking the hierarchy: answer buttons by their tag, rows by class.
 */
package elreno.view.googleCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.Answer;
import com.melrera.elreno.fan360.config.viewDescriptor.PollCommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.SurveyCommRowDescriptor;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elreno.module.BaseViewPageFragmentTest;
import elreno.module.main.HomeTabActivity;
import elreno.module.main.HomeTabActivityTest;
import elreno.service.retrofit.RetrofitCommunicationService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.testing.AppTask;
import elreno.testing.TestBackend;
import elreno.testing.Views;
import elreno.view.PollCommRowView;
import elreno.view.SurveyCommRowView;

@RunWith(RobolectricTestRunner.class)
public class PollViewTest {

    static RetrofitCommunicationService service(Context context) {
        return RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitCommunicationService.class);
    }

    /**
     * Runs the Retrofit call on the calling thread and returns its body. An IOException becomes an
     * AssertionError, so a failed request fails the test where it was made.
     */
    static <T> T body(retrofit2.Call<T> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The answer buttons of a row, by answer id. */
    static Map<String, QuestionAnswerButtonView> buttons(View view, Map<String, QuestionAnswerButtonView> found) {
        // Depth-first walk that collects only VISIBLE answer buttons, keyed by their tag, which is
        // cast to the answer id. Hidden buttons are left out, so the map matches what the member
        // can tap. The walk does not go inside a button, and a repeated tag keeps the last button
        // found.
        if (view instanceof QuestionAnswerButtonView && view.getVisibility() == View.VISIBLE) {
            found.put((String) view.getTag(), (QuestionAnswerButtonView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Shows rows in list order until one is an instance of the type, and returns the first match.
     * If no row matches, it fails with the type's name.
     */
    static View row(RecyclerView list, Class<?> type) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = BaseViewPageFragmentTest.showRow(list, i);
            if (type.isInstance(row)) {
                return row;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String percent(QuestionAnswerButtonView button) {
        // String.valueOf turns the TextView's CharSequence into a String, so it compares equal to
        // the built "NN%" text.
        return String.valueOf(((TextView) button.findViewById(R.id.questionResultPercent)).getText());
    }

    @Test
    public void answersTappedOnTheHomeCardsReachTheStandInAndItsCountsShow() {
        Context context = AppTask.returningUser();
        String memberId = TestBackend.signUp(context);
        AppTask task = AppTask.launch();
        HomeTabActivity home = task.waitFor(HomeTabActivity.class);
        // The home page's requests must finish before the list is searched, or the poll and survey
        // rows may not be there yet.
        task.settleNetwork();
        RecyclerView list = HomeTabActivityTest.shownTab(home).getView().findViewById(R.id.recyclerView);

        View poll = row(list, PollCommRowView.class);
        Views.touch(buttons(poll, new HashMap<>()).get("poll-1-b"));
        // The server marks the poll RESPONDED only once the tap's answer request has arrived, so
        // the test polls a fresh fetch until then.
        TestBackend.await(() -> body(service(context).getPollDetailsById("poll-1", memberId, null)).status.key == CustomerCommunicationStatusTypeCode.RESPONDED);
        PollCommRowDescriptor answered = body(service(context).getPollDetailsById("poll-1", memberId, null));
        for (Answer answer : answered.answers) {
            // Exactly one answer, the tapped "poll-1-b", may be flagged as the member's choice.
            assertEquals(answer.id.equals("poll-1-b"), answer.userSelected);
            // The card refreshes its counts after the server replies, so each button's percentage
            // text is polled until it equals the server's displayPercentage followed by "%".
            TestBackend.await(() -> (answer.metrics.displayPercentage + "%").equals(percent(buttons(poll, new HashMap<>()).get(answer.id))));
        }

        View survey = row(list, SurveyCommRowView.class);
        Views.touch(buttons(survey, new HashMap<>()).get("survey-1-c"));
        TextView header = survey.findViewById(R.id.pollAnsweredHeader);
        // The answered header becoming visible is the card's sign that the survey answer went
        // through, so the server is read only after it appears.
        TestBackend.await(() -> header.getVisibility() == View.VISIBLE);
        SurveyCommRowDescriptor surveyAnswered = body(service(context).getSurveyDetailsById("survey-1", memberId, null));
        assertEquals(CustomerCommunicationStatusTypeCode.RESPONDED, surveyAnswered.status.key);
        assertTrue(surveyAnswered.answers.get(2).userSelected);
        // The answers must not take the member off the home screen: the only screens recorded are
        // the startup and home activities.
        assertEquals(Arrays.asList("StartupActivity", "HomeTabActivity"), task.screens);
    }

    @Test
    public void aDuplicateAnswerReloadsThePollAsTheStandInHasIt() {
        // The page is opened directly for a connected user, without launching the app through its
        // startup screen.
        Context context = TestBackend.connect();
        String memberId = TestBackend.signUp(context);
        RecyclerView list = BaseViewPageFragmentTest.openPage(context, "HOME");
        View poll = row(list, PollCommRowView.class);

        // the member has answered on another device since the page loaded
        Answer elsewhere = new Answer();
        elsewhere.id = "poll-1-c";
        // The answer is posted before the tap, so the card still shows the poll as unanswered when
        // "poll-1-a" is clicked.
        body(service(context).submitPollAnswer(memberId, "poll-1", elsewhere));

        buttons(poll, new HashMap<>()).get("poll-1-a").performClick();
        // Waits until the card has switched to its answered state after the click.
        TestBackend.await(() -> poll.findViewById(R.id.pollAnsweredHeader).getVisibility() == View.VISIBLE);
        View pollView = poll.findViewById(R.id.pollAnsweredHeader);
        // Climbs from the header to the enclosing PollView, whose data is the descriptor the card
        // now shows.
        while (!(pollView instanceof PollView)) {
            pollView = (View) pollView.getParent();
        }
        PollCommRowDescriptor shown = ((PollView) pollView).getData();
        assertEquals(CustomerCommunicationStatusTypeCode.RESPONDED, shown.status.key);
        // The card must show the server's answer, taken to be the third one ("poll-1-c"), and not
        // the "poll-1-a" that was tapped.
        assertTrue(shown.answers.get(2).userSelected);
    }
}
