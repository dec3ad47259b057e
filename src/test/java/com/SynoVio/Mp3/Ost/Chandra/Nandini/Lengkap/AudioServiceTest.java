/*
 * Drives AudioService directly, with no screen. Before each test a real AudioCacheService is
 * bound, AudioService is created with a START intent, and a three-track playlist is handed to it
 * with autoplay off. send passes an action straight to onStartCommand and idles the main looper,
 * so each test runs in virtual time. The shadow media player makes every track 10 s long, so
 * idling 10 s reaches a track's end. states() reads the state-change broadcasts in the order they
 * were sent, which is how the tests check transitions.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives AudioService as the audio screens do: bind with START, setPlaylist, then the action intents. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String P = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.";
    private Application app;
    private AudioService audioService;
    private Playlist playlist;
    private AudioCacheService cache;

    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        // Every track the player opens lasts 10 s and is prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The offline cache that AudioService binds for downloaded tracks.
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Any bind to AudioCacheService gets this instance's binder, so the playing service and
        // the test share one cache.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        Intent start = new Intent(P + "audio.action.START", null, app, AudioService.class);
        start.putExtra(P + "extra.PLAYER_TYPE", 0);
        AudioService created = Robolectric.buildService(AudioService.class, start).create().get();
        // Runs anything the service posted while being created before its binder is taken.
        shadowOf(Looper.getMainLooper()).idle();
        // The service reached through the binder's reference is the one the tests drive, as a
        // screen would after binding.
        audioService = (AudioService) ((LocalBinder) created.onBind(start)).serviceReference.get();

        playlist = tracks().build();
        playlist.id = "Audio263631/playlist_745312_647135_263631";
        audioService.setPlaylist(playlist);
        // Playback starts from the first track and waits for an explicit play action rather than
        // starting on its own.
        audioService.startPosition = 0;
        audioService.setAutoPlay(false);
    }

    /** Audio263631's first three tracks: two asset tracks and a live stream. */
    private Playlist.Builder tracks() {
        Playlist.Builder builder = new Playlist.Builder(app);
        builder.items.add(new AudioItem("Audio263631_1.mp3", "Title Song", "", AudioItem.Type.ASSET));
        builder.items.add(new AudioItem("Audio263631_2.mp3", "Closing Song", "", AudioItem.Type.ASSET));
        builder.items.add(new AudioItem("http://127.0.0.1:18080/;stream.mp3", "Live Radio", "", AudioItem.Type.STREAM));
        return builder;
    }

    private void send(String action, int trackIndex) {
        Intent intent = new Intent(action, null, app, audioService.getClass());
        // A negative index leaves the extra out, as pause does, since it acts on the current
        // track.
        if (trackIndex >= 0) {
            intent.putExtra(P + "extra.TRACK_INDEX", trackIndex);
        }
        audioService.onStartCommand(intent, 0, 1);
        // Runs what onStartCommand posted, so the state broadcasts it causes are already sent when
        // send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> states() {
        List<String> states = new ArrayList<>();
        // Scans every broadcast since the test began and keeps only state changes, in the order
        // they were sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ((P + "broadcast.STATE_CHANGED").equals(i.getAction())) {
                states.add(i.getStringExtra(P + "extra.STATE"));
            }
        }
        return states;
    }

    @Test
    public void playAfterPauseResumesTheSameTrack() {
        send(audioService.getPlayAction(), 0);
        // 3 s of virtual playback. The pause holds the position at 3000 ms, and the following play
        // on the same index resumes there instead of restarting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        send(audioService.getPauseAction(), -1);
        send(audioService.getPlayAction(), playlist.getCurrentIndex());

        assertEquals(List.of("Preparing", "Playing", "Paused", "Playing"), states());
        assertEquals(3000, audioService.getCurrentPosition());
    }

    @Test
    public void theEndOfATrackFollowsRepeatAndShuffle() {
        audioService.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        send(audioService.getPlayAction(), 0);
        // 10 s is the whole track, so its end is reached; with one-track repeat the same item is
        // playing again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertSame(playlist.getItem(0), audioService.getCurrentItem());
        assertTrue(audioService.isPlaying());

        audioService.setRepeatMode(Playlist.RepeatMode.OFF);
        // Index 2 is the last track; with repeat off, its end stops playback.
        send(audioService.getPlayAction(), 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertTrue(audioService.isStopped());

        audioService.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        // With repeat over all tracks, the last track's end wraps to the first item.
        send(audioService.getPlayAction(), 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertSame(playlist.getItem(0), audioService.getCurrentItem());

        // Shuffled, the track after the current one is the next of the play order.
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.shuffle();
        // A second list with the same items, play order and modes predicts where a track's end
        // should lead, without moving the service's playlist.
        Playlist order = tracks().build();
        order.id = playlist.id;
        order.copyOrderFrom(playlist);
        order.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        order.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        order.setCurrentIndex(playlist.getCurrentIndex());
        // The copy advances as on a track's end; after the current track's 10 s the service's
        // playlist must stand at the same index and still play.
        order.next(Playlist.AdvanceReason.TRACK_ENDED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(order.getCurrentIndex(), playlist.getCurrentIndex());
        assertTrue(audioService.isPlaying());
    }

    @Test
    public void aTrackThatCannotBeOpenedIsReportedAsAnError() {
        // Opening the stream's data source throws, so play fails at once instead of preparing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(
                playlist.getItem(2).uri), new java.io.IOException("unreachable"));
        send(audioService.getPlayAction(), 2);

        assertTrue(audioService.isStopped());
        // The error is the last broadcast sent, and its message is built from the failing track's
        // title.
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(P + "broadcast.ERROR", last.getAction());
        assertEquals(app.getString(R.string.playback_error, "Live Radio"), last.getStringExtra(P + "extra.ERROR_MESSAGE"));
    }
}
