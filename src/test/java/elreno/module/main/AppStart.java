package elreno.module.main;

import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melrera.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elreno.module.auth.IntroSlidesActivity;
import elreno.module.auth.SkipActivity;
import elreno.module.auth.TermsActivity;
import elreno.testing.AppTask;
import elreno.testing.TestBackend;

/**
 * How the app is run here: starts the backend stand-in, launches the app by its MAIN/LAUNCHER intent in Robolectric
 * as Android would, walks a first start as a new user (location allowed, intro slides, Skip, terms accepted, no
 * account) and prints each screen it reaches and the home tabs. Not part of the normal test run (not named *Test):
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() {
        TestBackend.connect();
        System.out.println("backend stand-in: " + TestBackend.stub().getBaseUrl());
        AppTask task = AppTask.launch(System.out);
        System.out.println("user: allows location");
        task.answerPermission(true);

        IntroSlidesActivity intro = task.waitFor(IntroSlidesActivity.class);
        System.out.println("user: swipes to the last slide, taps Skip");
        ((ViewPager) intro.findViewById(R.id.instructionsDescriptionPager)).setCurrentItem(3);
        shadowOf(intro).clickMenuItem(R.id.skip);

        TermsActivity terms = task.waitFor(TermsActivity.class);
        System.out.println("user: accepts the terms");
        terms.findViewById(R.id.termsAcceptButton).performClick();

        SkipActivity skip = task.waitFor(SkipActivity.class);
        System.out.println("user: continues without an account");
        skip.findViewById(R.id.skipNoButtn).performClick();

        HomeTabActivity home = task.waitFor(HomeTabActivity.class);
        LinearLayout tabs = home.findViewById(R.id.homeTabBar);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(((TextView) tabs.getChildAt(i).findViewById(R.id.homeTabName)).getText());
        }
        System.out.println("home tabs: " + names);
        System.out.println("task: " + task.activities());
    }
}
