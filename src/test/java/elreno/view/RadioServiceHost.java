package elreno.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import elreno.module.media.view.RadioService;

/**
 * Test support: does what the system does for the app's RadioService (creates it and hands its binder to the screens
 * that bind it) and lets the platform's media player know the stream URLs (ShadowMediaPlayer plays only known ones).
 */
public final class RadioServiceHost {

    private RadioServiceHost() {
    }

    private static Application sApp;
    private static RadioService sService;

    /** The app's RadioService of this test's application, created once. */
    public static RadioService ensureStarted() {
        if (sApp != RuntimeEnvironment.getApplication()) {
            sService = start();
        }
        return sService;
    }

    public static RadioService start(String... streamUrls) {
        Application app = RuntimeEnvironment.getApplication();
        sApp = app;
        for (String url : streamUrls) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        RadioService service = Robolectric.buildService(RadioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                service.onBind(new Intent(app, RadioService.class)));
        sService = service;
        return service;
    }
}
