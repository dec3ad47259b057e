package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** Starts SetRingtoneService with the extras the audio screens put on its intent. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String S = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();

    private String setAs(AudioItem item, int type) {
        Intent serviceIntent = new Intent(app, SetRingtoneService.class);
        serviceIntent.putExtra(S + "AUDIO_ITEM", item);
        serviceIntent.putExtra(S + "AUDIO_FOLDER", "");
        serviceIntent.putExtra(S + "RINGTONE_TYPE", type);
        Robolectric.buildIntentService(SetRingtoneService.class, serviceIntent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    @Test
    public void theTrackBecomesTheDefaultSoundOfEachType() throws IOException {
        AudioItem item = new Playlist.Builder(app).fromResources(app, R.array.Audio263631_track_files,
                R.array.Audio263631_track_titles, R.array.Audio263631_track_descriptions, R.array.Audio263631_track_types)
                .build().getItem(0);
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int i = 0; i < types.length; i++) {
            assertEquals(S + "RINGTONE_SET", setAs(item, types[i]));
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            assertNotNull(sound);
            // The default is the media store's copy of the track's audio.
            try (InputStream copy = app.getContentResolver().openInputStream(sound);
                 InputStream track = app.getAssets().open(item.uri)) {
                assertArrayEquals(readAll(track), readAll(copy));
            }
        }
    }

    @Test
    public void aTrackThatCannotBeReadIsReportedAsAnError() {
        AudioItem missing = new AudioItem("missing.mp3", "Missing", "", AudioItem.Type.ASSET);
        assertEquals(S + "ERROR", setAs(missing, RingtoneManager.TYPE_ALARM));
    }
}
