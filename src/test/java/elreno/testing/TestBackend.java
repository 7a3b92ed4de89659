package elreno.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.melrera.elreno.fan360.account.Account;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.RuntimeEnvironment;

import elreno.initializers.AppStateInitializer;
import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.manager.AuthenticationManagerTest;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.manager.NewPushManager;
import elreno.manager.VenueKmlManager;
import elreno.manager.location.LocalLocationManager;
import elreno.manager.authentication.DefaultAuthenticationListener;
import elreno.module.media.view.RadioService;
import elreno.module.video.ElrenoVideoCache;
import elreno.providers.ElrenoConfigProvider;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.service.retrofit.provider.RetrofitVenueMapAssetServiceProvider;
import elreno.util.ActivityLifecycleManager;
import stubs.backend.BackendStub;

/**
 * Test support: one backend stand-in for the whole run, the app pointed at it through its own settings, and the app's
 * process-wide singletons dropped between tests (each Robolectric test gets a new Application).
 */
public final class TestBackend {

    private static BackendStub sStub;

    private static final Class<?>[] SINGLETONS = {
            RetrofitFan360ServiceProvider.class, RetrofitVenueMapAssetServiceProvider.class, AuthenticationManager.class,
            DefaultAuthenticationListener.class, AccountManager.class, NewPushManager.class, ElrenoConfigProvider.class,
            FirebaseAnalyticsManager.class, VenueKmlManager.class, ActivityLifecycleManager.class, RadioService.class,
            // process-wide library singletons holding the previous test's Application (receivers, cache directories)
            LocalBroadcastManager.class, ImageLoader.class, ElrenoVideoCache.class};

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
        // A new process has no other Firebase app yet; FirebaseApp keeps those of earlier tests (e.g. legacy push).
        for (FirebaseApp app : FirebaseApp.getApps(context)) {
            if (!app.getName().equals(FirebaseApp.DEFAULT_APP_NAME)) {
                app.delete();
            }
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
        try {
            Field initialized = AppStateInitializer.class.getDeclaredField("sInitialized");
            initialized.setAccessible(true);
            initialized.set(null, false);
            // the last position LocalLocationManager (a process-wide object) had is forgotten too
            Field location = LocalLocationManager.class.getDeclaredField("mCurrentLocation");
            location.setAccessible(true);
            ((MutableLiveData<?>) location.get(null)).setValue(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        elreno.setting.ElrenoSettings.INSTANCE.setFan360CoreURL(context, stub().getBaseUrl());
        elreno.setting.ElrenoSettings.INSTANCE.setFan360ContentURL(context, stub().getBaseUrl() + "api/");
        return context;
    }

    /** Signs a new member up and loads the account, as the start-up screen does after sign-in; returns the id. */
    public static String signUpWithAccount(Context context) {
        String id = signUp(context);
        loadAccount(context);
        return id;
    }

    /** Loads the signed-in member's account as the app does after sign-in. */
    public static Account loadAccount(Context context) {
        AuthenticationManager auth = AuthenticationManager.getInstance();
        AtomicReference<Account> loaded = new AtomicReference<>();
        AccountManager.getInstance().init(context, auth.getAuthenticatedCustomerId(context), auth.getSessionToken(context),
                new retrofit2.Callback<Account>() {
                    @Override public void onResponse(retrofit2.Call<Account> call, retrofit2.Response<Account> response) {
                        loaded.set(AccountManager.getInstance().getAccount());
                    }
                    @Override public void onFailure(retrofit2.Call<Account> call, Throwable t) {
                        throw new AssertionError(t);
                    }
                });
        await(() -> loaded.get() != null);
        return loaded.get();
    }

    /** Signs a new member with a fresh e-mail up through the app; returns the id. */
    public static String signUp(Context context) {
        return signUp(context, "fan-" + java.util.UUID.randomUUID() + "@example.com");
    }

    /** Signs a new member up through the app (listeners not told, as for a member stored by an earlier run); returns the id. */
    public static String signUp(Context context, String email) {
        AtomicReference<Object> outcome = new AtomicReference<>();
        AuthenticationManager.getInstance().createAccount(context, AuthenticationManagerTest.newMember(email, "Secret123"),
                new AuthenticationManager.AuthenticationCallback() {
                    @Override public void onAuthenticated() { outcome.set("ok"); }
                    @Override public void onAuthenticationError(Throwable e) { outcome.set(e); }
                    @Override public void onUnauthorizedError(Throwable e) { outcome.set(e); }
                }, false);
        await(() -> outcome.get() != null);
        if (outcome.get() instanceof Throwable) {
            throw new AssertionError((Throwable) outcome.get());
        }
        return AuthenticationManager.getInstance().getAuthenticatedCustomerId(context);
    }

    /** The HTTP status of a GET of the stand-in's path, with the session token if not null. */
    public static int status(String path, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(stub().getBaseUrl() + path).openConnection();
            if (token != null) {
                connection.setRequestProperty("X-Auth-Token", token);
            }
            return connection.getResponseCode();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The body of a GET of the stand-in's path (what the stand-in keeps, for checks). */
    public static String body(String path) {
        try (InputStream in = new URL(stub().getBaseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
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
