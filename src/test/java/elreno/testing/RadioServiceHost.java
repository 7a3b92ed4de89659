package elreno.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import elreno.module.media.view.RadioService;

/**
 * Test support: does what the system does for the app's RadioService (creates it once per test, as in a new process,
 * and hands its binder to the screens that bind it), and lets the platform's media player play any source, such as the
 * stand-in's audio (ShadowMediaPlayer plays only sources it is told of): one minute, prepared at once.
 */
public final class RadioServiceHost {

    private static Application sApp;
    private static RadioService sService;

    private RadioServiceHost() {
    }

    public static RadioService ensureStarted() {
        Application app = RuntimeEnvironment.getApplication();
        if (sApp != app) {
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
            // A new process: the service instance that its binder hands out is this test's.
            try {
                Field instance = RadioService.class.getDeclaredField("mInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            sService = Robolectric.buildService(RadioService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                    sService.onBind(new Intent(app, RadioService.class)));
            sApp = app;
        }
        return sService;
    }
}
