/*
 * Robolectric tests that configuration loads from the test backend. initialize fetches the
 * organisation's main config and reports through a Retrofit callback, after which getInstance
 * holds it. The HOME page's view descriptors are read into typed subclasses. Each test connects to
 * the backend first, then either polls for an asynchronous answer or blocks on a synchronous call.
 */
package elreno.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melrera.elreno.fan360.config.MainElrenoConfig;
import com.melrera.elreno.fan360.config.ViewDescriptorConfig;
import com.melrera.elreno.fan360.config.viewDescriptor.ButtonBarDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewType;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elreno.ElrenoConfig;
import elreno.service.CacheControl;
import elreno.service.retrofit.RetrofitViewPageService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.testing.TestBackend;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ElrenoConfigProviderTest {

    @Test
    public void navigationConfigOfTheOrganisationIsLoadedAndKept() {
        Context context = TestBackend.connect();
        AtomicReference<Response<MainElrenoConfig>> answer = new AtomicReference<>();
        // initialize answers asynchronously, and the callback stores the response so the test can
        // poll for it.
        ElrenoConfigProvider.initialize(context, new Callback<MainElrenoConfig>() {
            @Override public void onResponse(Call<MainElrenoConfig> call, Response<MainElrenoConfig> response) {
                answer.set(response);
            }
            @Override public void onFailure(Call<MainElrenoConfig> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        TestBackend.await(() -> answer.get() != null);

        // getInstance is queried afresh, so a non-null config shows it was kept, not only passed
        // to the callback.
        MainElrenoConfig config = ElrenoConfigProvider.getInstance(context).getMainConfig();
        assertNotNull(config);
        assertFalse(config.tabs.isEmpty());
        // The first tab must carry a navigation type, so the parsed tabs are not empty shells.
        assertNotNull(config.tabs.get(0).navigationType);
    }

    @Test
    public void pageDescriptorsAreReadIntoTheirOwnTypes() throws Exception {
        Context context = TestBackend.connect();
        RetrofitViewPageService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitViewPageService.class);
        // FORCE_REFRESH asks for the page anew, and execute runs the call synchronously on the
        // test thread.
        Response<ViewDescriptorConfig> response = service.getViewPageConfigByType(ElrenoConfig.organizationMnemonic(),
                "HOME", CacheControl.FORCE_REFRESH).execute();

        assertTrue(response.isSuccessful());
        boolean sawButtonBar = false;
        for (ViewDescriptor descriptor : response.body().viewDescriptors) {
            assertNotNull(descriptor.type);
            // A BUTTON_BAR must be read as the ButtonBarDescriptor subclass, with data that passes
            // its own validity check.
            if (descriptor.type == ViewType.BUTTON_BAR) {
                assertTrue(descriptor instanceof ButtonBarDescriptor);
                assertTrue(descriptor.hasValidData());
                sawButtonBar = true;
            }
        }
        // At least one button bar must appear, or the checks in the loop would prove nothing.
        assertTrue(sawButtonBar);
        assertEquals(0, response.body().viewDescriptors.stream().filter(d -> d == null).count());
    }
}
