/*
 * Runs SetRingtoneService once for each call, with an audio item, an empty folder and a ringtone
 * type in the intent extras. It then takes the action of the last broadcast the application sent
 * as the service's outcome.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Starts SetRingtoneService with the extras the audio screens put on its intent. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * The extra keys and the expected broadcast actions are this prefix plus a suffix, so the
     * prefix must match the service's own names.
     */
    private static final String S = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();

    private String setAs(AudioItem item, int type) {
        Intent serviceIntent = new Intent(app, SetRingtoneService.class);
        serviceIntent.putExtra(S + "AUDIO_ITEM", item);
        serviceIntent.putExtra(S + "AUDIO_FOLDER", "");
        serviceIntent.putExtra(S + "RINGTONE_TYPE", type);
        // handleIntent runs the service's intent handling on the test thread, so any broadcast is
        // already recorded when the next line reads it.
        Robolectric.buildIntentService(SetRingtoneService.class, serviceIntent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // If the service sent no broadcast, index -1 throws and the test fails at this line.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void aTrackThatCannotBeReadIsReportedAsAnError() {
        AudioItem missing = new AudioItem("missing.mp3", "Missing", "", AudioItem.Type.ASSET);
        assertEquals(S + "ERROR", setAs(missing, RingtoneManager.TYPE_ALARM));
    }
}
