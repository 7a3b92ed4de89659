package elreno.testing;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test support: stands in for the Firebase Analytics SDK's logEvent (which uploads nothing here) and keeps each event
 * as "name" or "name key=value ..." (keys sorted), so a test can see what the app reported. Use with
 * {@code @Config(shadows = RecordedAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")}.
 */
@Implements(value = FirebaseAnalytics.class, isInAndroidSdk = false)
public class RecordedAnalytics {

    public static final List<String> EVENTS = new ArrayList<>();

    @Implementation
    public void logEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name);
        if (params != null) {
            params.keySet().stream().sorted().forEach(key -> event.append(' ').append(key).append('=').append(params.get(key)));
        }
        EVENTS.add(event.toString());
    }
}
