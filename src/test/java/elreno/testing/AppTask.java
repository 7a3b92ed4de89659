package elreno.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.facebook.FacebookSdk;
import com.melrera.elreno.core.R;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import elreno.module.main.HomeTabActivity;
import elreno.module.media.view.RadioService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.setting.ElrenoSettings;

/**
 * Test support: the app's task as Android keeps it, under Robolectric. The activities the app starts are created on
 * top, the one below paused and stopped; a finished activity leaves the task and its result goes to the activity that
 * started it for a result; NEW_TASK|CLEAR_TASK empties the task and CLEAR_TOP|SINGLE_TOP hands the intent to an
 * instance already in it. Every screen reached is recorded (and printed when {@link #log} is set).
 */
public final class AppTask {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent request;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, Intent request, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.request = request;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Entry> mStack = new ArrayList<>();
    private Activity mAny;
    private Entry mOutside;
    public final List<String> screens = new ArrayList<>();
    public PrintStream log;

    /** A user who has used the app before: location allowed and terms accepted. Returns the application context. */
    public static Context returningUser() {
        Context context = TestBackend.connect();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ElrenoSettings.INSTANCE.setHasAcceptedTerms(context, true);
        return context;
    }

    /** Launches the app as the home screen does: the MAIN/LAUNCHER intent of its package. */
    public static AppTask launch() {
        return launch((PrintStream) null);
    }

    public static AppTask launch(PrintStream log) {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launcher == null) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        return launch(launcher, log);
    }

    public static AppTask launch(Intent intent, PrintStream log) {
        // At process start the platform runs the manifest's init providers; Robolectric starts none.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        }
        // The system creates a bound service and hands its binder to the binding screens; Robolectric hands null.
        Application app = RuntimeEnvironment.getApplication();
        RadioService radio = Robolectric.buildService(RadioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                radio.onBind(new Intent(app, RadioService.class)));
        // The platform's media player takes any stream; Robolectric's only those it is told of.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppTask task = new AppTask();
        task.log = log;
        task.start(intent, -1);
        task.settle();
        return task;
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).activity();
    }

    public List<Activity> activities() {
        List<Activity> activities = new ArrayList<>();
        for (Entry entry : mStack) {
            activities.add(entry.activity());
        }
        return activities;
    }

    /** Runs the app (main looper, network answers, screen changes) until the top screen is of the given type. */
    public <T extends Activity> T waitFor(Class<T> type) {
        TestBackend.await(() -> {
            settle();
            return type.isInstance(top());
        });
        return type.cast(top());
    }

    /** Runs the main looper and the screen changes it brings until nothing more happens. */
    public void settle() {
        while (step()) {
            // again
        }
    }

    /** Runs the app until the screens are still and every request to the backend has its answer. */
    public void settleNetwork() {
        TestBackend.await(() -> {
            settle();
            return requestsInFlight() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /**
     * At the home screen: taps the tab of that name, then the text of its page (a button, a card) once the page shows
     * it. A row below the screen's height is not laid out: a test taps it on a taller screen (qualifiers "h2000dp").
     */
    public void tapInTab(String tab, String text) {
        HomeTabActivity home = waitFor(HomeTabActivity.class);
        tapWhenShown(home.findViewById(R.id.homeTabBar), tab);
        tapWhenShown(home.findViewById(R.id.homeViewPager), text);
    }

    private void tapWhenShown(View root, String text) {
        TestBackend.await(() -> {
            settle();
            return Views.find(root, text) != null;
        });
        Views.tap(Views.find(root, text));
        settle();
    }

    /** Answers the top screen's last permission request as the user would. */
    public void answerPermission(boolean granted) {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        ((ActivityCompat.OnRequestPermissionsResultCallback) activity)
                .onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** The last intent that left the app (another app or a library's own screen), or null. */
    public Intent outside() {
        settle();
        return mOutside == null ? null : mOutside.request;
    }

    /** Gives the answer of the screen outside the app to the activity that asked for it. */
    public void answerOutside(int resultCode, Intent data) {
        shadowOf(mOutside.caller).receiveResult(mOutside.request, resultCode, data);
        mOutside = null;
        settle();
    }

    /** Presses Back on the top screen. */
    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Calls of the app's backend client not yet answered. */
    private static int requestsInFlight() {
        try {
            Field instance = RetrofitFan360ServiceProvider.class.getDeclaredField("sServiceProvider");
            instance.setAccessible(true);
            Object provider = instance.get(null);
            if (provider == null) {
                return 0;
            }
            Field retrofit = RetrofitFan360ServiceProvider.class.getDeclaredField("retrofit");
            retrofit.setAccessible(true);
            Dispatcher dispatcher = ((OkHttpClient) ((Retrofit) retrofit.get(provider)).callFactory()).dispatcher();
            return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean step() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult next = mAny == null ? null : shadowOf(mAny).getNextStartedActivityForResult();
        if (next != null) {
            start(next.intent, next.requestCode);
            return true;
        }
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (mStack.get(i).activity().isFinishing()) {
                remove(i, true);
                return true;
            }
        }
        return false;
    }

    private void start(Intent intent, int requestCode) {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            component = info == null || info.activityInfo == null ? null
                    : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            record("(permission request)");
            return;
        }
        if (component == null || !component.getPackageName().equals(context.getPackageName())
                || !component.getClassName().matches("(elreno|com\\.melrera)\\..*")) {
            // Another app or a library's own screen (a sign-in service): the test gives its answer.
            mOutside = new Entry(null, top(), intent, requestCode);
            record("(outside the app) " + intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!mStack.isEmpty()) {
                remove(mStack.size() - 1, false);
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < mStack.size(); i++) {
                if (type.isInstance(mStack.get(i).activity())) {
                    while (mStack.size() > i + 1) {
                        remove(mStack.size() - 1, false);
                    }
                    if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        bringUp(mStack.get(i));
                        mStack.get(i).controller.newIntent(intent);
                        record(type.getSimpleName() + " (again)");
                        return;
                    }
                    remove(i, false);
                    break;
                }
            }
        }
        Entry below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        if (below != null && state(below).isAtLeast(Lifecycle.State.RESUMED)) {
            below.controller.pause();
        }
        Entry entry = new Entry(Robolectric.buildActivity(type, intent), requestCode >= 0 && below != null ? below.activity() : null,
                intent, requestCode);
        mStack.add(entry);
        mAny = entry.activity();
        record(type.getSimpleName());
        entry.controller.setup();
        if (below != null && state(below).isAtLeast(Lifecycle.State.STARTED)) {
            below.controller.stop();
        }
    }

    /** A finished activity gives its result and the one below comes up; a cleared one just goes. */
    private void remove(int index, boolean finished) {
        Entry entry = mStack.remove(index);
        Activity activity = entry.activity();
        if (state(entry).isAtLeast(Lifecycle.State.RESUMED)) {
            entry.controller.pause();
        }
        if (finished && entry.caller != null && mStack.contains(find(entry.caller))) {
            shadowOf(entry.caller).receiveResult(entry.request, shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
        if (finished && index == mStack.size() && !mStack.isEmpty()) {
            bringUp(mStack.get(mStack.size() - 1));
        }
        if (state(entry).isAtLeast(Lifecycle.State.STARTED)) {
            entry.controller.stop();
        }
        if (state(entry) != Lifecycle.State.DESTROYED) {
            entry.controller.destroy();
        }
    }

    private Entry find(Activity activity) {
        for (Entry entry : mStack) {
            if (entry.activity() == activity) {
                return entry;
            }
        }
        return null;
    }

    private void bringUp(Entry entry) {
        if (state(entry) == Lifecycle.State.CREATED) {
            entry.controller.restart();
            if (state(entry) == Lifecycle.State.CREATED) {
                entry.controller.start();
            }
        }
        if (!state(entry).isAtLeast(Lifecycle.State.RESUMED)) {
            entry.controller.resume();
        }
    }

    private static Lifecycle.State state(Entry entry) {
        return ((LifecycleOwner) entry.activity()).getLifecycle().getCurrentState();
    }

    private void record(String screen) {
        screens.add(screen);
        if (log != null) {
            log.println("screen: " + screen);
        }
    }
}
