/*
 * Starts SeatUpgradeWebViewActivity from an elreno-internal seatupgrade link whose EXTERNAL_URL
 * parameter carries a page address, and checks that the WebView of the hosted fragment loads that
 * exact address.
 */
package elreno.module.seatupgrade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.melrera.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elreno.testing.TestBackend;
import elreno.util.ElrenoNavigator;

@RunWith(RobolectricTestRunner.class)
public class SeatUpgradeWebViewActivityTest {

    @Test
    public void linkedSeatUpgradeOpensTheUrlItIsGiven() {
        Context context = TestBackend.connect();
        String page = "https://upgrades.example.invalid/seats?event=ev-4";
        // Uri.encode escapes the page's own ? and =, so they stay inside the EXTERNAL_URL value
        // instead of splitting the outer query.
        SeatUpgradeWebViewActivity activity = Robolectric.buildActivity(SeatUpgradeWebViewActivity.class,
                ElrenoNavigator.generateInternalNavigationIntent(context, "elreno-internal://seatupgrade?EXTERNAL_URL=" + Uri.encode(page)))
                .setup().get();
        SeatUpgradeWebViewFragment fragment = (SeatUpgradeWebViewFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.seatUpgradeWebViewFragment);
        WebView web = fragment.getWebView();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }
}
