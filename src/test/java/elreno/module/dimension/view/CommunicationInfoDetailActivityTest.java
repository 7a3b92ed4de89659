/*
 * Robolectric test of a message detail screen opened by deep link. After signing up and loading
 * the member's account, it opens message info-1 and waits for its title. atStandIn reads the
 * message straight from the backend, which must then mark it READ. Tapping the like checkbox likes
 * the message there and shows a count of 1; tapping again unlikes it, and the count returns to 0.
 */
package elreno.module.dimension.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.InfoCommRowDescriptor;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.melrera.elreno.fan360.account.Account;

import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.service.retrofit.RetrofitCommunicationService;
import elreno.service.retrofit.callback.ElrenoCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class CommunicationInfoDetailActivityTest {

    /**
     * Calls the message-details endpoint synchronously for info-1 as this member and returns the
     * body; an I/O error becomes an AssertionError so a polling wait fails instead of hiding it.
     */
    static InfoCommRowDescriptor atStandIn(Context context, String memberId) {
        try {
            return RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitCommunicationService.class)
                    .getMessageDetailsById(memberId, "info-1", null).execute().body();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void messageOpenedByDeepLinkLoadsAndIsLikedThenUnliked() {
        Context context = TestBackend.connect();
        String memberId = TestBackend.signUp(context);
        // the start screen has loaded the member's account before any deep link opens a screen
        AccountManager.getInstance().init(context, memberId, AuthenticationManager.getInstance().getSessionToken(context), ElrenoCallback.of(Account.class));
        // The detail screen is opened only once the account has arrived.
        TestBackend.await(() -> AccountManager.getInstance().getAccount() != null);
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("elreno-internal://communication?id=info-1"))
                .setClass(context, CommunicationInfoDetailActivity.class);
        CommunicationInfoDetailActivity activity = Robolectric.buildActivity(CommunicationInfoDetailActivity.class, deepLink).setup().get();
        TextView title = activity.findViewById(R.id.communicationDetailTitle);
        TestBackend.await(() -> "Gates open 90 minutes early".contentEquals(title.getText()));
        // The status is set after the screen loads the message, so it is polled before its name is
        // compared.
        TestBackend.await(() -> atStandIn(context, memberId).status.key != null);
        assertEquals("READ", atStandIn(context, memberId).status.key.name());

        CheckBox like = activity.findViewById(R.id.likesTextView);
        like.performClick();
        // Both the backend flag and the label are polled, since the request and the label update
        // finish separately.
        TestBackend.await(() -> atStandIn(context, memberId).likes.liked);
        TestBackend.await(() -> "1".contentEquals(like.getText()));
        assertTrue(like.isChecked());

        like.performClick();
        TestBackend.await(() -> !atStandIn(context, memberId).likes.liked);
        TestBackend.await(() -> "0".contentEquals(like.getText()));
    }
}
