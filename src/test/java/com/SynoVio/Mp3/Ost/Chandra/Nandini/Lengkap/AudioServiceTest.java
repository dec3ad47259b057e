package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.io.File;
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
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        Intent start = new Intent(P + "audio.action.START", null, app, AudioService.class);
        start.putExtra(P + "extra.PLAYER_TYPE", 0);
        AudioService created = Robolectric.buildService(AudioService.class, start).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        audioService = (AudioService) ((LocalBinder) created.onBind(start)).serviceReference.get();

        playlist = tracks().build();
        playlist.id = "Audio263631/playlist_745312_647135_263631";
        audioService.setPlaylist(playlist);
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
        if (trackIndex >= 0) {
            intent.putExtra(P + "extra.TRACK_INDEX", trackIndex);
        }
        audioService.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ((P + "broadcast.STATE_CHANGED").equals(i.getAction())) {
                states.add(i.getStringExtra(P + "extra.STATE"));
            }
        }
        return states;
    }

    @Test
    public void playPlaysTheChosenTrackAndBroadcastsPreparingThenPlaying() {
        send(audioService.getPlayAction(), 1);

        assertEquals(List.of("Preparing", "Playing"), states());
        assertSame(playlist, audioService.getPlaylist());
        assertSame(playlist.getItem(1), audioService.getCurrentItem());
        assertEquals("Closing Song", audioService.getNowPlayingText());
        assertEquals(AudioService.AudioState.Playing, playlist.playerState);
        assertEquals(10000, audioService.getDuration());
        assertFalse(audioService.isStreaming());
    }

    @Test
    public void pauseStopNextAndPreviousChangeTheStateAndTheTrack() {
        send(audioService.getPlayAction(), 0);
        send(audioService.getPauseAction(), -1);
        assertTrue(audioService.isPaused());

        send(audioService.getNextAction(), -1);
        assertTrue(audioService.isPlaying());
        assertSame(playlist.getItem(1), audioService.getCurrentItem());

        send(audioService.getNextAction(), -1);
        assertSame(playlist.getItem(2), audioService.getCurrentItem());
        assertTrue(audioService.isStreaming());

        send(audioService.getPreviousAction(), -1);
        assertEquals(1, playlist.getCurrentIndex());

        send(audioService.getStopAction(), -1);
        assertTrue(audioService.isStopped());
        assertFalse(audioService.hasTrack());
        assertEquals(-1, audioService.getCurrentPosition());
        assertEquals(app.getString(R.string.no_track), audioService.getNowPlayingText());
        assertEquals(List.of("Preparing", "Playing", "Paused", "Preparing", "Playing", "Preparing", "Playing",
                "Preparing", "Playing", "Stopped"), states());
    }

    @Test
    public void playAfterPauseResumesTheSameTrack() {
        send(audioService.getPlayAction(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        send(audioService.getPauseAction(), -1);
        send(audioService.getPlayAction(), playlist.getCurrentIndex());

        assertEquals(List.of("Preparing", "Playing", "Paused", "Playing"), states());
        assertEquals(3000, audioService.getCurrentPosition());
    }

    @Test
    public void seekToMovesThePositionAndBroadcastsIt() {
        send(audioService.getPlayAction(), 0);
        audioService.seekTo(4000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4000, audioService.getCurrentPosition());
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(P + "broadcast.POSITION_CHANGED", last.getAction());
        assertEquals(4000, last.getIntExtra(P + "extra.SEEK_POSITION", -1));
    }

    @Test
    public void theEndOfATrackFollowsRepeatAndShuffle() {
        audioService.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        send(audioService.getPlayAction(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertSame(playlist.getItem(0), audioService.getCurrentItem());
        assertTrue(audioService.isPlaying());

        audioService.setRepeatMode(Playlist.RepeatMode.OFF);
        send(audioService.getPlayAction(), 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertTrue(audioService.isStopped());

        audioService.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        send(audioService.getPlayAction(), 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertSame(playlist.getItem(0), audioService.getCurrentItem());

        // Shuffled, the track after the current one is the next of the play order.
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.shuffle();
        Playlist order = tracks().build();
        order.id = playlist.id;
        order.copyOrderFrom(playlist);
        order.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        order.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        order.setCurrentIndex(playlist.getCurrentIndex());
        order.next(Playlist.AdvanceReason.TRACK_ENDED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(order.getCurrentIndex(), playlist.getCurrentIndex());
        assertTrue(audioService.isPlaying());
    }

    @Test
    public void aDownloadedTrackPlaysFromItsFileInTheCache() throws Exception {
        String uri = "http://127.0.0.1:18080/theme.mp3";
        Playlist.Builder builder = new Playlist.Builder(app);
        builder.items.add(new AudioItem(uri, "Theme", "", AudioItem.Type.REMOTE));
        audioService.setPlaylist(builder.build());
        File file = new File(app.getCacheDir(), "theme.mp3");
        assertTrue(file.createNewFile());
        cache.setPath(uri, file.getPath());
        cache.setDownloaded(uri, true);
        // Only the cached file can be played: the address is unknown to the player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(file.getPath()))
                ? new ShadowMediaPlayer.MediaInfo(10000, 0) : null);

        send(audioService.getPlayAction(), 0);

        assertTrue(audioService.isPlaying());
        assertFalse(audioService.isStreaming());
    }

    @Test
    public void aTrackThatCannotBeOpenedIsReportedAsAnError() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(
                playlist.getItem(2).uri), new java.io.IOException("unreachable"));
        send(audioService.getPlayAction(), 2);

        assertTrue(audioService.isStopped());
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(P + "broadcast.ERROR", last.getAction());
        assertEquals(app.getString(R.string.playback_error, "Live Radio"), last.getStringExtra(P + "extra.ERROR_MESSAGE"));
    }
}
