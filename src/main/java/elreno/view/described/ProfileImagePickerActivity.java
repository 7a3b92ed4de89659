/*
 * Picks an image, uploads it and makes it the account's profile picture, showing only a loading
 * layout and finishing itself when the flow ends. The picker is started in onCreate, and the
 * activity forwards permission results and activity results to it. A picked bitmap is encoded as
 * PNG and uploaded through the asset service. On success, a clone of the current account gets its
 * profile asset pointed at the uploaded binary and is passed to AccountManager.updateAsset. The
 * activity registers itself as a profile listener just before that call and, in either result
 * callback, shows a message, unregisters and finishes.
 */
package elreno.view.described;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.melrera.fan360.ContentAsset;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.common.Asset;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.AssetTypeCode;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

import elreno.domain.ElrenoGACategory;
import elreno.manager.AccountManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.manager.ProfileUpdateType;
import elreno.module.ModuleActivity;
import elreno.module.main.ElrenoLogger;
import elreno.module.profile.OnProfileUpdatedListener;
import elreno.service.MIMEType;
import elreno.service.retrofit.RetrofitAssetService;
import elreno.service.retrofit.callback.ElrenoRetrofitErrorCallback;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.setting.ElrenoSettings;
import elreno.util.ImagePicker;
import elreno.util.PermissionsUtil;

/**
 * Activity that picks a profile image, uploads it as a PNG asset to FAN360 and then
 * sets it as the account's profile asset via AccountManager.updateAsset().
 */
public class ProfileImagePickerActivity extends ModuleActivity implements OnProfileUpdatedListener {

  /**
   * Created in onCreate and set to null after a forwarded result for request 201; the null checks
   * below guard any later delivery.
   */
  private ImagePicker mImagePicker;

  @Override
  public int getContentResourceID() {
    return R.layout.default_window_loading_icon;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The loading layout stays up for the whole flow, covering both the picking and the upload.
    showProgress();
    // The delegate sends a picked bitmap to the upload, closes the activity on error or cancel,
    // and asks for an image sized from the profile image dimensions.
    mImagePicker = new ImagePicker(this, new ImagePicker.ImagePickerDelegate() {
      @Override
      public void resultImage(Bitmap result) {
        setProfileImage(result);
      }

      @Override
      public int preferredImageWidth() {
        return getResources().getDimensionPixelSize(R.dimen.profile_image_width);
      }

      @Override
      public int preferredImageHeight() {
        return getResources().getDimensionPixelSize(R.dimen.profile_image_height);
      }

      @Override
      public void error() {
        ElrenoLogger.showOopsError(getApplicationContext());
        finish();
      }

      @Override
      public void cancel() {
        finish();
      }
    });
    mImagePicker.pick();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      // Only IMAGE_PICKER_REQUEST_CODE is forwarded to the picker. Other codes are left to the
      // superclass.
      case PermissionsUtil.IMAGE_PICKER_REQUEST_CODE:
        if (mImagePicker != null) {
          mImagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        break;
    }
  }

  @Override
  public void onActivityResult(int request, int result, Intent data) {
    // Only requests 200 and 201 reach the picker; the reference is kept after 200 and dropped
    // after 201, and a canceled result finishes the activity whether or not a picker was present.
    switch (request) {
      case 200:
      case 201:
        if (mImagePicker != null) {
          mImagePicker.onActivityResult(request, result, data);
          if (request != 200) {
            mImagePicker = null;
          }
        }
        if (result == RESULT_CANCELED) {
          finish();
        }
        break;
    }
    // The superclass sees every result, including the two handled above.
    super.onActivityResult(request, result, data);
  }

  private void setProfileImage(Bitmap result) {
    // The whole PNG is held in memory and sent as a single request body.
    ByteArrayOutputStream blob = new ByteArrayOutputStream();
    result.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, blob);
    byte[] data = blob.toByteArray();

    // The analytics event is sent before the upload starts, so it is logged even when the upload
    // later fails.
    FirebaseAnalyticsManager.getInstance(this).sendGAEvent(
            this,
            R.string.ga_update_profile,
            ElrenoGACategory.PROFILE,
            R.string.profile_field_photo
    );
    RetrofitFan360ServiceProvider.getRetrofitServiceForClass(this, RetrofitAssetService.class)
            .createAsset(RequestBody.create(MediaType.parse(MIMEType.IMAGE_PNG.toString()), data))
            .enqueue(new ElrenoRetrofitErrorCallback<ContentAsset>(this) {
              @Override
              protected void onSuccess(Call<ContentAsset> call, Response<ContentAsset> response) {
                AccountManager am = AccountManager.getInstance();

                final ContentAsset contentAsset = response.body();

                // The account is updated only when both the manager and a loaded account exist.
                if (am != null && am.getAccount() != null) {
                  // Edits go to a clone of the account rather than to the instance the manager
                  // holds.
                  Account account = am.getAccount().clone();
                  // Registered before updateAsset so that the success or failure callback reaches
                  // this activity.
                  am.addListener(ProfileImagePickerActivity.this);
                  Asset asset = account.getProfileAsset();
                  // With no existing profile asset, a new primary image asset with PNG content
                  // type is built; an existing asset keeps its type and content type and only gets
                  // a new link and id.
                  if (asset == null) {
                    asset = new Asset();
                    asset.type = new ReferenceTerm<>(AssetTypeCode.PRIMARY_IMAGE);
                    asset.contentType = "image/png";
                  }
                  // The link joins the content base URL, "asset/", the new id and "/binary"; for
                  // id 42 that is the base followed by asset/42/binary.
                  asset.externalLink = ElrenoSettings.INSTANCE.getFan360ContentURL(getBaseContext())
                          + "asset/" + contentAsset.id + "/binary";
                  asset.externalId = contentAsset.id;
                  am.updateAsset(ProfileImagePickerActivity.this, asset);
                }

              }

              @Override
              public void onFailure(Call<ContentAsset> call, Throwable t) {
                ElrenoLogger.showGenericError(ProfileImagePickerActivity.this, t);
                finish();
              }
            });
  }

  @Override
  public void onProfileUpdateSucceeded(Account account) {
    ElrenoLogger.showSuccess(this, R.string.profile_update_success);
    removeProfileChangeListener();
    finish();
  }

  @Override
  public void onProfileUpdateFailed(ProfileUpdateType profileUpdateType, Throwable t) {
    ElrenoLogger.showGenericError(ProfileImagePickerActivity.this, t);
    removeProfileChangeListener();
    finish();
  }

  /**
   * The manager instance is null-checked here as it is in the upload callback.
   */
  private void removeProfileChangeListener() {
    AccountManager am = AccountManager.getInstance();
    if (am != null) {
      am.removeListener(this);
    }
  }
}
