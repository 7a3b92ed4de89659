/*
 * Opens the light-up screen by deep link and accepts its warning dialog. It then filters the seat
 * picker down to a single match and confirms it. The test checks the exact foreground and
 * background colours of the resulting light-up fragment. It then recreates the activity, as on a
 * rotation, and checks that the light-up fragment is restored instead of the earlier steps.
 */
package elreno.module.lightUp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.melrera.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import elreno.testing.TestBackend;
import elreno.util.ElrenoNavigator;

@RunWith(RobolectricTestRunner.class)
public class LightUpActivityTest {

    @Test
    public void deepLinkLoadsConfigThenWarningAcceptedAndSeatPickedShowsItsColoursWhichARotationKeeps() {
        Context context = TestBackend.connect();
        ActivityController<LightUpActivity> controller = Robolectric.buildActivity(LightUpActivity.class,
                ElrenoNavigator.generateInternalNavigationIntent(context, "elreno-internal://lightup")).setup();
        LightUpActivity activity = controller.get();

        // The warning dialog appears only after the config has loaded, so it is awaited rather
        // than read at once.
        TestBackend.await(() -> activity.getSupportFragmentManager().findFragmentByTag("warningFragment") != null);
        DialogFragment warning = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("warningFragment");
        ((AlertDialog) warning.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal and the next fragment change run before the picker is read
        // from the container.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment picker = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        AutoCompleteTextView seat = picker.getView().findViewById(R.id.filter);
        // "aw" is expected to leave exactly one suggestion; filtering is asynchronous, hence the
        // await on the adapter count.
        seat.setText("aw");
        TestBackend.await(() -> seat.getAdapter().getCount() == 1);
        // The done action takes the sole match, and after idling the container holds the light-up
        // fragment instead of the picker.
        seat.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment light = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertEquals(LightUpFragment.class, light.getClass());
        // Both colours are compared as exact ARGB values taken from the background ColorDrawables.
        assertEquals(0xFFF0AA1E, ((ColorDrawable) light.getView().findViewById(R.id.foregroundView).getBackground()).getColor());
        assertEquals(0xFF1B3A5C, ((ColorDrawable) light.getView().findViewById(R.id.backgroundView).getBackground()).getColor());

        // A rotation: the recreated screen fetches the config again and keeps the restored light-up screen.
        LightUpActivity rotated = controller.recreate().get();
        // The progress indicator going away marks the end of the recreated activity's config
        // fetch, after which the container must still hold the restored light-up fragment.
        TestBackend.await(() -> rotated.findViewById(R.id.progressIndicator).getVisibility() == View.GONE);
        assertEquals(LightUpFragment.class,
                rotated.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
    }
}
