package elreno.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elreno.module.images.ElrenoImageLoadingListener;
import elreno.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class AssetImageViewTest {

    /** Each image answer as "ok <uri>" or "failed <uri>". */
    private final List<String> answers = new ArrayList<>();

    /**
     * The 300×200 size given here is what server-side scaling later sends as maxImageWidth=300 and
     * maxImageHeight=200.
     */
    private <V extends AbstractAssetImageView> V show(AppCompatActivity activity, V view) {
        view.setImageLoadingListener(new ElrenoImageLoadingListener() {
            // A completed load with a null bitmap is recorded as "none" so it is told apart from a
            // real image.
            @Override public void onLoadingComplete(String uri, View v, Bitmap bitmap) { answers.add((bitmap == null ? "none " : "ok ") + uri); }
            @Override public void onLoadingFailed(String uri, View v, FailReason reason) { answers.add("failed " + uri); }
        });
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(300, 200));
        return view;
    }

    private String next(AbstractAssetImageView view) {
        // Index of the answer to wait for; earlier answers are skipped, so each call returns
        // exactly the next one.
        int before = answers.size();
        View root = view.getRootView();
        TestBackend.await(() -> {
            // Measured and laid out on every poll of await so the added views have their size
            // while the load runs; the root gets a 1080×1920 screen.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return answers.size() > before;
        });
        return answers.get(before);
    }

    @Test
    public void imagesLoadByAssetIdWithServerScalingAndByUrl() {
        // connect resets the app's singletons and sets the content URL to base + "api/", which is
        // why every asset URL below carries that prefix.
        TestBackend.connect();
        String base = TestBackend.stub().getBaseUrl();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        SimpleAssetImageView image = show(activity, new SimpleAssetImageView(activity));
        image.loadAsset("logo-comets");
        // An asset id becomes content URL + "asset/<id>/binary", here base +
        // "api/asset/logo-comets/binary".
        assertEquals("ok " + base + "api/asset/logo-comets/binary", next(image));
        assertTrue(image.hasResult());

        image.setUseServerSideScaling(true);
        image.setTopCrop();
        image.loadExternalAsset(Uri.parse(base + "api/asset/banner-home/binary"));
        // With server scaling and top crop on, the view's 300×200 size and strategy TOP are
        // appended as query parameters to the given URL.
        assertEquals("ok " + base + "api/asset/banner-home/binary?maxImageWidth=300&maxImageHeight=200&imageCroppingStrategy=TOP", next(image));

        GenericCircleAssetImageView badge = show(activity, new GenericCircleAssetImageView(activity));
        badge.loadExternalAsset(base + "api/asset/logo-harbor/binary");
        assertEquals("ok " + base + "api/asset/logo-harbor/binary", next(badge));
        // The circle view shows its bitmap through a RoundedBitmapDrawable.
        assertTrue(badge.getDrawable() instanceof RoundedBitmapDrawable);

        image.loadAsset("no-such-asset");
        // An unknown id still requests the same URL pattern but gets the failure callback instead
        // of a bitmap.
        assertEquals("failed " + base + "api/asset/no-such-asset/binary", next(image));
    }
}
