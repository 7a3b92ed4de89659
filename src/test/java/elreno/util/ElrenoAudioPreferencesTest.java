/*
 * Checks ElrenoAudioPreferences' stored position per audio: values saved under two random UUIDs
 * read back independently, clearAudioDuration removes only its own entry, and clear removes all,
 * with a removed entry reading as 0.
 */
package elreno.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ElrenoAudioPreferencesTest {

    @Test
    public void playbackPositionIsKeptPerAudioUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        // Random ids keep the two entries distinct from each other and from any entry another test
        // may have written.
        UUID episode = UUID.randomUUID();
        UUID other = UUID.randomUUID();

        ElrenoAudioPreferences.INSTANCE.addAudioDuration(context, episode, 4200);
        ElrenoAudioPreferences.INSTANCE.addAudioDuration(context, other, 17);
        assertEquals(4200, ElrenoAudioPreferences.INSTANCE.getAudioDuration(context, episode));

        ElrenoAudioPreferences.INSTANCE.clearAudioDuration(context, episode);
        assertEquals(0, ElrenoAudioPreferences.INSTANCE.getAudioDuration(context, episode));
        // The other id still reads 17, so clearing one entry leaves the rest.
        assertEquals(17, ElrenoAudioPreferences.INSTANCE.getAudioDuration(context, other));

        ElrenoAudioPreferences.INSTANCE.clear(context);
        assertEquals(0, ElrenoAudioPreferences.INSTANCE.getAudioDuration(context, other));
    }
}
