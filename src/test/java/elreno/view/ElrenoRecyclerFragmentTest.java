/*
 * Drives a page tab's fragment through its loading, refresh and error states against the test
 * backend. The first test hooks the fragment's internal callback to collect each page answer. It
 * tells a stored answer from a backend one by whether the raw OkHttp response carries a network
 * response. The second test checks that a page without data, or one that fails, shows the error
 * container, and that a pull to refresh keeps it there.
 */
package elreno.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.ViewDescriptorConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ElrenoRecyclerFragmentTest {

    /**
     * True only for VISIBLE; GONE and INVISIBLE both count as not shown.
     */
    private static boolean shown(PageHost host, int id) {
        return host.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The error state needs three things together: the error container shown, the list container
     * hidden and the body text equal to the page error string.
     */
    private static void assertErrorShown(PageHost host) {
        assertTrue(shown(host, R.id.errorPullToRefreshContainer));
        assertFalse(shown(host, R.id.recyclerPullToRefreshContainer));
        assertEquals(host.getString(R.string.view_page_error_body), ((TextView) host.findViewById(R.id.recyclerErrorTextView)).getText().toString());
    }

    @Test
    public void pageLoadsOffersTapToRefreshForAStaleAnswerAndRefreshesOnPull() {
        Context context = TestBackend.connect();
        ActivityController<PageHost> screen = PageHost.open("GENERIC_PAGE_3");
        PageHost host = screen.get();
        List<Response<ViewDescriptorConfig>> answers = new ArrayList<>();
        // The callback is set after open() has already waited for the first load, so only answers
        // from later loads are collected; any failure ends the test at once.
        host.page().setInternalCallback(new Callback<ViewDescriptorConfig>() {
            @Override public void onResponse(Call<ViewDescriptorConfig> call, Response<ViewDescriptorConfig> response) { answers.add(response); }
            @Override public void onFailure(Call<ViewDescriptorConfig> call, Throwable t) { throw new AssertionError(t); }
        });
        assertTrue(shown(host, R.id.recyclerPullToRefreshContainer));
        assertEquals(2, host.list().getAdapter().getItemCount());

        // The fan signs in and comes back to the screen: the stored page shows at once and, as the backend's page now
        // differs, "tap to refresh" is offered; a tap shows the new page from the store.
        TestBackend.signUp(context, "fan-" + UUID.randomUUID() + "@example.com");
        // Pausing and then resuming the screen stands in for the fan leaving it and coming back
        // after signing in.
        screen.pause().resume();
        View tapRefresh = host.findViewById(R.id.tapRefreshButton);
        TestBackend.await(() -> tapRefresh.getVisibility() == View.VISIBLE);
        assertEquals(2, host.list().getAdapter().getItemCount());
        answers.clear();
        tapRefresh.performClick();
        TestBackend.await(() -> !answers.isEmpty());
        // A null network response means the answer came from the store, not the backend; the list
        // grows from 2 rows to 3 with the new page.
        assertNull(answers.get(0).raw().networkResponse());
        assertEquals(3, host.list().getAdapter().getItemCount());

        // Pulling to refresh asks the backend, whatever is stored.
        answers.clear();
        host.page().onRefresh();
        TestBackend.await(() -> !answers.isEmpty());
        assertNotNull(answers.get(0).raw().networkResponse());
        assertEquals(3, host.list().getAdapter().getItemCount());
        // After a pull has loaded the page from the backend, the tap-to-refresh button is no
        // longer shown.
        assertFalse(tapRefresh.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPageWithoutDataOrThatFailsShowsTheErrorStateAndPullingReloads() {
        TestBackend.connect();
        assertErrorShown(PageHost.open("SHOWS_ARCHIVE").get());

        PageHost missing = PageHost.open("NO_SUCH_PAGE").get();
        assertErrorShown(missing);
        // Both outcomes are counted, because a missing page may come back as either a response or
        // a failure; the test only needs to know that the reload ended.
        AtomicInteger answers = new AtomicInteger();
        missing.page().setInternalCallback(new Callback<ViewDescriptorConfig>() {
            @Override public void onResponse(Call<ViewDescriptorConfig> call, Response<ViewDescriptorConfig> response) { answers.incrementAndGet(); }
            @Override public void onFailure(Call<ViewDescriptorConfig> call, Throwable t) { answers.incrementAndGet(); }
        });
        missing.page().onRefresh();
        TestBackend.await(() -> answers.get() > 0);
        assertErrorShown(missing);
    }
}
