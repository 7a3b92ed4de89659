/*
 * Runs the whole photo change as a returning, signed-up user. From the Me tab the picker screen
 * opens, the system picker is answered with a generated PNG, and the app goes back home with a
 * success toast. The account is then fetched from the backend. Its profile asset must point at the
 * backend's asset binary URL, and the bytes served there must start with the PNG signature.
 */
package elreno.view.described;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.common.Asset;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import elreno.module.main.HomeTabActivity;
import elreno.service.retrofit.RetrofitAccountService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.testing.AppTask;
import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ProfileImagePickerActivityTest {

    @Test
    public void pickedImageIsUploadedAndSetOnTheAccount() throws Exception {
        Context context = AppTask.returningUser();
        String memberId = TestBackend.signUp(context);
        // The read permission is granted up front so the app can read the file URI it is handed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = File.createTempFile("photo", ".png");
        // A blank 400 by 300 RGB image is enough, since only the upload path and the file format
        // are checked.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);

        AppTask task = AppTask.launch();
        task.tapInTab("Me", "Change photo");
        task.waitFor(ProfileImagePickerActivity.class);
        // the system's picker answers with the chosen photo
        assertEquals(Intent.ACTION_GET_CONTENT, task.outside().getAction());
        task.answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        task.waitFor(HomeTabActivity.class);
        assertEquals(context.getString(R.string.profile_update_success), ShadowToast.getTextOfLatestToast());
        Account saved = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitAccountService.class)
                .getAccountProfile(memberId, null).execute().body();
        Asset profile = saved.getProfileAsset();
        // The expected link is built from the stub's base URL and the asset's external id, so the
        // stored link must point at this backend.
        assertEquals(TestBackend.stub().getBaseUrl() + "api/asset/" + profile.externalId + "/binary", profile.externalLink);
        try (InputStream png = new URL(profile.externalLink).openStream()) {
            byte[] signature = new byte[4];
            // A short read fails here, so the signature compare below always sees four bytes that
            // were actually read.
            assertEquals(4, png.read(signature));
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, signature);
        }
    }
}
