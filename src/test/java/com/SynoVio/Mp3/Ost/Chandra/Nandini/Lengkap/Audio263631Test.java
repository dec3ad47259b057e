/*
 * Drives the Audio263631 screen through Robolectric as a user would, against a local HTTP server
 * that serves an M3U playlist, a remote track and a live stream's status page. Before each test,
 * setUp starts the server and makes every track look like a one-minute file with an artist and a
 * year tag. The helpers lay out the recycler, open a row's context menu and pick an item by its
 * title, and read back started services, the options menu and the info dialog. Each test then
 * checks playback, modes, track info, sharing, ringtones, refresh, downloads and what the service
 * keeps across restarts. The server thread and the test thread share the page map, the status
 * counter and the last played source.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Audio263631 screen opened from the launcher, its controls and row menu used as a user uses
 * them. Its playlist holds two asset tracks, a live stream and an M3U playlist listing a remote
 * track, all on the server the test starts on 127.0.0.1:18080, the address its track arrays name.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio263631Test extends AudioScreenTestBase {
    /**
     * The full URL of the M3U entry, used as the cache key for the remote track in the download
     * tests.
     */
    private static final String REMOTE = "http://127.0.0.1:18080/Audio263631_remote.mp3";
    /**
     * Request path to response body. Tests change it while the server thread reads it, so it is a
     * concurrent map; a path with no entry gets a 404.
     */
    private final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    /**
     * Counts requests for /7.html, whether or not a page is stored for it, so a test can tell when
     * the screen asked for a status again.
     */
    private final AtomicInteger statusRequests = new AtomicInteger();
    /**
     * The last source the player shadow was asked about. It is written from the media info
     * callback and read by the test, so it is volatile to keep the write visible.
     */
    private volatile DataSource played;

    @Before
    public void setUp() throws Exception {
        downloaderOnItsThread = true;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        serve();
        // Every track file is one the player and the tag reader know: one minute long, with tags.
        DataSource.setFileDescriptorTransform((fd, offset) -> "track");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played = source;
            // Duration 60000 ms and no preparation delay; the time label "1:00" in the playback
            // test comes from this duration.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        ShadowMediaMetadataRetriever.addMetadata("track", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Nandini");
        ShadowMediaMetadataRetriever.addMetadata("track", MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
    }

    /** Serves the playlist's M3U file, the remote track it lists and the live stream's status page. */
    private void serve() throws Exception {
        // One entry: EXTINF gives 60 s and the title "Remote Song", and the relative name points
        // at the same path as REMOTE.
        pages.put("/Audio263631.m3u", "#EXTM3U\n#EXTINF:60,Remote Song\nAudio263631_remote.mp3\n".getBytes("UTF-8"));
        try (InputStream in = app.getAssets().open("Audio263631_1.mp3")) {
            // The remote track's body is the bytes of the first asset, so the downloaded file is a
            // real MP3.
            pages.put("/Audio263631_remote.mp3", in.readAllBytes());
        }
        // Every path goes to one handler; the content type is audio/mpeg only for .mp3 paths.
        startServer().createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/7.html")) {
                statusRequests.incrementAndGet();
            }
            byte[] body = pages.get(path);
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".mp3") ? "audio/mpeg" : "text/html");
            // With no body the length is -1, which the JDK server takes as a response with no
            // body, sent together with the 404.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                // The split only happens while slow is set and only for MP3 bodies. For a body of
                // 7 bytes it writes 3 bytes, waits, then writes the other 4.
                if (body != null && slow && path.endsWith(".mp3")) {
                    // A slow download: the first half now, the rest once the test lets it go on.
                    out.write(body, 0, body.length / 2);
                    out.flush();
                    // Waits at most ten seconds for the test to count down release, so a test that
                    // never releases still lets the handler finish.
                    release.await(10, TimeUnit.SECONDS);
                    out.write(body, body.length / 2, body.length - body.length / 2);
                } else if (body != null) {
                    out.write(body);
                }
            } catch (InterruptedException | java.io.IOException e) {
                // the download was cancelled
            }
        });
    }

    /** Taps the screen's entry in the launcher and starts the screen it opens. */
    private ActivityController<Audio263631> open() {
        return open(Audio263631.class, 1);
    }

    /**
     * Returns the bound view of one adapter position in the playlist.
     */
    private View row(Activity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Without a measure and layout pass the recycler binds no rows, so
        // findViewHolderForAdapterPosition would return null and the dereference would throw. The
        // 480 by 800 frame has room for every row these tests use.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the text of one TextView inside a row or a window by its id.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The titles of a row's context menu, opened by a long press. */
    private List<String> rowMenu(Activity activity, int position) {
        row(activity, position).performLongClick();
        runServices();
        // The row's context menu is shown as an AlertDialog whose list items are the MenuItems
        // themselves, so their titles can be read from the adapter.
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Long-presses a row and picks the entry of its context menu that has that title. */
    private void pick(Activity activity, int position, int titleRes) {
        // The title must be in the menu. indexOf gives -1 for a missing title, so each test first
        // checks with rowMenu when an item should be absent.
        int index = rowMenu(activity, position).indexOf(activity.getString(titleRes));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        runServices();
    }

    /**
     * Finds the first started service intent whose component class is the given one. It returns
     * null when there is none, and callers that read extras from it then fail.
     */
    private Intent started(Class<?> service) {
        for (Intent intent : startedServices) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The options menu lives on the support toolbar, so its checked states are read from there.
     */
    private Menu optionsMenu(Activity activity) {
        return ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** The user's answer on the system screen that lets apps change system settings. */
    private void allowWriteSettings(int mode) {
        // Sets the WRITE_SETTINGS app-op for this app's uid and package, which decides whether the
        // screen may change system settings.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), mode);
    }

    /**
     * The user closes the info dialog. Robolectric prepares a managed dialog only when it creates
     * it, so the dialog is also removed, to be created and filled again on the next request.
     */
    private void closeTrackInfo(Activity activity) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
        // Removes the dialog by the id the screen uses for it, so the next pick builds a new one.
        activity.removeDialog(2);
    }

    /**
     * Returns null when the field is hidden rather than empty, so assertNull checks that the
     * dialog left a field out.
     */
    private String trackInfo(int id) {
        View view = ShadowDialog.getLatestDialog().findViewById(id);
        // Only a visible view is cast and read.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void opensFromTheLauncherWithItsTracks() {
        Audio263631 activity = open().get();
        assertEquals(activity.getString(R.string.Audio263631_activity_title), activity.getSupportActionBar().getTitle());
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Two asset tracks, the live stream and the one entry the M3U file expands to.
        assertEquals(4, recycler.getAdapter().getItemCount());
        assertEquals("Title Song", text(row(activity, 0), R.id.row_title));
        assertEquals("Live Radio", text(row(activity, 2), R.id.row_title));
        assertEquals("Remote Song", text(row(activity, 3), R.id.row_title));
    }

    @Test
    public void aTapPlaysTheTrackAndTheControlsFollowThePlayer() {
        Audio263631 activity = open().get();
        row(activity, 0).performClick();
        runServices();
        assertTrue(audioService.isPlaying());
        assertEquals("Title Song", text(activity.getWindow().getDecorView(), R.id.track_title));
        // 60000 ms from the media info provider is shown as 1:00.
        assertEquals("1:00", text(activity.getWindow().getDecorView(), R.id.time_total));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        assertEquals("Playing", text(row(activity, 0), R.id.row_state));

        activity.findViewById(R.id.pause).performClick();
        runServices();
        assertTrue(audioService.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());

        // Next from row 0 goes to row 1, and that row's state label follows.
        activity.findViewById(R.id.next).performClick();
        runServices();
        assertEquals("Closing Song", text(activity.getWindow().getDecorView(), R.id.track_title));
        assertEquals("Playing", text(row(activity, 1), R.id.row_state));

        activity.findViewById(R.id.prev).performClick();
        runServices();
        assertEquals("Title Song", text(activity.getWindow().getDecorView(), R.id.track_title));
    }

    @Test
    public void shuffleAndRepeatChangeTheModeAndKeepItAfterARestart() {
        ActivityController<Audio263631> controller = open();
        Audio263631 activity = controller.get();
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.indicator_repeat).performClick();
        assertEquals(activity.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        // The repeat indicator toast is checked first; the menu item then sets the mode the
        // service reports.
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audioService.getRepeatMode());
        // Destroying the screen and opening it again checks that the shuffle and repeat choices
        // outlive the activity.
        controller.pause().stop().destroy();

        activity = open().get();
        // The menu is fetched once and read again after invalidation, which shows the same Menu
        // object is updated in place.
        Menu menu = optionsMenu(activity);
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_off);
        activity.invalidateOptionsMenu();
        runServices();
        assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
    }

    // An asset track's tags
    @Test
    public void trackInfoShowsTheTagsOfAnAssetTrack() {
        Audio263631 activity = open().get();
        pick(activity, 0, R.string.audio_context_menu_track_info);
        assertEquals("Title Song", trackInfo(R.id.title_text));
        assertEquals("Nandini", trackInfo(R.id.artist_text));
        // No album tag was registered for "track", so the album field is hidden.
        assertNull(trackInfo(R.id.album_text));
        assertEquals("2016", trackInfo(R.id.year_text));
        assertEquals("The title song.", trackInfo(R.id.description_text));
    }

    // A live stream's status from its 7.html page; a stream whose page holds no status is
    // shown without it, and is not asked again.
    @Test
    public void trackInfoShowsALiveStreamsStatusOrSaysWhyNot() throws Exception {
        // From this page the expected lines take 5 and 4 as the current listeners, 9 as the peak,
        // 100 as the maximum and 128 as the bitrate. The title after them keeps its inner comma.
        pages.put("/7.html", "<html><body>5,1,9,100,4,128,Night Song, Live</body></html>".getBytes("UTF-8"));
        Audio263631 activity = open().get();
        pick(activity, 2, R.string.audio_context_menu_track_info);
        // The title and status lines are joined with the platform line separator, so the expected
        // text is built the same way.
        String newline = System.getProperty("line.separator");
        assertEquals("Live Radio" + newline + newline + "Night Song, Live", trackInfo(R.id.title_text));
        assertEquals(activity.getString(R.string.metadata_status_online) + newline
                + activity.getString(R.string.metadata_current_listeners, 5, 4) + newline
                + activity.getString(R.string.metadata_peak_listeners, 9) + newline
                + activity.getString(R.string.metadata_max_listeners, 100) + newline
                + activity.getString(R.string.metadata_bitrate, 128), trackInfo(R.id.shoutcast_text));

        // A page with no status fields: the title is shown alone and the status field is hidden.
        pages.put("/7.html", "<html><body>offline</body></html>".getBytes("UTF-8"));
        closeTrackInfo(activity);
        pick(activity, 2, R.string.audio_context_menu_track_info);
        assertEquals("Live Radio", trackInfo(R.id.title_text));
        assertNull(trackInfo(R.id.shoutcast_text));
        // One request for each of the first two openings of the dialog.
        assertEquals(2, statusRequests.get());

        closeTrackInfo(activity);
        pick(activity, 2, R.string.audio_context_menu_track_info);
        assertEquals("Live Radio", trackInfo(R.id.title_text));
        // Still 2: after a page without a status, a third opening does not ask the server again.
        assertEquals(2, statusRequests.get());
    }

    @Test
    public void shareSendsTheListeningText() {
        Audio263631 activity = open().get();
        pick(activity, 1, R.string.audio_context_menu_share);
        // Sharing from a row menu starts a send intent with the row's title, not the title of the
        // playing track.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(activity.getString(R.string.listening_to, "Closing Song"), sent.getStringExtra(Intent.EXTRA_TEXT));

        row(activity, 0).performClick();
        runServices();
        // The toolbar's share item uses the track that is playing.
        shadowOf(activity).clickMenuItem(R.id.share);
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.listening_to, "Title Song"), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setAsRingtoneGoesThroughThePermissionStepsToTheDefault() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Denied at first, so picking the ringtone item starts with the dialog that asks for the
        // setting.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        Audio263631 activity = open().get();
        pick(activity, 0, R.string.audio_context_menu_ringtone);

        // Write settings: the app asks, the user goes to the system screen and allows it.
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // The permission is granted before the result comes back, so the screen sees it allowed
        // when it checks on return.
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);

        // Storage: the app requests it, the user grants it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is set before the callback, so a permission check inside the callback sees it
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        runServices();
        Intent request = started(SetRingtoneService.class);
        // The extra key is P followed by the service's field name.
        AudioItem item = request.getParcelableExtra(P + "SetRingtoneService.AUDIO_ITEM");
        // The item handed to the service carries the asset's file name as its uri.
        assertEquals("Audio263631_1.mp3", item.uri);
        // After the service has run, a default ringtone is set.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    // Refresh expands the playlist again; the list is saved when the screen stops and
    // loaded from that file when it opens again.
    @Test
    public void refreshExpandsThePlaylistAgainAndTheSavedListIsLoadedOnReturn() throws Exception {
        ActivityController<Audio263631> controller = open();
        row(controller.get(), 3).performClick();
        runServices();
        // The new file puts one entry before the remote track, so the list grows from 4 to 5 rows
        // and the remote track moves from row 3 to row 4.
        pages.put("/Audio263631.m3u", "Audio263631_more.mp3\n#EXTINF:60,Remote Song\nAudio263631_remote.mp3\n".getBytes("UTF-8"));
        Menu menu = optionsMenu(controller.get());
        menu.performIdentifierAction(R.id.refresh, 0);
        // While the refresh runs, its menu item shows an expanded action view. After the queued
        // work runs it collapses.
        assertTrue(menu.findItem(R.id.refresh).isActionViewExpanded());
        runServices();
        assertFalse(menu.findItem(R.id.refresh).isActionViewExpanded());
        assertEquals(5, ((RecyclerView) controller.get().findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals("More Songs", text(row(controller.get(), 3), R.id.row_title));
        // The playing track moved to row 4; its row shows it, and Next goes on from there.
        assertEquals("Playing", text(row(controller.get(), 4), R.id.row_state));
        // Next from the last row, 4, wraps to row 0.
        controller.get().findViewById(R.id.next).performClick();
        runServices();
        assertEquals("Title Song", audioService.getNowPlayingText());

        controller.pause().stop().destroy();
        runServices();
        // With the M3U gone the server answers 404, so the 5 rows can only come from the list
        // saved when the screen stopped.
        pages.remove("/Audio263631.m3u");
        Audio263631 activity = open().get();
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    // A remote track is downloaded, then plays from its file, rewinds and is deleted.
    @Test
    public void aDownloadedTrackPlaysFromItsFileAndIsDeleted() throws Exception {
        Audio263631 activity = open().get();
        // Opening the screen starts the cache loader with the screen's own cache file name.
        assertEquals("Audio263631_cache.dat", started(AudioCacheLoader.class).getStringExtra(P + "extra.FILENAME"));
        // An asset track offers no download item; only the remote row does.
        assertFalse(rowMenu(activity, 0).contains(activity.getString(R.string.audio_context_menu_download)));
        pick(activity, 3, R.string.audio_context_menu_download);
        // The download runs off the test thread, so the test polls until the cache reports the
        // URL.
        await(() -> cacheService.isCached(REMOTE));
        File file = new File(cacheService.getPath(REMOTE));
        assertTrue(file.exists());
        // A cached track no longer offers Download.
        assertFalse(rowMenu(activity, 3).contains(activity.getString(R.string.audio_context_menu_download)));

        pick(activity, 3, R.string.audio_context_menu_play);
        assertTrue(audioService.isPlaying());
        // The player was given the local file's path, not the URL, so the cached copy plays.
        assertEquals(DataSource.toDataSource(file.getPath()), played);
        audioService.seekTo(30000);
        runServices();
        pick(activity, 3, R.string.audio_context_menu_rewind);
        // Rewind sets the position back from 30 s to under one second.
        assertTrue(audioService.getCurrentPosition() < 1000);
        pick(activity, 3, R.string.audio_context_menu_pause);
        assertTrue(audioService.isPaused());
        pick(activity, 3, R.string.audio_context_menu_resume);
        assertTrue(audioService.isPlaying());
        // Stopped at 0:30, the track starts there the next time; after a rewind it starts at 0:00.
        audioService.seekTo(30000);
        pick(activity, 3, R.string.audio_context_menu_stop);
        assertTrue(audioService.isStopped());
        // Stop saves the position in milliseconds as the item's progress: 30000 / 1000 = 30.
        assertEquals(30, cacheService.getItem(REMOTE).progress / 1000);
        pick(activity, 3, R.string.audio_context_menu_play);
        assertEquals(30, audioService.getCurrentPosition() / 1000);
        pick(activity, 3, R.string.audio_context_menu_stop);
        pick(activity, 3, R.string.audio_context_menu_rewind);
        // Rewinding a stopped track clears the saved progress to 0.
        assertEquals(0, cacheService.getItem(REMOTE).progress);
        pick(activity, 3, R.string.audio_context_menu_play);
        assertEquals(0, audioService.getCurrentPosition() / 1000);
        pick(activity, 3, R.string.audio_context_menu_stop);

        // Delete removes the file off the test thread; the row then offers Download again.
        pick(activity, 3, R.string.audio_context_menu_delete);
        await(() -> !file.exists());
        assertTrue(rowMenu(activity, 3).contains(activity.getString(R.string.audio_context_menu_download)));
    }

    // A running download is cancelled; download and play then plays the track once it is in.
    @Test
    public void aDownloadCanBeCancelledAndDownloadAndPlayPlaysTheTrackOnceIn() throws Exception {
        Audio263631 activity = open().get();
        // While the item is only queued, the menu has no cancel item.
        cacheService.setStatus(REMOTE, CacheItem.Status.QUEUED);
        assertFalse(rowMenu(activity, 3).contains(activity.getString(R.string.audio_context_menu_cancel_download)));
        cacheService.setStatus(REMOTE, CacheItem.Status.NONE);
        // The server now sends half of the MP3 and holds the rest, so the download stays in
        // DOWNLOADING long enough to be cancelled.
        slow = true;
        pick(activity, 3, R.string.audio_context_menu_download_and_play);
        await(() -> cacheService.getStatus(REMOTE) == CacheItem.Status.DOWNLOADING);
        pick(activity, 3, R.string.audio_context_menu_cancel_download);
        // Releases the held server thread so the handler can finish after the cancel.
        release.countDown();
        await(() -> cacheService.getStatus(REMOTE) == CacheItem.Status.CANCELLED);
        assertFalse(cacheService.isCached(REMOTE));
        // A cancelled download and play never starts playback.
        assertFalse(audioService.isPlaying());

        slow = false;
        pick(activity, 3, R.string.audio_context_menu_download_and_play);
        await(() -> audioService.isPlaying());
        assertEquals("Remote Song", audioService.getNowPlayingText());
        // Once the full download is in, playback is from the cached file.
        assertEquals(DataSource.toDataSource(cacheService.getPath(REMOTE)), played);
    }

    @Test
    public void theServiceKeepsPlayingWhenTheScreenIsLeftAndItShowsItsStateOnReturn() {
        ActivityController<Audio263631> controller = open();
        Audio263631 activity = controller.get();
        row(activity, 1).performClick();
        runServices();
        // Stopping the screen leaves the service playing.
        controller.pause().stop();
        runServices();
        assertTrue(audioService.isPlaying());
        // On restart the controls show the service's track and its playing state.
        controller.restart().resume();
        runServices();
        assertEquals("Closing Song", text(activity.getWindow().getDecorView(), R.id.track_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());

        // Opened again from the launcher, its list loaded from its file: pause, then play goes on.
        audioService.seekTo(30000);
        controller.pause().stop().destroy();
        runServices();
        activity = open().get();
        activity.findViewById(R.id.pause).performClick();
        runServices();
        activity.findViewById(R.id.play).performClick();
        runServices();
        assertTrue(audioService.isPlaying());
        assertEquals(30, audioService.getCurrentPosition() / 1000);

        // The toolbar's stop item stops the service, and the play button comes back.
        shadowOf(activity).clickMenuItem(R.id.stop);
        runServices();
        assertTrue(audioService.isStopped());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    // The rules this screen's jobs rest on
    @Test
    public void previousAndNextMoveOnlyTheSelectionWhileAnotherPlaylistPlays() {
        // A playlist built from another screen's resource arrays, with its own id, is set on the
        // service first.
        Playlist.Builder other = new Playlist.Builder(app);
        other.id = "another screen's playlist";
        audioService.setPlaylist(other.fromResources(app, R.array.Audio265167_track_files, R.array.Audio265167_track_titles,
                R.array.Audio265167_track_descriptions, R.array.Audio265167_track_types).build());
        Audio263631 activity = open().get();
        // With another playlist in the service, Next only moves this screen's selection to row 1
        // and leaves the service stopped.
        activity.findViewById(R.id.next).performClick();
        runServices();
        assertEquals("Stopped", text(row(activity, 1), R.id.row_state));
        assertTrue(audioService.isStopped());
        // Play then starts this screen's playlist at the selected row.
        activity.findViewById(R.id.play).performClick();
        runServices();
        assertEquals("Closing Song", audioService.getNowPlayingText());
    }

    @Test
    public void aSoundIsRefusedForALiveStreamAndARingtoneWithoutTelephony() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Audio263631 activity = open().get();
        // A live stream cannot be set as a notification sound; the toast names the sound type.
        pick(activity, 2, R.string.audio_context_menu_notification_sound);
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());

        // With no phone type the ringtone item is left out of the row menu.
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(rowMenu(activity, 0).contains(activity.getString(R.string.audio_context_menu_ringtone)));
    }
}
