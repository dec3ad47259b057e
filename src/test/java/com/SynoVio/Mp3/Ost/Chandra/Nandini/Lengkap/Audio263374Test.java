/*
 * End-to-end Robolectric tests of one audio screen. Each test opens it through the launcher and
 * drives its rows, controls, toolbar menu and row context menus. It then runs the queued service
 * intents with runServices and asserts on the views and on audioService and cacheService from the
 * base class. The local server answers from the pages map, so a test changes what the app fetches
 * next by putting a new body under a path. The list shows three rows: Morning Theme, Evening Theme
 * from the served m3u, and Live Radio.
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
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The Audio263374 screen opened from the launcher, with its services run as the app starts them,
 * Robolectric's media player standing in for the device and a server on 127.0.0.1 for the
 * playlist, stream status and download addresses that the app names.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio263374Test extends AudioScreenTestBase {
    /**
     * Maps a request path to its response body; tests replace entries mid-test to change what the
     * next request returns, and a path with no entry is answered with 404.
     */
    final Map<String, byte[]> pages = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // A one-entry m3u: a 60-second track titled Evening Theme whose relative path is resolved
        // against the playlist's address, as the share text below shows.
        pages.put("/Audio263374.m3u", "#EXTM3U\n#EXTINF:60,Evening Theme\nevening.mp3\n".getBytes("UTF-8"));
        try (InputStream in = app.getAssets().open("Audio263374_1.mp3")) {
            // The streamed track's bytes are those of the app's own asset file, so downloads and
            // sound copies move real data.
            pages.put("/evening.mp3", in.readAllBytes());
        }
        startServer().createContext("/", exchange -> {
            byte[] body = pages.get(exchange.getRequestURI().getPath());
            // A length of -1 tells the server to send no body, which is how a 404 goes out.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        // Every source the fake player opens reports 60000 ms and prepares with no delay, so the
        // total time reads 1:00 and the seek bar max is 60000.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Every file-descriptor source maps to the same key, so metadata registered for any
        // descriptor source applies to whatever asset the app opens.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        // Storage starts mounted for the download and sound paths; one test later switches it to
        // removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts the app from its launcher and taps the screen's entry. */
    Audio263374 open() {
        return open(Audio263374.class, 0).get();
    }

    RecyclerView rows(Audio263374 activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // The recycler is laid out at 480x800 on every call so view holders exist for the visible
        // positions before findViewHolderForAdapterPosition looks them up; a position off screen
        // would give null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler;
    }

    View row(Audio263374 activity, int position) {
        return rows(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    String text(Audio263374 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The entry of the given group in a row's context menu, or null when the row offers none. */
    MenuItem entry(Audio263374 activity, int position, int group) {
        // Builds the menu as a long press would, through the row's context menu listener, which
        // the adapter forwards with the row's position.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        row(activity, position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Entries are matched by group id, not item id, and the first match wins.
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** Picks a row's context menu entry of the given group, then runs what it started. */
    boolean pick(Audio263374 activity, int position, int group) throws Exception {
        MenuItem item = entry(activity, position, group);
        if (item == null) {
            return false;
        }
        // Selecting an entry can queue service intents; runServices runs them so their effects are
        // visible to the asserts that follow.
        activity.onContextItemSelected(item);
        runServices();
        return true;
    }

    @Test
    public void opensAndListsItsExpandedPlaylist() throws Exception {
        Audio263374 activity = open();
        RecyclerView recycler = rows(activity);
        // Three rows although the served m3u holds a single entry, which becomes the Evening Theme
        // row.
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals("Morning Theme", ((TextView) row(activity, 0).findViewById(R.id.row_title)).getText().toString());
        assertEquals("Evening Theme", ((TextView) row(activity, 1).findViewById(R.id.row_title)).getText().toString());
    }

    @Test
    public void tappingARowPlaysItAndTheControlsFollow() throws Exception {
        Audio263374 activity = open();
        row(activity, 0).performClick();
        runServices();
        // The track title's text is the assert message, showing what the screen displayed if the
        // state differs.
        assertEquals(text(activity, R.id.track_title), AudioService.AudioState.Playing, audioService.getState());
        assertEquals("Morning Theme", audioService.getCurrentItem().title);
        // 1:00 is TimeFormatter's output for the 60000 ms every source reports.
        assertEquals("1:00", text(activity, R.id.time_total));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());

        assertEquals("Morning Theme", text(activity, R.id.track_title));
        assertTrue(audioService.getPlaylist().isCurrentIndex(0));
        assertEquals("PLAYING", ((TextView) row(activity, 0).findViewById(R.id.row_state)).getText().toString().toUpperCase());
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        assertEquals(60000, seekBar.getMax());
        // fromUser is true, as for a drag by the user; idling the main looper then lets the seek
        // and the label update run.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Compared in whole seconds so a few milliseconds of drift cannot fail the test.
        assertEquals(30, audioService.getCurrentPosition() / 1000);
        assertEquals("0:30", text(activity, R.id.time_current));

        activity.findViewById(R.id.pause).performClick();
        runServices();
        assertEquals(AudioService.AudioState.Paused, audioService.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        // Half a second of main-looper time while paused is expected to hide the current time;
        // pressing play shows it again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.time_current).getVisibility());
        activity.findViewById(R.id.play).performClick();
        runServices();
        assertEquals(AudioService.AudioState.Playing, audioService.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_current).getVisibility());

        activity.findViewById(R.id.next).performClick();
        runServices();
        assertEquals("Evening Theme", audioService.getCurrentItem().title);
        activity.findViewById(R.id.prev).performClick();
        runServices();
        assertEquals("Morning Theme", audioService.getCurrentItem().title);

        // Stop is reached through the toolbar menu, not a button on the screen.
        shadowOf(activity).clickMenuItem(R.id.stop);
        runServices();
        assertEquals(AudioService.AudioState.Stopped, audioService.getState());
    }

    Menu toolbarMenu(Audio263374 activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void shuffleAndRepeatChangeTheModeAndKeepItAcrossARestart() throws Exception {
        Audio263374 activity = open();
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.indicator_repeat).performClick();
        assertEquals(activity.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        toolbarMenu(activity).performIdentifierAction(R.id.repeat_mode_all, 0);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audioService.getPlaylist().repeatMode);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audioService.getPlaylist().shuffleMode);
        // Destroying the screen before reopening makes both modes come back from what was stored,
        // not from the old screen.
        controller.pause().stop().destroy();
        runServices();

        activity = open();
        Menu menu = toolbarMenu(activity);
        // onPrepareOptionsMenu is called by hand so the checked states are set from the stored
        // modes before they are read.
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        row(activity, 0).performClick();
        runServices();
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audioService.getPlaylist().repeatMode);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audioService.getPlaylist().shuffleMode);

        // A refreshed list is played in a shuffled order too: Next from row 0 does not go down the rows.
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        // Eight 60-second tracks; with the two other rows the refreshed list has ten, as asserted
        // below.
        for (int i = 0; i < 8; i++) {
            m3u.append("#EXTINF:60,Theme ").append(i).append("\ntheme").append(i).append(".mp3\n");
        }
        pages.put("/Audio263374.m3u", m3u.toString().getBytes("UTF-8"));
        toolbarMenu(activity).performIdentifierAction(R.id.refresh, 0);
        runServices();
        row(activity, 0).performClick();
        runServices();
        StringBuilder played = new StringBuilder();
        StringBuilder rowOrder = new StringBuilder();
        // Records the current index before each of ten Next presses beside the plain row numbers 0
        // to 9; with shuffle on the two sequences must differ, and the played order is the failure
        // message.
        for (int i = 0; i < rows(activity).getAdapter().getItemCount(); i++) {
            played.append(audioService.getPlaylist().getCurrentIndex()).append(' ');
            rowOrder.append(i).append(' ');
            activity.findViewById(R.id.next).performClick();
            runServices();
        }
        assertEquals(10, rows(activity).getAdapter().getItemCount());
        assertFalse(played.toString(), played.toString().equals(rowOrder.toString()));
    }

    /** The track info dialog shown last. */
    View infoDialog() {
        View info = null;
        // The last shown dialog holding the scroll view is taken, since an earlier info dialog can
        // still be in the list.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.scrollview) != null) {
                info = dialog.findViewById(R.id.scrollview);
            }
        }
        return info;
    }

    String dialogText(int id) {
        TextView view = infoDialog().findViewById(id);
        // A field the dialog hides reads as null, so a test can assert that a section is absent.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void trackInfoShowsAnAssetsTagsAndAStreamsStatus() throws Exception {
        // The asserts below read 12 and 9 as listener counts, 128 as the bitrate, and everything
        // after the sixth comma as the song title, commas included.
        pages.put("/7.html", "<html><body>12,1,30,100,9,128,Song A, Part 2</body></html>".getBytes("UTF-8"));
        // A descriptor source becomes the single key set up in setUp, so these three tags are what
        // any asset read returns.
        DataSource asset = DataSource.toDataSource(new FileDescriptor(), 0, 0);
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Chandra");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ALBUM, "OST");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "2017");
        Audio263374 activity = open();
        MenuItem refresh = toolbarMenu(activity).findItem(R.id.refresh);
        // Expanded by hand to check that handling the info entry collapses the refresh action
        // view.
        refresh.expandActionView();
        final boolean[] redrawn = new boolean[1];
        // Records that the adapter redrew its rows while the entry was handled.
        rows(activity).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });

        // Group 6 on row 0 opens the info dialog for that row; its artist, album and year come
        // from the metadata registered above.
        assertTrue(pick(activity, 0, 6));
        assertFalse(refresh.isActionViewExpanded());
        assertTrue(redrawn[0]);
        assertEquals("Morning Theme", dialogText(R.id.title_text));
        assertEquals("Chandra", dialogText(R.id.artist_text));
        assertEquals("OST", dialogText(R.id.album_text));
        assertEquals("2017", dialogText(R.id.year_text));
        assertEquals("A short theme packaged with the app.", dialogText(R.id.description_text));
        // A row that is not a live stream shows no stream status section.
        assertNull(dialogText(R.id.shoutcast_text));

        // Robolectric prepares a managed dialog only when it creates it, so the stream's info is
        // read on a screen opened again.
        controller.pause().stop().destroy();
        activity = open();
        assertTrue(pick(activity, 2, 6));
        // The stream title and song are joined by two platform line separators, so the expected
        // text is built from the same property.
        String nl = System.getProperty("line.separator");
        assertEquals("Live Radio" + nl + nl + "Song A, Part 2", dialogText(R.id.title_text));
        assertTrue(dialogText(R.id.shoutcast_text).contains(activity.getString(R.string.metadata_current_listeners, 12, 9)));
        assertTrue(dialogText(R.id.shoutcast_text).contains(activity.getString(R.string.metadata_bitrate, 128)));
        assertNull(dialogText(R.id.artist_text));
    }

    @Test
    public void aStreamIsAskedAgainAfterAnHttpErrorButNotAfterAPageWithoutStatus() throws Exception {
        Audio263374 activity = open();
        // With no 7.html in pages the server answers 404; the dialog still opens with the bare
        // title, and lastBadUri stays null, so the stream is asked again later.
        assertTrue(pick(activity, 2, 6));
        assertEquals("Live Radio", dialogText(R.id.title_text));
        assertNull(dialogText(R.id.shoutcast_text));
        assertNull(activity.lastBadUri);

        pages.put("/7.html", "<html><body>Not found</body></html>".getBytes("UTF-8"));
        // removeDialog discards the managed dialog, so the next pick creates and prepares it
        // afresh.
        activity.removeDialog(2);
        assertTrue(pick(activity, 2, 6));
        // A 200 page without status numbers marks the address in lastBadUri.
        assertNotNull(activity.lastBadUri);

        pages.put("/7.html", "<html><body>12,1,30,100,9,128,Song A</body></html>".getBytes("UTF-8"));
        activity.removeDialog(2);
        assertTrue(pick(activity, 2, 6));
        assertEquals("Live Radio", dialogText(R.id.title_text));
        // The page is valid now, but the marked address is not fetched again, so no status
        // appears.
        assertNull(dialogText(R.id.shoutcast_text));
    }

    @Test
    public void shareSendsTheListeningText() throws Exception {
        Audio263374 activity = open();
        // Group 4 on a row that is not playing sends the title alone; the toolbar share of the
        // playing streamed track below adds its address.
        assertTrue(pick(activity, 0, 4));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Morning Theme", sent.getStringExtra(Intent.EXTRA_TEXT));

        row(activity, 1).performClick();
        runServices();
        toolbarMenu(activity).performIdentifierAction(R.id.share, 0);
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Listening to Evening Theme http://127.0.0.1:18080/evening.mp3", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setAsRingtoneGoesThroughThePermissionStepsToTheDefault() throws Exception {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Write-settings access starts refused, so confirming the dialog is expected to open the
        // system screen that grants it.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        Audio263374 activity = open();
        assertTrue(pick(activity, 0, 1));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());

        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Access is switched on before the result comes back, as if the user allowed it there; the
        // screen then requests storage permission.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Answering the permission request by hand lets the flow reach the service, which
        // runServices then runs to set the default.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        runServices();
        // Only a non-null default is checked, since its exact uri comes from the media store row.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aSoundIsRefusedForALiveStreamNoStorageOrNoTelephony() throws Exception {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Audio263374 activity = open();
        String alarm = activity.getString(R.string.alarm_sound);

        // Group 3 on the live stream row is refused with a toast naming the alarm sound.
        assertTrue(pick(activity, 2, 3));
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, alarm), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed the asset row is refused too, and no alarm default is left set.
        assertTrue(pick(activity, 0, 3));
        assertEquals(activity.getString(R.string.unable_to_set_no_external_storage, alarm), ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // Without telephony the row menu offers no group 1 entry, so pick returns false.
        assertFalse(pick(activity, 0, 1));
    }

    @Test
    public void refreshExpandsThePlaylistAgain() throws Exception {
        Audio263374 activity = open();
        row(activity, 1).performClick();
        runServices();
        // The m3u now lists two tracks with Night Theme ahead of the playing Evening Theme, so the
        // list grows to four rows.
        pages.put("/Audio263374.m3u", "#EXTINF:60,Night Theme\nnight.mp3\n#EXTINF:60,Evening Theme\nevening.mp3\n".getBytes("UTF-8"));
        MenuItem refresh = toolbarMenu(activity).findItem(R.id.refresh);
        toolbarMenu(activity).performIdentifierAction(R.id.refresh, 0);
        // The refresh action view stays expanded while the new list is being fetched and collapses
        // once runServices completes it.
        assertTrue(refresh.isActionViewExpanded());
        runServices();
        assertFalse(refresh.isActionViewExpanded());
        assertEquals(4, rows(activity).getAdapter().getItemCount());
        // The playing track moved to row 2 in the new list; its row shows it, and Next goes on from there.
        assertEquals("Playing", ((TextView) row(activity, 2).findViewById(R.id.row_state)).getText().toString());
        activity.findViewById(R.id.next).performClick();
        runServices();
        // Next plays Live Radio, the row after the playing one in the new order.
        assertEquals("Live Radio", audioService.getCurrentItem().title);
    }

    @Test
    public void theRowMenuDownloadsPlaysFromTheFileRewindsAndDeletes() throws Exception {
        Audio263374 activity = open();
        String address = "http://127.0.0.1:18080/evening.mp3";
        // Group 12 downloads the streamed track into cacheService; once the file is there the row
        // no longer offers that entry, so a second pick returns false.
        assertTrue(pick(activity, 1, 12));
        CacheItem cached = cacheService.getItem(address);
        assertTrue(cached.downloaded);
        assertTrue(new File(cached.path).exists());
        assertFalse(pick(activity, 1, 12));

        // Group 14 plays from the downloaded file, so the player is not streaming.
        assertTrue(pick(activity, 1, 14));
        assertEquals(AudioService.AudioState.Playing, audioService.getState());
        assertFalse(audioService.isStreaming());
        // Paused at 0:30, the track keeps that position and starts there again after another one.
        audioService.seekTo(30000);
        // Group 16 stores the current position as the cache item's progress; group 18 further down
        // sets it back to 0.
        assertTrue(pick(activity, 1, 16));
        assertEquals(30, cacheService.getItem(address).progress / 1000);
        row(activity, 0).performClick();
        runServices();
        assertTrue(pick(activity, 1, 14));
        assertEquals(30, audioService.getCurrentPosition() / 1000);
        row(activity, 0).performClick();
        runServices();
        assertTrue(pick(activity, 1, 18));
        assertEquals(0, cacheService.getItem(address).progress);
        assertTrue(pick(activity, 1, 14));
        assertEquals(0, audioService.getCurrentPosition() / 1000);

        // Group 19 deletes the file and clears the downloaded flag.
        assertTrue(pick(activity, 1, 19));
        assertFalse(new File(cached.path).exists());
        assertFalse(cacheService.getItem(address).downloaded);

        // The player is stopped through its stop action, then the cache status is set directly to
        // walk the menu through each download state.
        audioService.onStartCommand(new Intent(audioService.getStopAction()), 0, 1);
        cacheService.setStatus(address, CacheItem.Status.QUEUED);
        // While QUEUED the row offers no group 13 entry; while DOWNLOADING it offers no group 11
        // entry, and group 13 starts the downloader's cancel action.
        assertNull(entry(activity, 1, 13));
        cacheService.setStatus(address, CacheItem.Status.DOWNLOADING);
        assertFalse(pick(activity, 1, 11));
        activity.onContextItemSelected(entry(activity, 1, 13));
        assertEquals(P + "FileDownloader.action.CANCEL", shadowOf(app).getNextStartedService().getAction());

        cacheService.setStatus(address, CacheItem.Status.CANCELLED);
        // After a cancelled download, group 11 plays the track, and the player reports that it is
        // not streaming.
        assertTrue(pick(activity, 1, 11));
        assertEquals(AudioService.AudioState.Playing, audioService.getState());
        assertEquals("Evening Theme", audioService.getCurrentItem().title);
        assertFalse(audioService.isStreaming());
    }

    @Test
    public void leavingAndComingBackShowsThePlayersState() throws Exception {
        Audio263374 activity = open();
        row(activity, 0).performClick();
        runServices();
        // Pausing and stopping the screen leaves the service playing; on resume the controls,
        // title and total time are read back from it.
        controller.pause().stop();
        runServices();
        assertEquals(AudioService.AudioState.Playing, audioService.getState());

        controller.restart().start().resume();
        runServices();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals("Morning Theme", text(activity, R.id.track_title));
        assertEquals("1:00", text(activity, R.id.time_total));

        // Opened again from the launcher, its list loaded from its file: pause, then play goes on.
        audioService.seekTo(30000);
        controller.pause().stop().destroy();
        activity = open();
        activity.findViewById(R.id.pause).performClick();
        runServices();
        activity.findViewById(R.id.play).performClick();
        runServices();
        assertEquals(AudioService.AudioState.Playing, audioService.getState());
        // Whole seconds again, since the player may have moved on a little past 30000 ms.
        assertEquals(30, audioService.getCurrentPosition() / 1000);
    }
}
