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
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Audio263631 screen opened from the launcher, its controls and row menu used as a user uses
 * them. Its playlist holds two asset tracks and a live stream on 127.0.0.1:18080.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio263631Test {
    private Application app;
    private AudioService audioService;
    private final List<Intent> otherServices = new ArrayList<>();
    private final PausedExecutorService executor = new PausedExecutorService();
    private HttpServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Every track file is one the player and the tag reader know: one minute long, with tags.
        DataSource.setFileDescriptorTransform((fd, offset) -> "track");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaMetadataRetriever.addMetadata("track", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Nandini");
        ShadowMediaMetadataRetriever.addMetadata("track", MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        bind(new Intent(app, AudioCacheService.class), Robolectric.setupService(AudioCacheService.class));
        audioService = bind(new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.audio.action.START", null,
                app, AudioService.class), Robolectric.setupService(AudioService.class));
    }

    @After
    public void tearDown() {
        DataSource.reset();
        if (server != null) {
            server.stop(0);
        }
    }

    private <S extends Service> S bind(Intent intent, S service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service.onBind(intent));
        return service;
    }

    /** Taps the screen's entry in the launcher and starts the screen it opens. */
    private ActivityController<Audio263631> open() {
        Activity000 launcher = Robolectric.setupActivity(Activity000.class);
        ListView list = launcher.findViewById(R.id.list);
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        ActivityController<Audio263631> controller = Robolectric.buildActivity(Audio263631.class, intent).setup();
        idle();
        return controller;
    }

    /** Hands the screen's requests to the playback service and runs what they started. */
    private void idle() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
                audioService.onStartCommand(intent, 0, 0);
            } else {
                otherServices.add(intent);
            }
        }
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(Activity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The titles of a row's context menu, opened by a long press. */
    private List<String> rowMenu(Activity activity, int position) {
        row(activity, position).performLongClick();
        idle();
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Long-presses a row and picks the entry of its context menu that has that title. */
    private void pick(Activity activity, int position, int titleRes) {
        int index = rowMenu(activity, position).indexOf(activity.getString(titleRes));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        idle();
    }

    /** Serves the live stream's status page where the playlist names it, answering with code[0]. */
    private void serveStatusPage(int[] code, String body, AtomicInteger requests) throws Exception {
        // Another run on this machine may hold the port for a moment.
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
            } catch (java.net.BindException e) {
                if (attempt == 300) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        server.createContext("/7.html", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(code[0], bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    private Intent started(Class<?> service) {
        for (Intent intent : otherServices) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private Menu optionsMenu(Activity activity) {
        return ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** The user's answer on the system screen that lets apps change system settings. */
    private void allowWriteSettings(int mode) {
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
        idle();
        activity.removeDialog(2);
    }

    private String trackInfo(int id) {
        View view = ShadowDialog.getLatestDialog().findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    // J9
    @Test
    public void opensFromTheLauncherWithItsTracks() {
        Audio263631 activity = open().get();
        assertEquals(activity.getString(R.string.Audio263631_activity_title), activity.getSupportActionBar().getTitle());
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals("Title Song", text(row(activity, 0), R.id.row_title));
        assertEquals("Live Radio", text(row(activity, 2), R.id.row_title));
    }

    // J10
    @Test
    public void aTapPlaysTheTrackAndTheControlsFollowThePlayer() {
        Audio263631 activity = open().get();
        row(activity, 0).performClick();
        idle();
        assertTrue(audioService.isPlaying());
        assertEquals("Title Song", text(activity.getWindow().getDecorView(), R.id.track_title));
        assertEquals("1:00", text(activity.getWindow().getDecorView(), R.id.time_total));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        assertEquals("Playing", text(row(activity, 0), R.id.row_state));

        activity.findViewById(R.id.pause).performClick();
        idle();
        assertTrue(audioService.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());

        activity.findViewById(R.id.next).performClick();
        idle();
        assertEquals("Closing Song", text(activity.getWindow().getDecorView(), R.id.track_title));
        assertEquals("Playing", text(row(activity, 1), R.id.row_state));

        activity.findViewById(R.id.prev).performClick();
        idle();
        assertEquals("Title Song", text(activity.getWindow().getDecorView(), R.id.track_title));
    }

    // J11
    @Test
    public void shuffleAndRepeatChangeTheModeAndKeepItAfterARestart() {
        ActivityController<Audio263631> controller = open();
        Audio263631 activity = controller.get();
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.indicator_repeat).performClick();
        assertEquals(activity.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audioService.getRepeatMode());
        controller.pause().stop().destroy();

        activity = open().get();
        Menu menu = optionsMenu(activity);
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_off);
        activity.invalidateOptionsMenu();
        idle();
        assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
    }

    // J12: an asset track's tags
    @Test
    public void trackInfoShowsTheTagsOfAnAssetTrack() {
        Audio263631 activity = open().get();
        pick(activity, 0, R.string.audio_context_menu_track_info);
        assertEquals("Title Song", trackInfo(R.id.title_text));
        assertEquals("Nandini", trackInfo(R.id.artist_text));
        assertNull(trackInfo(R.id.album_text));
        assertEquals("2016", trackInfo(R.id.year_text));
        assertEquals("The title song.", trackInfo(R.id.description_text));
    }

    // J12: a live stream's status from its 7.html page; a stream whose status cannot be had says
    // so, and is not asked again.
    @Test
    public void trackInfoShowsALiveStreamsStatusOrSaysWhyNot() throws Exception {
        int[] code = {200};
        AtomicInteger requests = new AtomicInteger();
        serveStatusPage(code, "<html><body>5,1,9,100,4,128,Night Song, Live</body></html>", requests);
        Audio263631 activity = open().get();
        pick(activity, 2, R.string.audio_context_menu_track_info);
        String newline = System.getProperty("line.separator");
        assertEquals("Live Radio" + newline + newline + "Night Song, Live", trackInfo(R.id.title_text));
        assertEquals(activity.getString(R.string.metadata_status_online) + newline
                + activity.getString(R.string.metadata_current_listeners, 5, 4) + newline
                + activity.getString(R.string.metadata_peak_listeners, 9) + newline
                + activity.getString(R.string.metadata_max_listeners, 100) + newline
                + activity.getString(R.string.metadata_bitrate, 128), trackInfo(R.id.shoutcast_text));

        code[0] = 404;
        closeTrackInfo(activity);
        pick(activity, 2, R.string.audio_context_menu_track_info);
        assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertEquals("Live Radio", trackInfo(R.id.title_text));
        assertNull(trackInfo(R.id.shoutcast_text));
        assertEquals(2, requests.get());

        closeTrackInfo(activity);
        pick(activity, 2, R.string.audio_context_menu_track_info);
        assertEquals("Live Radio", trackInfo(R.id.title_text));
        assertEquals(2, requests.get());
    }

    // J13
    @Test
    public void shareSendsTheListeningText() {
        Audio263631 activity = open().get();
        pick(activity, 1, R.string.audio_context_menu_share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(activity.getString(R.string.listening_to, "Closing Song"), sent.getStringExtra(Intent.EXTRA_TEXT));

        row(activity, 0).performClick();
        idle();
        shadowOf(activity).clickMenuItem(R.id.share);
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.listening_to, "Title Song"), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    // J14
    @Test
    public void setAsRingtoneGoesThroughThePermissionStepsToTheDefault() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        Audio263631 activity = open().get();
        pick(activity, 0, R.string.audio_context_menu_ringtone);

        // Write settings: the app asks, the user goes to the system screen and allows it.
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);

        // Storage: the app requests it, the user grants it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        Intent request = started(SetRingtoneService.class);
        AudioItem item = request.getParcelableExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.AUDIO_ITEM");
        assertEquals("Audio263631_1.mp3", item.uri);
        Robolectric.buildIntentService(SetRingtoneService.class, request).create().handleIntent();
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    // J15
    @Test
    public void aPlaylistThatIsNotExpandableHasNoRefreshAndIsNotSaved() {
        ActivityController<Audio263631> controller = open();
        assertNotNull(optionsMenu(controller.get()).findItem(R.id.share));
        assertNull(optionsMenu(controller.get()).findItem(R.id.refresh));
        controller.pause().stop();
        idle();
        for (Intent intent : otherServices) {
            assertFalse(intent.getComponent().getClassName().endsWith("PlaylistManager"));
        }
    }

    // J16
    @Test
    public void theRowMenuOffersTheCacheAndPlayerEntriesThatApply() {
        Audio263631 activity = open().get();
        assertEquals("Audio263631_cache.dat", started(AudioCacheLoader.class).getStringExtra(
                "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILENAME"));
        List<String> menu = rowMenu(activity, 0);
        assertFalse(menu.contains(activity.getString(R.string.audio_context_menu_download)));
        assertFalse(menu.contains(activity.getString(R.string.audio_context_menu_pause)));
        pick(activity, 0, R.string.audio_context_menu_play);
        assertTrue(audioService.isPlaying());

        audioService.seekTo(30000);
        idle();
        pick(activity, 0, R.string.audio_context_menu_rewind);
        assertTrue(audioService.getCurrentPosition() < 1000);
        pick(activity, 0, R.string.audio_context_menu_pause);
        assertTrue(audioService.isPaused());
        pick(activity, 0, R.string.audio_context_menu_resume);
        assertTrue(audioService.isPlaying());
        pick(activity, 0, R.string.audio_context_menu_stop);
        assertTrue(audioService.isStopped());
    }

    // J17
    @Test
    public void theServiceKeepsPlayingWhenTheScreenIsLeftAndItShowsItsStateOnReturn() {
        ActivityController<Audio263631> controller = open();
        Audio263631 activity = controller.get();
        row(activity, 1).performClick();
        idle();
        controller.pause().stop();
        idle();
        assertTrue(audioService.isPlaying());
        controller.restart().resume();
        idle();
        assertEquals("Closing Song", text(activity.getWindow().getDecorView(), R.id.track_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.stop);
        idle();
        assertTrue(audioService.isStopped());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    // The rules this screen's jobs rest on
    @Test
    public void previousAndNextMoveOnlyTheSelectionWhileAnotherPlaylistPlays() {
        Playlist.Builder other = new Playlist.Builder(app);
        other.id = "another screen's playlist";
        audioService.setPlaylist(other.fromResources(app, R.array.Audio265167_track_files, R.array.Audio265167_track_titles,
                R.array.Audio265167_track_descriptions, R.array.Audio265167_track_types).build());
        Audio263631 activity = open().get();
        activity.findViewById(R.id.next).performClick();
        idle();
        assertEquals("Stopped", text(row(activity, 1), R.id.row_state));
        assertTrue(audioService.isStopped());
        activity.findViewById(R.id.play).performClick();
        idle();
        assertEquals("Closing Song", audioService.getNowPlayingText());
    }

    @Test
    public void aSoundIsRefusedForALiveStreamAndARingtoneWithoutTelephony() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Audio263631 activity = open().get();
        pick(activity, 2, R.string.audio_context_menu_notification_sound);
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());

        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(rowMenu(activity, 0).contains(activity.getString(R.string.audio_context_menu_ringtone)));
    }
}
