/*
 * Checks push registration end to end. With the push build settings filled in, a member who signed
 * up is registered at app start with the device token from ShadowFirebaseInstanceId, and optIn
 * then records the default topics at TestBackend.
 */
package elreno.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melrera.app.BuildConfig;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.initializers.AppStateInitializer;
import elreno.setting.ElrenoSettings;
import elreno.testing.ShadowFirebaseInstanceId;
import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFirebaseInstanceId.class)
public class NewPushManagerTest {

    /**
     * BuildConfig fields are static and outlive the test, so they are reset after each test to
     * keep push settings from leaking into other tests.
     */
    @After
    public void pushOff() {
        BuildConfig.GCM_SENDER = "";
        BuildConfig.FIREBASE_PUSH_APP_ID_DEV = "";
    }

    @Test
    public void signedInMemberIsRegisteredAtStartAndOptsIntoDefaultTopics() throws Exception {
        Context context = TestBackend.connect();
        // a build with push on (placeholders)
        BuildConfig.GCM_SENDER = "000000000000";
        BuildConfig.FIREBASE_PUSH_APP_ID_DEV = "1:000000000000:android:0000000000000000";
        // The member signs up before AppStateInitializer runs, so the registration made at start
        // belongs to this member.
        String memberId = TestBackend.signUp(context, "push-" + UUID.randomUUID() + "@example.com");

        AppStateInitializer.initialize(context);
        // Registration is done once the stored push registration id equals the shadow's token.
        TestBackend.await(() -> ShadowFirebaseInstanceId.TOKEN.equals(ElrenoSettings.INSTANCE.getPushRegistrationId(context)));

        AtomicReference<Response<ResponseBody>> optedIn = new AtomicReference<>();
        NewPushManager.getInstance(context).optIn(context, new Callback<ResponseBody>() {
            @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) { optedIn.set(response); }
            @Override public void onFailure(Call<ResponseBody> call, Throwable t) { throw new AssertionError(t); }
        });
        TestBackend.await(() -> optedIn.get() != null);

        JSONObject device = new JSONObject(TestBackend.body("edge/push-registrations/" + ShadowFirebaseInstanceId.TOKEN));
        assertEquals(memberId, device.getString("customerId"));
        // Compared as JSON text, so the topic order must match too.
        assertEquals("[\"GAME_ALERTS\",\"CLUB_NEWS\"]", device.getJSONArray("topics").toString());
    }
}
