package elreno.view;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import elreno.module.BaseViewPageFragment;
import elreno.module.ModuleActivity;
import elreno.testing.RadioServiceHost;
import elreno.testing.TestBackend;

/**
 * Test support: a content screen of the app's shell (ModuleActivity) showing one page tab, as the home screen's pager
 * does: the tab's fragment BaseViewPageFragment for the page type in the "pageType" extra.
 */
public class PageHost extends ModuleActivity {

    @Override
    public int getContentResourceID() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, BaseViewPageFragment.newInstance(getIntent().getStringExtra("pageType")))
                    .commitNow();
        }
    }

    public BaseViewPageFragment page() {
        return (BaseViewPageFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    public RecyclerView list() {
        return findViewById(R.id.recyclerView);
    }

    /** Starts the screen for the page type and waits for its first answer. */
    public static ActivityController<PageHost> open(String pageType) {
        RadioServiceHost.ensureStarted();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageHost.class).putExtra("pageType", pageType);
        ActivityController<PageHost> controller = Robolectric.buildActivity(PageHost.class, intent).setup();
        PageHost host = controller.get();
        TestBackend.await(() -> !host.page().isFirstLoad());
        host.layOut();
        return controller;
    }

    /** Lays the screen out at the display's size (the test's qualifiers), so the list binds the rows it shows. */
    public void layOut() {
        View root = getWindow().getDecorView();
        DisplayMetrics display = getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, display.widthPixels, display.heightPixels);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view at the adapter position, laid out. */
    public View row(int position) {
        list().scrollToPosition(position);
        layOut();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }
}
