/*
 * Drives the Audio265167 screen end to end in Robolectric against a local HTTP server that serves
 * three things: the remote track, which can be held mid-body; the M3U list; and a stream status
 * page. Mutable fields hold the list and the page, and tests change them between steps. setUp
 * records every media source the player opens and gives each one a 10-second length. It then opens
 * the screen and waits for the cache LOADED broadcast and the list adapter. Helpers lay out the
 * window to reach row views, build a row's long-press menu and pass a chosen item to the activity.
 * They then run the services it started, so each assertion sees the services' reaction.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The Audio265167 screen opened from the launcher and used as a user would: its rows, the player
 * controls, the menus and the row menu. The services it binds run for real; the services it
 * starts are run from the intents it sent. Its remote track, stream pages and M3U playlist are
 * served on 127.0.0.1:18080, the address its track arrays name.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio265167Test extends AudioScreenTestBase {
    /**
     * URL of the Garden Theme row, row 1. Sharing that row appends this URL to the title, and the
     * cache keys that row's download by it.
     */
    static final String REMOTE = "http://127.0.0.1:18080/Audio265167_remote.mp3";
    /**
     * URL of the Live Radio row, row 2. A failed status lookup for that row leaves lastBadUri
     * equal to this value.
     */
    static final String STREAM = "http://127.0.0.1:18080/;stream.mp3";

    /**
     * Every data source the shadow player is asked to open, in order. The last entry is what is
     * playing, which lets a test tell a cached local file from the remote URL.
     */
    final List<DataSource> opened = new ArrayList<>();
    /**
     * Body of the stream status page; the tests expect its 128 and its trailing title in the track
     * info dialog, and null makes the page answer 404. Volatile because server threads read it
     * while the test thread rewrites it.
     */
    volatile String statusPage = "12,1,30,100,9,128,Evening News";
    /**
     * The M3U list served for the screen. Its one entry becomes the fourth row, and a test swaps
     * the list to check refresh and the saved list.
     */
    volatile String m3u = "#EXTM3U\n#EXTINF:60,Hall Theme\nAudio265167_hall.mp3\n";
    /**
     * Counts hits on the status page, so a test can show that a remembered failure is not fetched
     * again.
     */
    volatile int statusRequests;
    /**
     * The screen from the latest open call; every reopen replaces it, so helpers always act on the
     * current instance.
     */
    Audio265167 activity;

    @Before
    public void setUp() throws Exception {
        downloaderOnItsThread = true;
        // Each player source gets a 10000 ms duration and no preparation delay. That is why the
        // total time reads 0:10 and the seek bar maximum is 10000.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The track is 40000 bytes. When slow is set it is sent chunked (length 0): the first copy
        // is flushed, then the handler waits up to 10 s on release before writing a second copy.
        // This holds a download in DOWNLOADING until the test counts release down.
        startServer().createContext("/Audio265167_remote.mp3", exchange -> {
            byte[] track = new byte[40000];
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, slow ? 0 : track.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(track);
                if (slow) {
                    out.flush();
                    release.await(10, TimeUnit.SECONDS);
                    out.write(track);
                }
            } catch (InterruptedException | java.io.IOException e) {
                // the download was cancelled
            }
        });
        server.createContext("/Audio265167.m3u", exchange -> {
            byte[] list = m3u.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, list.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(list);
            }
        });
        server.createContext("/7.html", exchange -> {
            statusRequests++;
            byte[] page = ("<html><body>" + statusPage + "</body></html>").getBytes("UTF-8");
            // A null page answers 404 with length -1, meaning no body; the page bytes are still
            // built but never written.
            exchange.sendResponseHeaders(statusPage == null ? 404 : 200, statusPage == null ? -1 : page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (statusPage != null) {
                    out.write(page);
                }
            }
        });
        // Opened last, after the server contexts and media shadows are in place, since the screen
        // loads its cache and list while it starts.
        open();
    }

    /** Taps the screen's entry in the launcher, and opens the screen it starts. */
    void open() throws Exception {
        activity = open(Audio265167.class, 2).get();
        // Waits for both the cache LOADED broadcast and the recycler adapter; the row and menu
        // helpers would fail before either exists.
        await(() -> cacheLoaded() && ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter() != null);
    }

    boolean cacheLoaded() {
        // Scans every broadcast the application has sent during the test, not only new ones, so
        // after a reopen an earlier LOADED also satisfies the check.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ((P + "AudioCache.broadcast.LOADED").equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    View row(int position) {
        View root = activity.getWindow().getDecorView();
        // The window is measured and laid out at 480 by 800 so the recycler binds its visible
        // rows. Without a layout pass the view holder lookup gives null and the next call throws;
        // a row outside that area also gives null.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    String rowTitle(int position) {
        return ((TextView) row(position).findViewById(R.id.row_title)).getText().toString();
    }

    /** The row's long-press menu item with that title, or null when the menu does not offer it. */
    MenuItem rowMenuItem(int position, int title) {
        // Builds the menu the row would show on a long press. Items are matched by their resolved
        // title text, so a title this row does not offer yields null.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        row(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(activity.getString(title))) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    void chooseInRowMenu(int position, int title) throws Exception {
        MenuItem item = rowMenuItem(position, title);
        assertNotNull(activity.getString(title), item);
        // The item goes straight to the activity's handler. The services it started are run
        // afterwards so their effect is visible to the caller.
        activity.onContextItemSelected(item);
        runServices();
    }

    Menu optionsMenu() {
        // Idles the main looper first so any pending menu inflation or invalidation has reached
        // the toolbar before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    void click(int id) throws Exception {
        // performClick runs the view's listener at once, and runServices then lets any started
        // service act before the caller asserts.
        activity.findViewById(id).performClick();
        runServices();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of the newest dialog and idles so the dismissal is handled. It
     * then checks the activity no longer reports the dialog, so a later track-info request opens a
     * fresh one.
     */
    void closeTrackInfo() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.showingTrackInfo);
    }

    @Test
    public void opensFromTheLauncherAndListsItsTracks() {
        assertEquals(activity.getString(R.string.Audio265167_activity_title), activity.getSupportActionBar().getTitle());
        // Four rows. Hall Theme, the fourth, is the single entry of the served M3U list.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals("Palace Theme", rowTitle(0));
        assertEquals("Garden Theme", rowTitle(1));
        assertEquals("Live Radio", rowTitle(2));
        assertEquals("Hall Theme", rowTitle(3));
    }

    @Test
    public void aTapPlaysTheTrackAndTheControlsDriveThePlayer() throws Exception {
        // A tap on the first row starts playback, and the now-playing row is shown activated.
        row(0).performClick();
        runServices();
        assertTrue(audioService.isPlaying());
        assertEquals("Palace Theme", text(R.id.track_title));
        assertEquals("0:10", text(R.id.time_total));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        assertTrue(row(0).isActivated());
        android.widget.SeekBar seekBar = activity.findViewById(R.id.seekbar);
        assertEquals(10000, seekBar.getMax());
        // Advancing the main looper clock by 1000 ms lets the progress updater run, so the bar
        // reaches at least 1000 and the elapsed time reads 0:01.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertTrue(seekBar.getProgress() >= 1000);
        assertEquals("0:01", text(R.id.time_current));

        click(R.id.pause);
        assertTrue(audioService.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        // After 500 ms paused the elapsed time is invisible, and resuming makes it visible again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.time_current).getVisibility());
        click(R.id.play);
        assertTrue(audioService.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_current).getVisibility());

        // Next moves to row 1 and moves the activated state with it; Prev returns to row 0.
        click(R.id.next);
        assertEquals("Garden Theme", audioService.getNowPlayingText());
        assertTrue(row(1).isActivated());
        assertFalse(row(0).isActivated());
        click(R.id.prev);
        assertEquals("Palace Theme", audioService.getNowPlayingText());

        // A user-made progress change to 4000 seeks the player, and the elapsed time follows as
        // 0:04.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4000, true);
        runServices();
        assertEquals(4000, audioService.getCurrentPosition());
        assertEquals("0:04", text(R.id.time_current));
    }

    @Test
    public void playOnAScreenWhoseListDidNotComeKeepsThePlayingList() throws Exception {
        row(0).performClick();
        runServices();
        Playlist playing = audioService.getPlaylist();
        // This server serves no list for Audio263374, so that screen has none.
        Audio263374 other = open(Audio263374.class, 0).get();
        other.findViewById(R.id.play).performClick();
        runServices();
        // Identity comparison. The second screen had no list to give, so the service keeps the
        // very same Playlist object and goes on playing.
        assertTrue(playing == audioService.getPlaylist());
        assertTrue(audioService.isPlaying());
    }

    @Test
    public void shuffleAndRepeatChangeTheModeAndKeepItAfterARestart() throws Exception {
        click(R.id.indicator_shuffle);
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat);
        assertEquals(activity.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        // Repeat is then switched to all tracks from the options menu, overriding the repeat-one
        // set by the indicator.
        activity.onOptionsItemSelected(optionsMenu().findItem(R.id.repeat_mode_all));
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audioService.getRepeatMode());

        // Destroying and reopening the screen checks that both modes come back checked in the
        // menu. The shuffle click then reports shuffle off, which proves it was still on.
        controller.pause().stop().destroy();
        open();
        Menu menu = optionsMenu();
        assertTrue(menu.findItem(R.id.shuffle_mode).getSubMenu().findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode).getSubMenu().findItem(R.id.repeat_mode_all).isChecked());
        click(R.id.indicator_shuffle);
        assertEquals(activity.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackInfoShowsTheTagsOfAnAssetTrack() throws Exception {
        // Any asset file descriptor is mapped to the data source key asset, so the metadata
        // registered for that key is what the retriever reports for row 0.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        DataSource asset = DataSource.toDataSource("asset");
        ShadowMediaMetadataRetriever.addMetadata(asset, android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST, "Palace Band");
        ShadowMediaMetadataRetriever.addMetadata(asset, android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM, "Royal Album");
        ShadowMediaMetadataRetriever.addMetadata(asset, android.media.MediaMetadataRetriever.METADATA_KEY_YEAR, "2017");
        chooseInRowMenu(0, R.string.audio_context_menu_track_info);
        await(() -> activity.showingTrackInfo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Palace Theme", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Palace Band", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("Royal Album", ((TextView) dialog.findViewById(R.id.album_text)).getText().toString());
        assertEquals("2017", ((TextView) dialog.findViewById(R.id.year_text)).getText().toString());
        // A local track has no stream status, so that field is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void trackInfoOfALiveStreamComesFromItsStatusPageAndAFailedPageIsRemembered() throws Exception {
        // The first lookup for the live row reads the status page. The text starts with the online
        // label and names the 128 bitrate, and the title ends with the page's track name.
        chooseInRowMenu(2, R.string.audio_context_menu_track_info);
        await(() -> activity.showingTrackInfo);
        String status = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text)).getText().toString();
        assertTrue(status, status.startsWith(activity.getString(R.string.metadata_status_online)));
        assertTrue(status, status.contains(activity.getString(R.string.metadata_bitrate, 128)));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString()
                .endsWith("Evening News"));

        closeTrackInfo();
        // A page without the expected fields makes the next lookup fail, and the activity records
        // the stream URL as bad.
        statusPage = "offline";
        chooseInRowMenu(2, R.string.audio_context_menu_track_info);
        await(() -> activity.showingTrackInfo);
        assertEquals(STREAM, activity.lastBadUri);

        closeTrackInfo();
        // A third request for the same row makes no new page request, so the remembered bad URI is
        // not fetched again, yet the dialog still opens.
        int requests = statusRequests;
        chooseInRowMenu(2, R.string.audio_context_menu_track_info);
        await(() -> activity.showingTrackInfo);
        assertEquals(requests, statusRequests);
    }

    @Test
    public void anUnreadableTrackSaysItsInfoCannotBeHad() throws Exception {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        // The retriever throws for the asset source, so the activity shows the unable toast and
        // never opens the dialog.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("asset"), new IllegalArgumentException());
        chooseInRowMenu(0, R.string.audio_context_menu_track_info);
        await(() -> activity.getString(R.string.unable_to_get_track_info).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.showingTrackInfo);
    }

    @Test
    public void shareSendsTheListeningText() throws Exception {
        row(0).performClick();
        runServices();
        // Sharing from the options menu uses the now-playing title. Sharing from row 1's menu
        // instead adds the track's URL after its title.
        activity.onOptionsItemSelected(optionsMenu().findItem(R.id.share));
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(activity.getString(R.string.listening_to, "Palace Theme"), shared.getStringExtra(Intent.EXTRA_TEXT));

        chooseInRowMenu(1, R.string.audio_context_menu_share);
        assertEquals(activity.getString(R.string.listening_to, "Garden Theme " + REMOTE),
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setAsRingtoneGoesThroughThePermissionStepsToTheDefaultBeingSet() throws Exception {
        android.app.AppOpsManager appOps = (android.app.AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Write-settings access is denied, so choosing ringtone first asks. Accepting opens the
        // system write-settings screen for a result.
        shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(),
                app.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        assertNull(android.media.RingtoneManager.getActualDefaultRingtoneUri(app, android.media.RingtoneManager.TYPE_RINGTONE));
        chooseInRowMenu(0, R.string.audio_context_menu_ringtone);
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());

        shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(),
                app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        // Once access is allowed and the result comes back OK, the activity goes on to request
        // external storage permission.
        shadowOf(activity).receiveResult(settings.intent, android.app.Activity.RESULT_OK, null);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest storage = shadowOf(activity).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, storage.requestedPermissions[0]);

        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting storage completes the chain, and the test waits until a default ringtone URI
        // appears.
        activity.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        await(() -> android.media.RingtoneManager.getActualDefaultRingtoneUri(app,
                android.media.RingtoneManager.TYPE_RINGTONE) != null);
    }

    @Test
    public void setAsIsRefusedForALiveStreamWithoutStorageAndRingtoneWithoutTelephony() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage unmounted, setting an alarm sound is refused with the no-storage toast even
        // though permission is granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        chooseInRowMenu(0, R.string.audio_context_menu_alarm_sound);
        assertEquals(activity.getString(R.string.unable_to_set_no_external_storage, activity.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted again, the live stream row is refused as a notification sound.
        chooseInRowMenu(2, R.string.audio_context_menu_notification_sound);
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());

        // With no phone type, the row menu stops offering ringtone. rowMenuItem rebuilds the menu
        // on each call, so the change shows at once.
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(android.telephony.TelephonyManager.PHONE_TYPE_NONE);
        assertNull(rowMenuItem(0, R.string.audio_context_menu_ringtone));
    }

    @Test
    public void refreshExpandsThePlaylistAgainAndAFreshSavedListIsLoaded() throws Exception {
        // Hall Theme, row 3, is playing before the list is refreshed.
        row(3).performClick();
        runServices();
        // The new list puts Tower Theme before Hall Theme.
        m3u = "#EXTM3U\n#EXTINF:60,Tower Theme\nAudio265167_tower.mp3\n#EXTINF:60,Hall Theme\nAudio265167_hall.mp3\n";
        MenuItem refresh = optionsMenu().findItem(R.id.refresh);
        // Refresh expands its action view while the list reloads. It collapses once the adapter
        // holds five rows.
        optionsMenu().performIdentifierAction(R.id.refresh, 0);
        assertTrue(refresh.isActionViewExpanded());
        await(() -> ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount() == 5);
        assertEquals("Tower Theme", rowTitle(3));
        assertFalse(refresh.isActionViewExpanded());
        // The playing track moved to row 4; its row shows it, and Next goes on from there.
        assertEquals("Playing", ((TextView) row(4).findViewById(R.id.row_state)).getText().toString());
        // From row 4, now the last, Next wraps to row 0, Palace Theme.
        click(R.id.next);
        assertEquals("Palace Theme", audioService.getNowPlayingText());

        // The server's list is then emptied. The reopened screen still shows five rows, so they
        // come from the saved list.
        m3u = "#EXTM3U\n";
        controller.pause().stop().destroy();
        open();
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void downloadAndPlayPlaysTheTrackFromItsFileThenDeleteRemovesIt() throws Exception {
        // Row 0 offers no download.
        assertNull(rowMenuItem(0, R.string.audio_context_menu_download));
        // Download and play on row 1 fetches the remote track into the cache. The player then
        // opens the cached path rather than the URL, as the last opened source shows.
        chooseInRowMenu(1, R.string.audio_context_menu_download_and_play);
        await(() -> audioService.isPlaying());
        String path = cacheService.getPath(REMOTE);
        assertTrue(new File(path).exists());
        assertEquals(DataSource.toDataSource(path), opened.get(opened.size() - 1));
        assertEquals("Garden Theme", audioService.getNowPlayingText());
        assertNull(rowMenuItem(1, R.string.audio_context_menu_download));

        // Pausing after a seek to 5000 ms stores the position in the cache item: progress divided
        // by 1000 gives 5.
        audioService.seekTo(5000);
        chooseInRowMenu(1, R.string.audio_context_menu_pause);
        assertTrue(audioService.isPaused());
        assertEquals(5, cacheService.getItem(REMOTE).progress / 1000);
        chooseInRowMenu(1, R.string.audio_context_menu_resume);
        assertTrue(audioService.isPlaying());
        chooseInRowMenu(1, R.string.audio_context_menu_stop);
        assertTrue(audioService.isStopped());
        // Played again, the track starts at its stored position; after a rewind, at 0:00.
        chooseInRowMenu(1, R.string.audio_context_menu_play);
        assertEquals(5, audioService.getCurrentPosition() / 1000);
        chooseInRowMenu(1, R.string.audio_context_menu_stop);

        // Rewind resets the stored progress to 0, so the next play starts at 0:00.
        chooseInRowMenu(1, R.string.audio_context_menu_rewind);
        assertEquals(0, cacheService.getItem(REMOTE).progress);
        chooseInRowMenu(1, R.string.audio_context_menu_play);
        assertEquals(0, audioService.getCurrentPosition() / 1000);
        chooseInRowMenu(1, R.string.audio_context_menu_stop);

        // Delete removes the file asynchronously and clears downloaded, and the download item is
        // offered again.
        chooseInRowMenu(1, R.string.audio_context_menu_delete);
        await(() -> !new File(path).exists());
        assertFalse(cacheService.getItem(REMOTE).downloaded);
        assertNotNull(rowMenuItem(1, R.string.audio_context_menu_download));
    }

    @Test
    public void aDownloadUsesThisScreensCacheFileAndCanBeCancelledWhileItRuns() throws Exception {
        // The last LOADED broadcast names this screen's own cache file.
        Intent loaded = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ((P + "AudioCache.broadcast.LOADED").equals(i.getAction())) {
                loaded = i;
            }
        }
        assertEquals("Audio265167_cache.dat", loaded.getStringExtra(P + "extra.FILENAME"));
        // With slow set, the server holds the body, so the download stays in DOWNLOADING.
        // Meanwhile the menu hides download and offers cancel.
        slow = true;
        chooseInRowMenu(1, R.string.audio_context_menu_download);
        await(() -> cacheService.getStatus(REMOTE) == CacheItem.Status.DOWNLOADING);
        assertNull(rowMenuItem(1, R.string.audio_context_menu_download));
        chooseInRowMenu(1, R.string.audio_context_menu_cancel_download);
        // Releasing the server after the cancel lets its handler finish. The item ends CANCELLED
        // and not downloaded, and playback is stopped.
        release.countDown();
        await(() -> cacheService.getStatus(REMOTE) == CacheItem.Status.CANCELLED);
        assertFalse(cacheService.getItem(REMOTE).downloaded);
        assertTrue(audioService.isStopped());
        assertNotNull(rowMenuItem(1, R.string.audio_context_menu_download));
        // An item forced to QUEUED does not offer cancel.
        cacheService.setStatus(REMOTE, CacheItem.Status.QUEUED);
        assertNull(rowMenuItem(1, R.string.audio_context_menu_cancel_download));
    }

    @Test
    public void theCacheSyncDropsAFileThatIsGoneAndResumesAQueuedDownload() throws Exception {
        chooseInRowMenu(1, R.string.audio_context_menu_download);
        await(() -> cacheService.getItem(REMOTE).downloaded);
        // The file is deleted without telling the cache; after a reopen the cache sync marks the
        // item not downloaded.
        assertTrue(new File(cacheService.getPath(REMOTE)).delete());
        controller.pause().stop().destroy();
        open();
        await(() -> !cacheService.getItem(REMOTE).downloaded);
        assertNotNull(rowMenuItem(1, R.string.audio_context_menu_download));

        // A QUEUED status is carried through the reopen, and the sync starts the download again,
        // which completes to a file on disk.
        cacheService.setStatus(REMOTE, CacheItem.Status.QUEUED);
        controller.pause().stop().destroy();
        open();
        await(() -> cacheService.getItem(REMOTE).downloaded);
        assertTrue(new File(cacheService.getPath(REMOTE)).exists());
    }

    @Test
    public void stopFromTheMenuAndTheScreenShowsThePlayerWhenItComesBack() throws Exception {
        // The screen is destroyed while row 1 plays at 5000 ms, and the service keeps playing.
        row(1).performClick();
        runServices();
        audioService.seekTo(5000);
        controller.pause().stop().destroy();
        runServices();
        assertTrue(audioService.isPlaying());

        // The reopened screen picks up the playing track, its controls and its activated row.
        open();
        assertEquals("Garden Theme", text(R.id.track_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertTrue(row(1).isActivated());
        // Pause, then play on the returned screen goes on where the track was.
        click(R.id.pause);
        click(R.id.play);
        assertTrue(audioService.isPlaying());
        assertEquals(5, audioService.getCurrentPosition() / 1000);

        // Stop from the options menu stops the service, and the play control returns.
        activity.onOptionsItemSelected(optionsMenu().findItem(R.id.stop));
        runServices();
        assertTrue(audioService.isStopped());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }
}
