package elreno.module.fancam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.melrera.elreno.core.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import elreno.module.ElrenoActivity;
import elreno.module.main.ElrenoLogger;

/**
 * Shows the photo ImageProcessor composed for the last capture, with where and at which event it
 * was taken, and shares it together with the screen's share text.
 */
public class FancamPreviewActivity extends ElrenoActivity {

    private static final String FILE_PROVIDER = ".fileProvider";
    private static final String SHARED_PHOTO_DIRECTORY = "fancam";
    private static final String SHARED_PHOTO_NAME = "fancam.jpg";

    private CharSequence mLocationDisplay;
    private String mEventName;
    private String mShareText;

    @Override
    public int getContentResourceID() {
        return R.layout.fancam_preview_activity;
    }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);

        if (extras != null) {
            // FancamFragment puts the location label as a CharSequence (the not-found string or
            // the label's text).
            mLocationDisplay = extras.getCharSequence("locationDisplay");
            mEventName = extras.getString("eventName");
            mShareText = extras.getString("shareText");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bitmap photo = ImageProcessor.getInstance().getProcessedImage();
        // The photo lives only in the processor, so after the process was killed there is nothing
        // to show.
        if (photo == null) {
            ElrenoLogger.showOopsError(this);
            finish();
            return;
        }

        ImageView photoView = findViewById(R.id.fancamPreviewImage);
        photoView.setImageBitmap(photo);

        TextView locationText = findViewById(R.id.fancamPreviewLocation);
        locationText.setText(mLocationDisplay);

        TextView eventText = findViewById(R.id.fancamPreviewEvent);
        if (TextUtils.isEmpty(mEventName)) {
            eventText.setVisibility(View.GONE);
        } else {
            eventText.setText(mEventName);
        }

        findViewById(R.id.fancamShareButton).setOnClickListener(view -> sharePhoto(photo));
    }

    private void sharePhoto(Bitmap photo) {
        // The photo is written to the cache so that other apps can read it through the file
        // provider. Each share overwrites the previous file.
        File directory = new File(getCacheDir(), SHARED_PHOTO_DIRECTORY);
        directory.mkdirs();
        File file = new File(directory, SHARED_PHOTO_NAME);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            ElrenoLogger.showGenericError(this, e);
            return;
        }

        Uri uri = FileProvider.getUriForFile(this, getPackageName() + FILE_PROVIDER, file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        if (!TextUtils.isEmpty(mShareText)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, mShareText);
        }
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_image_header_text)));
    }
}
