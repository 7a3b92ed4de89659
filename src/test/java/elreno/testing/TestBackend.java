package elreno.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.FirebaseApp;

import org.robolectric.RuntimeEnvironment;

import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.manager.NewPushManager;
import elreno.manager.VenueKmlManager;
import elreno.manager.location.LocalLocationManager;
import elreno.manager.authentication.DefaultAuthenticationListener;
import elreno.providers.ElrenoConfigProvider;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.service.retrofit.provider.RetrofitVenueMapAssetServiceProvider;
import elreno.util.ActivityLifecycleManager;
import stubs.backend.BackendStub;

/**
 * Test support: one backend stand-in for the whole run, the app pointed at it through its own setting, and the app's
 * process-wide singletons dropped between tests (each Robolectric test gets a new Application).
 */
public final class TestBackend {

    private static BackendStub sStub;

    private static final Class<?>[] SINGLETONS = {
            RetrofitFan360ServiceProvider.class, RetrofitVenueMapAssetServiceProvider.class, AuthenticationManager.class,
            DefaultAuthenticationListener.class, AccountManager.class, NewPushManager.class, ElrenoConfigProvider.class,
            FirebaseAnalyticsManager.class, VenueKmlManager.class, ActivityLifecycleManager.class};

    static {
        // On a device Retrofit hands answers to the main thread; it knows the platform by the VM name, which under
        // Robolectric is the host's, so its platform is made here as on a device (the name is put back at once).
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestBackend.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private TestBackend() {
    }

    public static synchronized BackendStub stub() {
        if (sStub == null) {
            try {
                sStub = BackendStub.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sStub;
    }

    /** Points the app at the stand-in and returns the application context. */
    public static Context connect() {
        Context context = RuntimeEnvironment.getApplication();
        // On a device the manifest's FirebaseInitProvider does this at process start; Robolectric starts no providers.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == type) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // The last position LocalLocationManager (a process-wide object) had is forgotten too.
        try {
            Field location = LocalLocationManager.class.getDeclaredField("mCurrentLocation");
            location.setAccessible(true);
            ((MutableLiveData<?>) location.get(null)).setValue(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        elreno.setting.ElrenoSettings.INSTANCE.setFan360CoreURL(context, stub().getBaseUrl());
        return context;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
