/*
 * Runs a playlist screen for audio tracks: a list of rows, a control bar with transport buttons, a
 * seek bar, elapsed and total time and a title line, plus context and options menus for sharing,
 * track details, ringtones and cached downloads. Playback goes through the bound AudioService and
 * downloads through the bound AudioCacheService. The list is built from resource arrays, or
 * loaded, expanded and saved by Audio263374_PlaylistManager, whose answers return as broadcasts.
 * The playlist field is the state every part shares, and it is reconciled with the service's own
 * list when the service connects and whenever a new list arrives. onStart binds both services and
 * registers four receivers, and onStop saves an expandable list and undoes the binding and
 * registration.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own click, row-click and context-menu listener: refreshPlaylistView passes this
 * activity three times to PlaylistAdapter, and onCreate registers it on each control button.
 */
public class Audio263374 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnContextMenuListener {
    /**
     * Created in onCreate before any list is built or loaded; playTrackAt, the receivers and the
     * prev/next handlers all read its adapter, so it must exist before any of them run.
     */
    protected RecyclerView playlistView;
    /**
     * Its first completely visible row is what savePlaylistState stores and what
     * refreshPlaylistView scrolls back to.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * True while the track info dialog (id 2) should be open. showTrackInfo sets it, and the
     * dialog's OK button and its cancel clear it. It survives recreation through the saved state,
     * where onPrepareDialog needs it to fill the views again.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the info dialog's scroll view. onSaveInstanceState reads it from the live
     * view, onPrepareDialog posts a scroll back to it, and showTrackInfo and updateTrackInfoViews
     * reset it to 0 for a new track.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by dialog 2. Any null or empty one hides its heading, rule line and text in
     * onPrepareDialog. showTrackInfo sets artist, album and year to empty strings, which hides
     * those three sections for any track it opens.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /**
     * Multi-line block of stream status, listener counts and bitrate built by showTrackInfo, or an
     * empty string when no stream info came back.
     */
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched for dialog 3. It is set from the context menu and
     * cleared when a result arrives, on cancel and in onDestroy; it is parcelled into the saved
     * state so a recreated screen can prepare dialog 3 for the same item.
     */
    AudioItem gettingTrackInfo;
    /**
     * The fetch in flight, kept so the progress dialog's cancel and onDestroy can cancel it with
     * interruption allowed.
     */
    TrackInfoTask infoTask;
    /**
     * Compared by isDifferentFromLastBad. A live stream whose uri equals this value gets its info dialog
     * without a fetch. It is kept across recreation through the saved state.
     */
    volatile String lastBadUri;
    /**
     * Resource id of the app label, resolved once in onCreate while it is still -1; share texts
     * fall back to the listening_to string with this label when no track text is available.
     */
    int labelRes = -1;

    /**
     * When true, the next service connection or list refresh starts track 0, and both places reset
     * it after acting. onCreate sets it false.
     */
    private boolean refreshPending;
    private static boolean firstRun = true;
    /**
     * Static, so one helper answers isParentReachable for every instance of this screen.
     */
    private static AndromoActivity.NavigationHelper activityHelper = new AndromoActivity.NavigationHelper();

    /**
     * Assigned from the binder in onServiceConnected and cleared only in onDestroy; a disconnect
     * leaves the last reference in place and clears serviceBound instead.
     */
    private AudioService audioService;
    /**
     * Set on cache connection and cleared in onStop. Whenever it is null, the download and delete
     * menu actions fall back to starting the cache service with an intent.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    /**
     * Each receiver is created and registered in onStart only when its field is null, then
     * unregistered and nulled in onStop, so each one is registered at most once per start.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * At most one sync runs: startCacheSync cancels the previous task before starting another, and
     * onStop cancels it.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Last text given to the title line, kept even when the view is missing. It is saved across
     * recreation and compared with the no_track string when the player stops or the now-playing
     * text changes.
     */
    private String statusText;
    /**
     * Remembers a refresh-progress request made before the options menu existed;
     * onCreateOptionsMenu replays it once refreshMenuItem is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; set from the expandable check in onCreate
     * or restored from the saved state.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Whether the track resources describe a list the playlist manager must expand. It decides
     * between loading and building from resources, and gates saving in onStop and reloading in
     * onRestart.
     */
    private boolean playlistExpandable;
    private boolean retainingInstance;

    /**
     * A ringtone request carried across permission prompts and the settings screen. The code is 1
     * for ringtone, 2 for notification or 3 for alarm, matching the context-menu groups, and the
     * position is the playlist row. -1 in both means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingPosition = -1;

    /**
     * Preferences file for the shuffle and repeat modes. The scroll row, player state and current
     * track go instead to getPreferences, the activity's own file.
     */
    private static final String PREFS_ACTIVITY = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioActivity";

    /**
     * Keys in the activity's own preferences, written by savePlaylistState.
     */
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";
    /**
     * Keys in PREFS_ACTIVITY. setShuffleMode and setRepeatMode write the same names as string
     * literals, so the values here and there must stay equal for getShuffleMode and getRepeatMode
     * to read them back.
     */
    private static final String PREF_SHUFFLE_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    /**
     * Keys of the instance-state bundle, written by onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_LAST_BAD_HTML = "LastBad7Html";
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATE_STATUS_TEXT = "StatusText";

    /**
     * The list this screen shows and edits. It is built in onCreate, replaced by the manager's
     * list on LOADED or EXPANDED, and swapped for the service's instance when the two match on
     * connection; it stays null until one of those happens.
     */
    private Playlist playlist;

    private CacheStore cacheStore;

    /**
     * Cached views. updateSeekBar looks up the seek bar again on each call, and onStop nulls it
     * together with trackTitleView, which makes the next updateSeekBar refill the title from the
     * service.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One toast reused by showToast, which sets the new text and shows it again rather than
     * creating a toast per message.
     */
    private Toast toast = null;

    /**
     * Starting colours, replaced in onCreate by applyThemeColors(-1) and again when the toolbar
     * swatch arrives.
     */
    private int accentColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * Background of the control bar, set from the swatch in onToolbarSwatchReady.
     */
    private int toolbarColor;
    /**
     * serviceBinding is set before bindService and serviceBound once connected. onStart binds only
     * when both are false and onStop unbinds when either is true, which also covers a bind still
     * in progress.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Feature switches for the context menu entries; the ringtone entry additionally needs
     * telephony.
     */
    private boolean ringtoneEnabled = true;

    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;

    /**
     * Whether the share item stays in the options menu, pinned as an action.
     */
    private boolean shareVisible = true;

    /**
     * Connection to the playback service; its callback reconciles this screen's list with the
     * service's list and refreshes the controls.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
            // The binder is a LocalBinder whose reference yields the service instance running in
            // this process.
            audioService = (AudioService) ((LocalBinder) paramIBinder).serviceReference.get();
            serviceBound = true;

            // The seek bar can only be enabled once a service exists, so it is refreshed first.
            updateSeekBar();

            // A paused player makes the elapsed time blink, matching the receiver's Paused case.
            if (audioService.getState() == AudioService.AudioState.Paused) {
                if (titleBlinker != null) {
                    titleBlinker.start();
                }
            }

            // An empty service takes this list without autoplay. A matching service list replaces
            // this one, so the index and state come from the service and the adapter shows that
            // same object. A service holding some other list is left as it is.
            if (playlist != null && audioService != null) {
                Playlist localPlaylist = audioService.getPlaylist();
                if ((localPlaylist == null) || (localPlaylist.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);
                } else if (playlist.matches(localPlaylist)) {
                    playlist = localPlaylist;
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);

                    PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter) playlistView.getAdapter();
                    if (localPlaylistAdapter != null) {
                        localPlaylistAdapter.setPlaylist(localPlaylist);
                    }
                }

                // Starts track 0 after the handover, then clears the flag so the start happens
                // once.
                if (refreshPending) {
                    playTrackAt(0);
                    refreshPending = false;
                }
            }

            // The indicators follow the stored modes, not the service's.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName paramComponentName) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
            // The cache is asked for this screen's cache file, then a sync compares its entries
            // with the list and the player.
            audioCacheService = (AudioCacheService) ((LocalBinder) paramIBinder).serviceReference.get();
            cacheServiceBound = true;
            audioCacheService.requestCache("Audio263374_cache.dat");
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName paramComponentName) {
            cacheServiceBound = false;
            cacheStore = null;
        }
    };

    /**
     * Each tick flips the elapsed-time view between visible and invisible. It is started for a
     * paused player and stopped in the Preparing, Playing and Stopped cases and in onStop.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                // Flipped after use; since blinkVisible starts false, the first tick hides the
                // view and the next one shows it.
                blinkVisible = !blinkVisible;
            }
        }
    });

    private boolean blinkVisible = false;

    /**
     * Created with the activity on the main thread, so its posts run there; showTrackInfo and the
     * info fetch paths go through it.
     */
    private final Handler handler = new Handler();

    /**
     * Reschedules itself once a second through the seek bar while the service reports playing, and
     * stops by not reposting. A position of -1 shows 0:00 as text; updateSeekBar posts the first
     * run.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int curPos = audioService.getCurrentPosition();
                    if (curPos != -1) {
                        seekBar.setProgress(curPos);
                        setCurrentTimeText(formatTime(curPos));
                    } else {
                        seekBar.setProgress(curPos);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Screen rotation recorded in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Builds the share text for a track. A titled track becomes the title, then whichever of
     * artist, album and year are present in brackets joined by commas, then the uri when the item
     * has a sharable url. Example: title Song, artist A, no album, year 2001 gives Song (A, 2001).
     * An untitled track uses its uri alone, with no brackets; a null track gives an empty name.
     * The result is wrapped in the listening_to string.
     */
    private String buildListeningText(AudioItem track) {
        String trackName = "";
        if (track != null) {
            trackName = track.title;
            if ((trackName == null) || (trackName.length() <= 0)) {
                if ((track.uri != null) && (track.uri.length() > 0)) {
                    trackName = track.uri;
                } else {
                    trackName = "";
                }
            } else {
                String metadataArtist = track.artist;
                String metadataAlbum = track.album;
                String metadataYear = track.year;
                boolean haveArtist = (metadataArtist != null) && (metadataArtist.length() > 0);
                boolean haveAlbum = (metadataAlbum != null) && (metadataAlbum.length() > 0);
                boolean haveYear = (metadataYear != null) && (metadataYear.length() > 0);
                if ((haveArtist) || (haveAlbum) || (haveYear)) {
                    trackName = trackName + " (";
                    if (haveArtist) {
                        trackName = trackName + metadataArtist;
                        if (haveAlbum) {
                            trackName = trackName + ", " + metadataAlbum;
                        }
                        if (haveYear) {
                            trackName = trackName + ", " + metadataYear;
                        }
                    } else if (haveAlbum) {
                        trackName = trackName + metadataAlbum;
                        if (haveYear) {
                            trackName = trackName + ", " + metadataYear;
                        }
                    } else if (haveYear) {
                        trackName = trackName + metadataYear;
                    }
                    trackName = trackName + ")";
                }
                // The uri follows after a space, or stands alone if the title part were empty.
                if (track.hasSharableUrl()) {
                    if (trackName.length() > 0) {
                        trackName = trackName + " ";
                    }
                    trackName = trackName + track.uri;
                }
            }
        }
        return getString(R.string.listening_to, trackName);
    }

    private static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Returns audio_event: the lowercased activity type followed by _event.
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Before API level M the write-settings grant is not checked at run time, so it counts as
     * held.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * False without a bound cache service or for a null or empty uri; otherwise true only when the
     * file at the cache service's path for the uri exists. The sync task calls this on its
     * background thread.
     */
    private boolean hasCachedFile(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Keeps the request so it survives the trip to the system settings screen. OK opens the
     * write-settings page for this package with request code 50, which onActivityResult checks;
     * Cancel or dismissing the dialog clears the pending request.
     */
    private void requestWriteSettingsPermission(int requestCode, final int pos) {
        pendingRequestCode = requestCode;
        pendingPosition = pos;
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface paramDialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent localIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                localIntent.setData(Uri.parse("package:com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap"));
                                startActivityForResult(localIntent, 50);
                                break;
                            default:
                                Audio263374.this.pendingRequestCode = -1;
                                Audio263374.this.pendingPosition = -1;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audio263374.this.pendingRequestCode = -1;
                        Audio263374.this.pendingPosition = -1;
                    }
                });
    }

    /**
     * A missing telephony service counts as telephony present. Only a phone type of none returns
     * false, which hides the ringtone entry and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager localTelephonyManager = (TelephonyManager) getSystemService("phone");
        return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Names the sound type for error messages; any type other than notification, alarm or ringtone
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    /**
     * The same listener serves OK and Cancel, so it must tell them apart by the which value; back
     * or an outside touch goes to the cancel listener instead.
     */
    private void showConfirmDialog(String paramString, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(paramString)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Stores the request, then takes one of three paths. With storage permission already granted
     * it sets the sound at once. Without it, a rationale dialog comes first when the system asks
     * for one; otherwise the system prompt is shown directly. Codes are 1 for ringtone, 2 for
     * notification and 3 for alarm.
     */
    private void requestStoragePermissionAndSet(int requestCode, final int pos) {
        pendingRequestCode = requestCode;
        pendingPosition = pos;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface paramDialogInterface, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The pending code set above serves as the request code,
                                        // so onRequestPermissionsResult receives 1, 2 or 3.
                                        ActivityCompat.requestPermissions(Audio263374.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingRequestCode);
                                        break;
                                    default:
                                        Audio263374.this.pendingRequestCode = -1;
                                        Audio263374.this.pendingPosition = -1;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                Audio263374.this.pendingRequestCode = -1;
                                Audio263374.this.pendingPosition = -1;
                            }
                        }
                );
            } else {
                // No rationale needed: the request goes straight to the system, and the answer
                // arrives in onRequestPermissionsResult with pendingPosition still set.
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            }
        } else {
            // Permission already held: the code maps straight to its sound type, and the pending
            // request is cleared because no permission callback will follow.
            switch (requestCode) {
                case 2:
                    setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
                    break;
                case 1:
                    setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                    break;
                default:
            }
            pendingRequestCode = -1;
            pendingPosition = -1;
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON file, passing the age limit in
     * milliseconds. PlaylistManagerReceiver handles the LOADED and NOT_LOADED broadcasts, and
     * NOT_LOADED starts expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent playlistIntent = new Intent(
                "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.action.LOAD",
                null,
                this,
                Audio263374_PlaylistManager.class
        );
        playlistIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILENAME", "Audio263374_playlist.json");
        playlistIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(playlistIntent);
    }

    /**
     * True only for a non-null uri that differs from lastBadUri. A null uri never counts as new.
     */
    private boolean isDifferentFromLastBad(String uri) {
        return ((uri != null) && (!uri.equals(lastBadUri)));
    }

    /**
     * Selects a row and plays it. The index is set on the list first, even when the adapter has no
     * item there; the service is told to play only when both the row item and the service exist.
     * Example: tapping row 4 sets index 4, hands the list over without autoplay and sends the play
     * action with TRACK_INDEX 4.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        // Get the track item.
        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
        AudioItem trackItem = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
        // If the track item at that position exists...
        if ((trackItem != null) && audioService != null) {
            // Tell the service to play the track.

            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoPlay(false);

            // The intent targets the service's own class with its play action; the same intent is
            // reused for binding if no connection exists yet.
            Intent localIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            localIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.TRACK_INDEX", trackIndex);
            startService(localIntent);

            // Forgetting the title view makes the next updateSeekBar fetch the now-playing text
            // again.
            trackTitleView = null;
            // Binding here covers a tap made before the connection from onStart exists; once
            // bound, the controls are refreshed straight away.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(localIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Stores the scroll row and, when a list exists, the player state name and current index;
     * commit writes synchronously. A list showing no completely visible row stores 0.
     */
    private void savePlaylistState() {
        // Remember the first item visible in the recycler view.
        if (layoutManager != null) {
            int firstVisibleItemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItemIndex == RecyclerView.NO_POSITION) {
                firstVisibleItemIndex = 0;
            }
            SharedPreferences activityPreferences = getPreferences(MODE_PRIVATE);
            if (activityPreferences != null) {
                SharedPreferences.Editor activityPreferencesEditor = activityPreferences.edit();
                if (activityPreferencesEditor != null) {
                    activityPreferencesEditor.putInt(PREF_LIST_INDEX, firstVisibleItemIndex);

                    // Save player state.
                    if (playlist != null) {
                        activityPreferencesEditor.putString(PREF_PLAYER_STATE, (playlist.playerState).name());
                        activityPreferencesEditor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                    }

                    activityPreferencesEditor.commit();
                }
            }
        }
    }

    /**
     * True only when the service exists and holds a list that matches this screen's list; the
     * controls, receivers and seek bar act on the service only then.
     */
    private boolean isPlayingCurrentPlaylist() {
        return ((audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * The view is looked up on first use and cached; a missing view makes the call do nothing.
     */
    private void setCurrentTimeText(String paramString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(paramString);
        }
    }

    private void setTotalTimeText(String paramString) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(paramString);
        }
    }

    /**
     * statusText is stored before the view check, so the text is saved with the state even if the
     * view is not there yet.
     */
    private void setTrackTitle(String paramString) {
        statusText = paramString;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    /**
     * Applies the mode to the service and this list, updates the indicator and stores the name in
     * PREFS_ACTIVITY, which getRepeatMode reads first. A null or empty message shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode paramRepeatMode, String feedbackMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(paramRepeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = paramRepeatMode;
        }

        updateRepeatIndicator(paramRepeatMode);

        SharedPreferences localSharedPreferences = getSharedPreferences(PREFS_ACTIVITY, MODE_PRIVATE);
        if (localSharedPreferences != null) {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null) {
                localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
                localEditor.commit();
            }
        }

        if ((feedbackMessage != null) && (feedbackMessage.length() > 0)) {
            showToast(feedbackMessage);
        }
    }

    /**
     * Shuffling reorders this list first. The service's list then copies that order, so both play
     * the same sequence, and shuffles on its own only when there is no list to copy or the copy
     * fails. The mode is stored like the repeat mode.
     */
    private void setShuffleMode(Playlist.ShuffleMode paramShuffleMode, String paramString) {
        if (playlist != null) {
            playlist.shuffleMode = paramShuffleMode;
            if (paramShuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist localPlaylist = null;
        if (audioService != null) {
            localPlaylist = audioService.getPlaylist();
        }
        if (localPlaylist != null) {
            localPlaylist.shuffleMode = paramShuffleMode;
            if (paramShuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if ((playlist == null) || (!localPlaylist.copyOrderFrom(playlist))) {
                    localPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(paramShuffleMode);

        SharedPreferences localSharedPreferences = getSharedPreferences(PREFS_ACTIVITY, MODE_PRIVATE);
        if (localSharedPreferences != null) {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null) {
                localEditor.putString("PLAYLIST_MODE", paramShuffleMode.name());
                localEditor.commit();
            }
        }

        if ((paramString != null) && (paramString.length() > 0)) {
            showToast(paramString);
        }
    }

    /**
     * Null or empty text is ignored.
     */
    private void showToast(String paramString) {
        if ((paramString != null) && (paramString.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(paramString);
                toast.show();
            }
        }
    }

    /**
     * Shuffle on only recolours the current icon with the accent; off and any other value reset
     * the icon and use the secondary colour.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode paramShuffleMode) {
        ImageButton localImageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (localImageButton != null) {
            switch (paramShuffleMode) {
                case SEQUENTIAL:
                    localImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    localImageButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    localImageButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    localImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    localImageButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Off and unknown values show the plain repeat icon in the secondary colour; one-track shows
     * the repeat-one icon and all-tracks the plain icon, both in the accent colour.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode paramRepeatMode) {
        ImageView localImageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (localImageView != null) {
            switch (paramRepeatMode) {
                case OFF:
                    localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    localImageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    localImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    localImageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    localImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    localImageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Of the two buttons found, one is visible and the other gone. Pause shows only when the
     * caller says playing and the service is playing this screen's list, so a service busy with
     * another list still shows play here.
     */
    private void updatePlayPauseButtons(boolean playState) {
        boolean isPlaying;
        if (playState && isPlayingCurrentPlaylist()) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stored name first, OFF when none is stored. valueOf never yields null and throws on an
     * unknown name, so the list and service fallbacks below apply only when no preferences object
     * is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = null;

        SharedPreferences preferences = getSharedPreferences(PREFS_ACTIVITY, MODE_PRIVATE);
        if (preferences != null) {
            repeatMode = Playlist.RepeatMode.valueOf(preferences.getString(
                    PREF_REPEAT_MODE,
                    (Playlist.RepeatMode.OFF).name()
            ));
        }

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same order as getRepeatMode: the stored name with SEQUENTIAL as default, then the list, the
     * service and SEQUENTIAL only without a preferences object.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;

        SharedPreferences preferences = getSharedPreferences(PREFS_ACTIVITY, MODE_PRIVATE);
        if (preferences != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(preferences.getString(
                    PREF_SHUFFLE_MODE,
                    Playlist.ShuffleMode.SEQUENTIAL.name()
            ));
        }

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Refreshes the seek bar and times from the service. The bar is disabled unless the service
     * plays this list. With a track loaded, the maximum is the duration, a position of -1 shows 0
     * and 0:00, and the once-a-second updater is posted while playing. A user drag seeks only
     * while this list plays, but the elapsed text follows the thumb either way.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService == null) || (!isPlayingCurrentPlaylist())) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // Only a forgotten title view (null after playTrackAt or onStop) pulls the
                    // now-playing text here, so a title set by a broadcast is not overwritten on
                    // every refresh.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(formatTime(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalDuration = audioService.getDuration();
                    if (totalDuration != -1) {
                        setTotalTimeText(formatTime(totalDuration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if ((fromUser) && (audioService != null)) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(formatTime(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // The play and pause pair follows the service's playing state after every enabled
                // refresh.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * themeColor -1 derives the accent from the primary text colour of the toolbar theme, keeping
     * the old accent when that theme attribute is missing; any other value is the accent itself.
     * The secondary colour is the toolbar theme's secondary text colour for that accent, or the
     * accent itself without the theme. Play, pause, prev, next, the title and both times take the
     * accent; shuffle and repeat take the secondary colour.
     */
    private void applyThemeColors(int themeColor) {
        if (themeColor == -1) {
            int toolbarTheme = ThemeUtils.resolveAttributeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                accentColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
            }
        } else {
            accentColor = themeColor;
        }

        secondaryColor = accentColor;
        int toolbarTheme = ThemeUtils.resolveAttributeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.createThemedContext(this, toolbarTheme), accentColor);
        }

        ImageView localImageView = (ImageView) findViewById(R.id.play);
        if (localImageView != null) {
            localImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        localImageView = (ImageView) findViewById(R.id.pause);
        if (localImageView != null) {
            localImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView localTextView = (TextView) findViewById(R.id.track_title);
        if (localTextView != null) {
            localTextView.setTextColor(accentColor);
        }

        localTextView = (TextView) findViewById(R.id.time_current);
        if (localTextView != null) {
            localTextView.setTextColor(accentColor);
        }

        localImageView = (ImageView) findViewById(R.id.prev);
        if (localImageView != null) {
            localImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        localImageView = (ImageView) findViewById(R.id.next);
        if (localImageView != null) {
            localImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        localImageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (localImageView != null) {
            localImageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        localImageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (localImageView != null) {
            localImageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        localTextView = (TextView) findViewById(R.id.time_total);
        if (localTextView != null) {
            localTextView.setTextColor(accentColor);
        }
    }

    /**
     * Receives a fetched item and its stream info. It clears the fetch state at once, then on the
     * handler closes progress dialog 3, fills the text fields and shows dialog 2, whose
     * onPrepareDialog puts them on screen. With stream info whose song title is set, the title
     * gets two line breaks and then the song title; example: item title A and song B give A, a
     * blank line, B.
     */
    void showTrackInfo(AudioItem paramAudioItem, ShoutcastInfo paramShoutcastInfo) {
        infoTask = null;
        gettingTrackInfo = null;

        if (handler != null) {
            final AudioItem audioItemFinal = paramAudioItem;
            final ShoutcastInfo shoutcastInfoFinal = paramShoutcastInfo;
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);

                    // No stream info means null or the value returned by ShoutcastInfo.empty(),
                    // compared by reference; then only the item title is used and the stream
                    // section stays empty.
                    if ((shoutcastInfoFinal == null) || (shoutcastInfoFinal == ShoutcastInfo.empty())) {
                        trackInfoTitle = audioItemFinal.title;
                        trackInfoShoutcast = "";
                    } else {
                        String str = System.getProperty("line.separator");
                        if (shoutcastInfoFinal.getSongTitle().length() > 0) {
                            trackInfoTitle = (audioItemFinal.title + str + str + shoutcastInfoFinal.getSongTitle());
                        } else {
                            trackInfoTitle = audioItemFinal.title;
                        }
                        // The status line reads online when the status code is non-zero; the
                        // following lines hold current and unique listeners, the peak, the maximum
                        // and the bitrate, one per line.
                        trackInfoShoutcast = (getString(shoutcastInfoFinal.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + str + getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(shoutcastInfoFinal.currentListeners), Integer.valueOf(shoutcastInfoFinal.uniqueListeners)}) + str + getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(shoutcastInfoFinal.peakListeners)}) + str + getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(shoutcastInfoFinal.maxListeners)}) + str + getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(shoutcastInfoFinal.bitrate)}));
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItemFinal.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentFromLastBad(audioItemFinal.uri);
                }
            });
        }
    }

    /**
     * Closes the progress dialog and reports the failure in a long toast; this method does not
     * clear infoTask or gettingTrackInfo.
     */
    void showTrackInfoError() {
        removeDialog(3);
        Toast.makeText(this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    /**
     * A new track's info opens at the top; onPrepareDialog fills the rest of the views from the
     * fields when dialog 2 is shown.
     */
    void updateTrackInfoViews() {
        trackInfoScrollY = 0;
    }

    /**
     * Hands a new list to the service while keeping its place. With no service list, the new list
     * is handed over directly. Otherwise the service's list is compared with the playlist field,
     * which the receivers set to the new list before calling: when sameAs holds, no index search
     * is done; a non-matching list returns without handover; a matching one carries the service's
     * current track into the new list. The service's state is then copied.
     */
    private void applyPlaylistToService(Playlist paramPlaylist) {
        if ((audioService != null) && (paramPlaylist != null)) {
            Playlist localPlaylist = audioService.getPlaylist();
            if (localPlaylist != null) {
                Playlist.prepare();
                if (!localPlaylist.sameAs(playlist)) {
                    if (!localPlaylist.matches(paramPlaylist)) {
                        return;
                    }
                    int currentTrackIndex = localPlaylist.getCurrentIndex();
                    // The service's index is kept only if the new list's item there is the one the
                    // service reports as current. Otherwise the current item is found again in the
                    // new list, first by item, then by uri. -1 means it was not found.
                    if (currentTrackIndex == -1
                            || !AudioItem.areSame(paramPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            currentTrackIndex = paramPlaylist.indexOf(currentTrack);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = paramPlaylist.indexOfUri(currentTrack.uri);
                            }
                        } else {
                            currentTrackIndex = -1;
                        }
                    }
                    // Example: the service reports index 3, but row 3 of the new list holds
                    // another item; the current item is found at 5, so the new list's index
                    // becomes 5. An index still at -1 leaves the list's own index alone.
                    if (paramPlaylist.isValidIndex(currentTrackIndex)) {
                        paramPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                paramPlaylist.playerState = audioService.getState();
            }
            // Every path that reaches here replaces the service's list and resets its start
            // position.
            audioService.setPlaylist(paramPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Creates the adapter on the first call, with this activity as its three listeners, and swaps
     * the list into it later. It then scrolls to the stored row. A pending refresh plays track 0
     * only when the service is stopped, or paused on some other list; a paused service on this
     * list keeps its place.
     */
    void refreshPlaylistView() {
        if (playlistView != null) {
            if (playlistView.getAdapter() == null) {
                playlistView.setAdapter(
                        new PlaylistAdapter(
                                this,
                                this,
                                this,
                                playlist,
                                R.layout.audio_list_row_audio263374
                        )
                );
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences activityPreferences = getPreferences(MODE_PRIVATE);
            if (activityPreferences != null) {
                int listIndex = activityPreferences.getInt(PREF_LIST_INDEX, 0);
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(listIndex);
                }
            }
            if ((refreshPending) && (playlist != null) && (audioService != null)) {
                boolean samePlaylistIsPlaying = playlist.matches(audioService.getPlaylist());
                if ((audioService.isStopped())
                        || ((audioService.isPaused()) && (!samePlaylistIsPlaying))) {
                    playTrackAt(0);
                }
                refreshPending = false;
            }
        }
    }

    /**
     * The list travels to the manager through its static current-playlist slot, which must be set
     * before the SAVE intent starts.
     */
    private void sendSavePlaylist() {
        Intent playlistIntent = new Intent(
                "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.action.SAVE",
                null,
                this,
                Audio263374_PlaylistManager.class
        );
        playlistIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILENAME", "Audio263374_playlist.json");
        Audio263374_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
    }

    /**
     * position is a playlist position and ringtoneType a RingtoneManager type. Checks run in order:
     * external storage mounted, playlist present, valid index, not a live stream, telephony for
     * the ringtone type. The first failure shows its own message.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (!"mounted".equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        } else if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            AudioItem audioItem = null;
            if (playlist.isValidIndex(position)) {
                audioItem = playlist.getItem(position);
            }
            if (audioItem == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else if (audioItem.type.isLiveStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            } else if ((!hasTelephony()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
                Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                serviceIntent.putExtra(
                        "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.AUDIO_ITEM",
                        audioItem);
                serviceIntent.putExtra(
                        "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.AUDIO_FOLDER",
                        playlist.folder);
                serviceIntent.putExtra(
                        "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.RINGTONE_TYPE",
                        ringtoneType);
                startService(serviceIntent);
            }
        }
    }

    /**
     * Asks the manager to rebuild the list from the four resource arrays and save it afterwards.
     * The builder here carries only the id, modes and activity name, and is set as the manager's
     * current list before the intent goes out. PlaylistManagerReceiver hides the progress shown
     * here on PLAYLIST_EXPANDED or an ERROR_EXPANDING error.
     */
    private void expandPlaylist() {
        Intent playlistIntent = new Intent(
                "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio263374_PlaylistManager.class
        );

        Playlist.Builder builder = new Playlist.Builder(this);
        builder.id = "Audio263374/playlist_745312_647135_263374";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.activityClassName = getClass().getName();
        Audio263374_PlaylistManager.setCurrentPlaylist(builder.build());

        playlistIntent.putExtra(
                "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio263374_track_files
        );
        playlistIntent.putExtra(
                "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio263374_track_titles
        );
        playlistIntent.putExtra(
                "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio263374_track_descriptions
        );
        playlistIntent.putExtra(
                "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio263374_track_types
        );
        playlistIntent.putExtra(
                "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILENAME",
                "Audio263374_playlist.json"
        );
        playlistIntent.putExtra(
                "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true
        );
        startService(playlistIntent);

        showRefreshAction();
    }

    /**
     * Negative positions are ignored; any other position goes to playTrackAt.
     */
    @Override
    public final void onItemClick(int position) {
        if (position >= 0) {
            playTrackAt(position);
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Menu group ids name the action and the item id carries the row position, which
     * onContextItemSelected reads back. Group 6 is track info, 1 ringtone, 2 notification sound, 3
     * alarm, 4 share, and 11 to 19 the cache and player entries. Rows outside the list get no
     * entries at all.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int pos) {
        if ((playlist != null) && (playlist.isValidIndex(pos))) {
            AudioItem item = playlist.getItem(pos);
            if (item != null) {
                String itemTitle = item.title;
                menu.setHeaderTitle(itemTitle);
                menu.add(6, pos, 0, R.string.audio_context_menu_track_info);
            } else {
                // A row without an item keeps a generic header and gets no info or cache entries.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone; notification and alarm entries do not.
            if ((ringtoneEnabled) && (hasTelephony())) {
                menu.add(1, pos, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, pos, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, pos, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, pos, 0, R.string.audio_context_menu_share);
            }
            if (item != null) {
                addCacheMenuItems(menu, pos, item);
            }
        }
    }

    /**
     * Offers the cache and player groups 11-19 that apply to the row: download while it is not in
     * the cache, cancel while it downloads, delete once downloaded, and play, pause, stop and
     * rewind by the player's state on this row.
     */
    private void addCacheMenuItems(ContextMenu menu, int pos, AudioItem item) {
        // Only an entry the cache service already holds is read; no service or no entry means no
        // status and not downloaded.
        CacheItem cacheItem = (audioCacheService != null) && audioCacheService.contains(item.uri) ? audioCacheService.getItem(item.uri) : null;
        CacheItem.Status status = cacheItem != null ? cacheItem.status : null;
        // Queued counts with downloading for hiding the download entries, but cancel is offered
        // only while the status is DOWNLOADING.
        boolean downloading = (status == CacheItem.Status.DOWNLOADING) || (status == CacheItem.Status.QUEUED);
        boolean downloaded = (cacheItem != null) && cacheItem.downloaded;
        if (item.isDownloadable() && !item.type.isLiveStream() && !downloading && !downloaded) {
            menu.add(11, pos, 0, R.string.audio_context_menu_download_and_play);
            menu.add(12, pos, 0, R.string.audio_context_menu_download);
        }
        if ((status == CacheItem.Status.DOWNLOADING) && (audioCacheService != null)) {
            menu.add(13, pos, 0, R.string.audio_context_menu_cancel_download);
        }
        // The row is current when the service plays this screen's list and the row is its current
        // index; playlist is non-null here because onCreateContextMenu checked it. Example: the
        // playing row gets Pause, Stop and Rewind.
        boolean current = (audioService != null) && (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(pos));
        if (current && audioService.isPlaying()) {
            menu.add(16, pos, 0, R.string.audio_context_menu_pause);
        } else if (current && audioService.isPaused()) {
            menu.add(15, pos, 0, R.string.audio_context_menu_resume);
        } else {
            menu.add(14, pos, 0, R.string.audio_context_menu_play);
        }
        if (current && !audioService.isStopped()) {
            menu.add(17, pos, 0, R.string.audio_context_menu_stop);
        }
        // Rewind also shows for a non-current row with a cache entry, as long as a playback
        // service exists; for such a row it only resets the stored progress.
        if ((current || (cacheItem != null)) && (audioService != null)) {
            menu.add(18, pos, 0, R.string.audio_context_menu_rewind);
        }
        if (downloaded) {
            menu.add(19, pos, 0, R.string.audio_context_menu_delete);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio263374_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Code 50 is the return from the write-settings screen. With the grant now held and a request
     * pending, the chain continues into the storage permission step with the saved code and row;
     * without the grant, the request is dropped.
     */
    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingRequestCode != -1) && (pendingPosition != -1)) {
                    requestStoragePermissionAndSet(pendingRequestCode, pendingPosition);
                }
            } else {
                pendingRequestCode = -1;
                pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the control bar by view id. Pause and stop only send the service action. Prev and
     * next go to the service when it plays this list; otherwise they just move this list's current
     * index and redraw the rows, so the next play starts there.
     */
    @Override
    public void onClick(View paramView) {
        if (paramView != null) {
            int viewID = paramView.getId();
            switch (viewID) {
                case R.id.pause: {
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                case R.id.play: {
                    // Both a service and a list are needed; without either the tap does nothing.
                    if ((audioService != null) && (playlist != null)) {
                        // Our playlist is handed over before the play intent. The service then
                        // plays this list from its current index.
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                        Intent localIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        // TRACK_INDEX is the list's current index, so prev and next taps made
                        // while the service was on another list take effect here; PLAYER_TYPE is
                        // 0.
                        localIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        localIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.PLAYER_TYPE", 0);
                        startService(localIntent);

                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                }
                case R.id.stop: {
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                case R.id.prev: {
                    if (isPlayingCurrentPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.previous();

                        // Refresh the list to show the new current track.
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.next: {
                    if (isPlayingCurrentPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);

                        // Refresh the list to show the new current track.
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.indicator_shuffle: {
                    // Toggles between sequential and shuffle, with a toast naming the new state.
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                }
                case R.id.indicator_repeat: {
                    // Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                    // for each step.
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    switch (repeatMode) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
            }
        }
    }

    /**
     * Item ids are row positions set by onCreateContextMenu. An id of -1 goes to the superclass,
     * and an unknown group returns the superclass's answer at once. Every known group counts as
     * handled, even when its guard skipped the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled;

        final int contextId = item.getItemId();
        if (contextId == -1) {
            handled = super.onContextItemSelected(item);
        } else {
            switch (item.getGroupId()) {
                // Sound groups: without the write-settings grant the chain starts at the settings
                // screen; with it, at the storage permission step. The group number doubles as the
                // request code.
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermissionAndSet(3, contextId);
                        } else {
                            requestWriteSettingsPermission(3, contextId);
                        }
                    }
                    break;
                case 1:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermissionAndSet(1, contextId);
                        } else {
                            requestWriteSettingsPermission(1, contextId);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermissionAndSet(2, contextId);
                        } else {
                            requestWriteSettingsPermission(2, contextId);
                        }
                    }
                    break;
                // Share sends plain text built from the row, falling back to the app label when
                // the text is empty. No list or no item shows an error toast and starts no
                // chooser.
                case 4:
                    if (shareEnabled) {
                        Intent localIntent;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(contextId);
                            if (selectedItem != null) {
                                String text = buildListeningText(selectedItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, AppLabel.getTitle(this, labelRes));
                                }
                                localIntent = new Intent("android.intent.action.SEND");
                                localIntent.setType("text/plain");
                                localIntent.putExtra("android.intent.extra.TEXT", text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                localIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            localIntent = null;
                        }
                        if (localIntent != null) {
                            startActivity(localIntent);
                        }
                    }
                    break;
                // Dialog 3 shows progress; its onPrepareDialog starts the actual fetch for
                // gettingTrackInfo.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(contextId);
                        if (audioItem != null) {
                            audioItem.type.isLiveStream();
                            gettingTrackInfo = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Download and play: the third startDownload argument and the AUTOPLAY extra are
                // true, and the cache receiver plays the row when DOWNLOADED or ALREADY_IN_CACHE
                // arrives with AUTOPLAY set. Without a bound cache service, the request goes to
                // the service by intent.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(contextId);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.uri, false, true);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        }
                    }
                    break;
                // Same as group 11 but with autoplay off on both paths.
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(contextId);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.uri, false, false);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                // Cancel needs the bound cache service; there is no intent fallback.
                case 13:
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(contextId);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case 14:
                    playTrackAt(contextId);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Resume takes the same path as play, through playTrackAt.
                case 15:
                    playTrackAt(contextId);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Pause and stop act only on the row the service is playing from this list, so a
                // menu opened for another row does nothing.
                case 16:
                    if ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(contextId))) {
                        audioService.startPosition = 0;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(contextId))) {
                        audioService.startPosition = 0;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // Rewind: the playing row is sought to 0 and its cache progress reset; any other
                // row only has its cache progress reset, and only with a bound cache service. The
                // rows are redrawn whenever either happened.
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean playIndicatorMayHaveChanged = (playlist.matches(audioService.getPlaylist()))
                                && (playlist.isCurrentIndex(contextId));
                        if (playIndicatorMayHaveChanged) {
                            audioService.startPosition = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(contextId), 0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(contextId), 0);
                            playIndicatorMayHaveChanged = true;
                        }
                        if (playIndicatorMayHaveChanged) {
                            RecyclerView.Adapter localAdapter = playlistView.getAdapter();
                            if (localAdapter != null) {
                                localAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Delete goes to the bound cache service, or by intent when none is bound.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(contextId);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.uri);
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                deleteIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI", audioItem.uri);
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }

        return handled;
    }

    /**
     * Order matters: the control stub is inflated before the buttons are looked up, and the list
     * view and layout manager exist before any list is built or loaded. Saved state is read next;
     * then the list comes from the manager when expandable, from the resource arrays otherwise, or
     * is left to a load already running.
     */
    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        setToolbarTitle(R.string.Audio263374_activity_title);

        // Inflating the stub replaces it with the controls layout; when no view comes back the
        // stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View localView = stub.inflate();
            if (localView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton localImageButton = (ImageButton) findViewById(R.id.prev);
        if (localImageButton != null) {
            localImageButton.setOnClickListener(this);
        }

        localImageButton = (ImageButton) findViewById(R.id.next);
        if (localImageButton != null) {
            localImageButton.setOnClickListener(this);
        }

        localImageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (localImageButton != null) {
            localImageButton.setOnClickListener(this);
        }

        localImageButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (localImageButton != null) {
            localImageButton.setOnClickListener(this);
        }

        playlistView = (RecyclerView) findViewById(R.id.recycler);
        playlistView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        if (labelRes == -1) {
            labelRes = AppLabel.resolve(this);
        }

        boolean useTrackInfoDuringStartup = false;
        // Restores the info dialog fields, the pending item, the title text and the menu flags; a
        // restored title is put on screen at once.
        if (paramBundle != null) {
            showingTrackInfo = paramBundle.getBoolean(STATE_SHOWING_TRACK_INFO);
            lastBadUri = paramBundle.getString(STATE_LAST_BAD_HTML);
            gettingTrackInfo = (AudioItem) paramBundle.getParcelable(STATE_GETTING_TRACK_INFO);
            useTrackInfoDuringStartup = (showingTrackInfo || (gettingTrackInfo != null));
            trackInfoTitle = paramBundle.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = paramBundle.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = paramBundle.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = paramBundle.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = paramBundle.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = paramBundle.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = paramBundle.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            statusText = paramBundle.getString(STATE_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = paramBundle.getBoolean(STATE_START_PROGRESS_WHEN_READY);
            needRefreshAction = paramBundle.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistExpandable = paramBundle.getBoolean(STATE_PLAYLIST_EXPANDABLE);
        }

        refreshPending = false;

        // No load running: the resource arrays decide whether the list needs the manager.
        if (!Audio263374_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio263374_track_types,
                    R.array.Audio263374_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 0 is passed when the track info dialog was open or
                // being fetched before recreation.
                loadPlaylist((showingTrackInfo) || (useTrackInfoDuringStartup) ? 0L : DateUtils.DAY_IN_MILLIS);
            } else {
                // A fixed list is built here from the four arrays with the stored modes and shown
                // at once, without the manager.
                Playlist.Builder builder = new Playlist.Builder(this);
                builder.id = "Audio263374/playlist_745312_647135_263374";
                builder = builder.fromResources(
                        this,
                        R.array.Audio263374_track_files,
                        R.array.Audio263374_track_titles,
                        R.array.Audio263374_track_descriptions,
                        R.array.Audio263374_track_types
                );
                builder.loadMode = Playlist.LoadMode.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.activityClassName = getClass().getName();
                playlist = builder.build();
                refreshPlaylistView();
            }
        } else {
            // A load is already running: only a fresh start recomputes the flags, since a restored
            // state already holds them, and a running expansion shows the refresh progress.
            if (paramBundle == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio263374_track_types,
                        R.array.Audio263374_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio263374_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // The hardware volume keys adjust music volume while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout localLinearLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, localLinearLayout);

        Display localDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (localDisplay != null) {
            displayRotation = localDisplay.getRotation();
        }

        // -1 derives the accent from the toolbar theme until the swatch supplies a colour.
        applyThemeColors(-1);
    }

    /**
     * Inflated by onCreateDialog(2) and read by onPrepareDialog and onSaveInstanceState; null
     * until dialog 2 has been created.
     */
    private View trackInfoView;

    /**
     * Managed dialogs: 2 is the track info view with an OK button, 3 the indeterminate progress
     * shown while details are fetched. Any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog,
                                                      int which) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                String message = getString(R.string.getting_track_info);
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                // Cancelling the progress cancels the fetch with interruption allowed and drops
                // the pending item; with no task running, the cancel only dismisses the dialog.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            gettingTrackInfo = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    /**
     * Share is pinned to the action bar when visible. The refresh item is kept only while
     * needRefreshAction is set, and a progress request made before this point is replayed now that
     * the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareVisible) {
            MenuItem localMenuItem = menu.findItem(R.id.share);
            if (localMenuItem != null) {
                localMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (localMenuItem != null) {
                    localMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    localMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    /**
     * Cancels a running fetch and drops the pending item and the service reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
    }

    /**
     * Items handled here return true. Shuffle items leave success false, so the superclass also
     * receives them. Repeat items need a list, go-to-current-track only shows a toast, and refresh
     * stores the scroll state before expanding.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        switch (item.getItemId()) {
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    success = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    success = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    success = true;
                }
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                success = true;
                break;
            case R.id.refresh:
                savePlaylistState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                success = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                success = true;
                break;
            // Share text prefers the service's now-playing text, skipped when it is the no_track
            // text, plus the current item's uri when sharable. Without a loaded track the list's
            // current item is used; an empty result falls back to the app label.
            case R.id.share:
                String text = "";
                if ((audioService != null) && (audioService.hasTrack())) {
                    String trackTitle = audioService.getNowPlayingText();
                    if ((trackTitle != null) && (trackTitle.length() > 0) && (!trackTitle.equals(getString(R.string.no_track)))) {
                        text = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentTrack = audioService.getCurrentItem();
                    if ((currentTrack != null) && (currentTrack.hasSharableUrl())) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentTrack.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    text = buildListeningText(playlist.getCurrentItem());
                }

                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppLabel.getTitle(this, labelRes));
                }
                Intent localIntent = new Intent("android.intent.action.SEND");
                localIntent.setType("text/plain");
                localIntent.putExtra("android.intent.extra.TEXT", text);
                startActivity(localIntent);
                success = true;
                break;
            default:
        }
        if (!success) {
            success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    /**
     * Scroll and player state are stored on every pause so a new instance can restore the row.
     */
    @Override
    protected void onPause() {
        super.onPause();

        savePlaylistState();
        retainingInstance = false;
    }

    /**
     * Fills dialog 2 from the text fields, or starts the fetch for dialog 3. Managed dialogs pass
     * through here each time they are shown, including when they are restored, so a recreated
     * screen refills or refetches on its own.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View heading;
        View line;
        TextView textView;
        switch (id) {
            case 2: {
                // Nothing is filled unless the flag is set and the view has been inflated.
                if ((showingTrackInfo) && (trackInfoView != null)) {
                    heading = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (heading != null) {
                        // A missing title shows the track_has_no_title text.
                        if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
                            ((TextView) heading).setText(getString(R.string.track_has_no_title));
                        } else {
                            ((TextView) heading).setText(trackInfoTitle);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    // Each section below follows the same rule: null or empty text hides the
                    // heading, rule line and text; otherwise all three show with the text.
                    if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() <= 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription == null) || (trackInfoDescription.length() <= 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // The scroll is posted so it runs after layout; it is restored only
                            // when the description section shows.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                }
            }
            break;
            case 3: {
                AudioItem localAudioItem = gettingTrackInfo;
                if (localAudioItem != null) {
                    // A live stream whose uri equals lastBadUri gets its dialog at once with
                    // empty stream info and no network fetch. Any other live stream uri starts a
                    // MetadataTask.
                    if (localAudioItem.type.isLiveStream()) {
                        if (isDifferentFromLastBad(localAudioItem.uri)) {
                            gettingTrackInfo = localAudioItem;
                            MetadataTask shoutcastInfoTask = new MetadataTask(new Audio263374$16(this, localAudioItem));
                            infoTask = shoutcastInfoTask;
                            shoutcastInfoTask.execute(new String[]{localAudioItem.uri});
                        } else {
                            showTrackInfo(localAudioItem, ShoutcastInfo.empty());
                        }
                    } else {
                        // Non-stream items: an asset is opened as a file descriptor under the
                        // playlist folder, and any other uri is read by StreamInfoTask. Both
                        // report through the same callback.
                        gettingTrackInfo = localAudioItem;
                        TrackInfoTask.Callback callback = new Audio263374$17(this, localAudioItem);
                        if (localAudioItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            infoTask = assetTask;
                            try {
                                String str = localAudioItem.uri;
                                String folder = playlist.folder;
                                // Example: folder tracks and uri a.mp3 open the asset
                                // tracks/a.mp3; a null or empty folder uses the uri as it is.
                                if ((folder != null) && (!"".equals(folder))) {
                                    str = folder + "/" + str;
                                }
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(str)});
                            } catch (IOException e) {
                                // A missing asset clears the fetch state, so nothing is left
                                // pending, and a runnable built for this item is posted on the
                                // handler.
                                e.printStackTrace();
                                infoTask = null;
                                gettingTrackInfo = null;
                                if (handler != null) {
                                    handler.post(new Audio263374$18(this, localAudioItem));
                                }
                            }
                        } else {
                            StreamInfoTask streamTask = new StreamInfoTask(callback);
                            infoTask = streamTask;
                            streamTask.execute(new String[]{localAudioItem.uri});
                        }
                    }
                } else if (handler != null) {
                    // No item means nothing to fetch, so the progress dialog is removed on the
                    // handler.
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
            break;
        }
    }

    /**
     * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
     * opens; an unknown repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem localMenuItem = menu.findItem(R.id.shuffle_mode);
        if (localMenuItem != null) {
            SubMenu localSubMenu = localMenuItem.getSubMenu();
            if (localSubMenu != null) {
                localMenuItem = localSubMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (localMenuItem != null) {
                    localMenuItem.setChecked(true);
                }
            }
        }
        localMenuItem = menu.findItem(R.id.repeat_mode);
        if (localMenuItem != null) {
            SubMenu localSubMenu = localMenuItem.getSubMenu();
            if (localSubMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int repeatModeId;
                switch (repeatMode) {
                    case ONE_TRACK:
                        repeatModeId = R.id.repeat_mode_single;
                        break;
                    case OFF:
                        repeatModeId = R.id.repeat_mode_off;
                        break;
                    case ALL_TRACKS:
                        repeatModeId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatModeId = R.id.repeat_mode_off;
                }
                localMenuItem = localSubMenu.findItem(repeatModeId);
                if (localMenuItem != null) {
                    localMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code maps to the sound type as in requestStoragePermissionAndSet; a denial or an
     * empty result sets nothing. The pending request is cleared afterwards for every code,
     * including codes passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRequestCode = -1;
        pendingPosition = -1;
    }

    /**
     * Returning to a stopped screen with an expandable list refreshes the ad banner; a list in
     * EXPANDED status is rebuilt, one in SAVED status is loaded with a one-day age limit, and
     * other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdBannerLoader.refresh();
            PlaylistStatus status = Audio263374_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle paramBundle) {
        super.onRestoreInstanceState(paramBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The flag is set true here and back to false in onPause.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the info dialog state, the pending fetch item, the title text and the menu flags for
     * onCreate. The scroll offset is read from the live dialog only while it is showing; otherwise
     * the key is not written and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);

        if (gettingTrackInfo != null) {
            paramBundle.putParcelable(STATE_GETTING_TRACK_INFO, gettingTrackInfo);
        }
        paramBundle.putString(STATE_LAST_BAD_HTML, lastBadUri);
        paramBundle.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        if ((showingTrackInfo) && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                paramBundle.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        paramBundle.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        paramBundle.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        paramBundle.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        paramBundle.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        paramBundle.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        paramBundle.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        paramBundle.putBoolean(STATE_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        paramBundle.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        paramBundle.putBoolean(STATE_PLAYLIST_EXPANDABLE, playlistExpandable);

        paramBundle.putString(STATE_STATUS_TEXT, statusText);
    }

    /**
     * Binds the playback service with the START action and registers the receivers. Each
     * registration happens only when its field is null and each bind only when not already bound,
     * so repeated starts do not double them. The seek bar is refreshed at the end from whatever
     * service is already known.
     */
    @Override
    protected void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if ((!serviceBound) && (!serviceBinding)) {
            serviceBinding = true;
            Intent localIntent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.audio.action.START", null, this, AudioService.class);
            localIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.PLAYER_TYPE", 0);
            bindService(localIntent, playbackConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter localIntentFilter = new IntentFilter("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.STATE_CHANGED");
            localIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            localIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.POSITION_CHANGED");
            localIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.TRACK_CHANGED");
            localIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.ERROR");
            localIntentFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, localIntentFilter);
            }
        }

        // The cache service is bound without an action; its connection requests the cache file and
        // starts a sync.
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        if (audioCacheServiceReceiver == null) {
            IntentFilter localIntentFilter = new IntentFilter("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.LOADED");
            localIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.STATUS_CHANGE");
            localIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.DOWNLOADING");
            localIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.DOWNLOADED");
            localIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
            localIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.DELETED");
            localIntentFilter.addCategory("android.intent.category.DEFAULT");
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            registerReceiver(audioCacheServiceReceiver, localIntentFilter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter localIntentFilter = new IntentFilter("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.RINGTONE_SET");
            localIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.ERROR");
            localIntentFilter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, localIntentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter localIntentFilter = new IntentFilter("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.broadcast.PLAYLIST_LOADED");
            localIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            localIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.broadcast.PLAYLIST_SAVED");
            localIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.broadcast.ERROR");
            localIntentFilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, localIntentFilter);
            }
        }

        updateSeekBar();
    }

    /**
     * Undoes onStart: saves an expandable list, cancels the cache sync, unbinds both services,
     * unregisters all four receivers, forgets cached views, stops the blinking and hides refresh
     * progress.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Update stored playlist whenever activity stops being active.
        if (playlistExpandable && !Audio263374_PlaylistManager.isSaving(this)) {
            sendSavePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding also covers a bind still pending; both flags reset so the next onStart binds
        // again.
        if (serviceBound || serviceBinding) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            // The cache service reference goes with the binding, so cache actions until the next
            // connection use intents.
            audioCacheService = null;
        }

        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        // onServiceConnected starts the blinking again for a paused player.
        if ((titleBlinker != null) && (currentTimeView != null)) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }

        hideRefreshAction();
    }

    /**
     * A slice colour of -1 leaves the control bar background alone; the accent is reapplied in
     * every case, where -1 means derive it from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int sliceColor, int accentColor) {
        if (sliceColor != -1) {
            toolbarColor = sliceColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(accentColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * A loaded cache file is synced with the player. A download asked to play plays its track once
     * it is in the cache. Every broadcast redraws the list, so rows follow the cache.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public AudioCacheServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // LOADED means the cache file is ready, so its entries are compared with the list
            // again.
            if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.LOADED".equals(action)) {
                startCacheSync();
            } else if (("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
                    && intent.getBooleanExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUTOPLAY", false) && (playlist != null)) {
                // The uri from the broadcast is looked up in this list; a track not found there is
                // not played, and autoplay needs a list to be present.
                int index = playlist.indexOfUri(intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI"));
                if (index != -1) {
                    playTrackAt(index);
                }
            }
            RecyclerView.Adapter adapter = playlistView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces a running sync, so the latest cache file and player state are the ones compared.
     */
    private void startCacheSync() {
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * Reacts to playback broadcasts only while the service plays this screen's list; for another
     * list the controls are left alone.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingCurrentPlaylist()) {
                if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.STATE");
                    intent.getIntExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.PLAYER_TYPE", 0);
                    // The STATE extra must name an AudioState value, since valueOf throws
                    // otherwise.
                    AudioService.AudioState audioState = AudioService.AudioState.valueOf(stateName);
                    switch (audioState) {
                        case Paused: {
                            updatePlayPauseButtons(false);
                            if (titleBlinker != null) {
                                titleBlinker.start();
                            }
                            break;
                        }
                        // Preparing shows the pause button at once and resets the time before any
                        // position exists.
                        case Preparing: {
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            if ((titleBlinker != null) && (currentTimeView != null)) {
                                titleBlinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            break;
                        }
                        // Playing reruns updateSeekBar, which sets the duration and posts the
                        // progress updater again.
                        case Playing: {
                            updateSeekBar();
                            updatePlayPauseButtons(true);
                            if ((titleBlinker != null) && (currentTimeView != null)) {
                                titleBlinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        // Stopped resets the position and buttons and empties the title unless it
                        // already shows the no_track text.
                        case Stopped: {
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            updatePlayPauseButtons(false);
                            if ((titleBlinker != null) && (currentTimeView != null)) {
                                titleBlinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            String noTrackString = getString(R.string.no_track);
                            if ((statusText != null) && (!statusText.equals(noTrackString))) {
                                setTrackTitle("");
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    // Rows are redrawn after any state change so the playing row's indicator
                    // follows.
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                    // A seek reported by the service moves the thumb and the elapsed text.
                    if (seekBar != null) {
                        int seekPos = intent.getIntExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(seekPos);
                        setCurrentTimeText(formatTime(seekPos));
                    }
                } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // An empty text becomes no_track. A non-empty text arriving while the service
                    // is stopped becomes an empty title when the current title is set and is not
                    // the no_track text.
                    String nowPlayingText = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.NOW_PLAYING_TEXT");
                    if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                        nowPlayingText = getString(R.string.no_track);
                    } else if ((audioService != null) && (audioService.getState() == AudioService.AudioState.Stopped) && (statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
                        nowPlayingText = "";
                    }
                    setTrackTitle(nowPlayingText);
                } else if (!"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.TRACK_CHANGED".equals(action)) {
                    // Track changes need no work here; an error message replaces the title when
                    // present.
                    if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.ERROR".equals(action)) {
                        String errorMessage = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.ERROR_MESSAGE");
                        if (errorMessage != null) {
                            setTrackTitle(errorMessage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Background check of cache entries against the list and the player. activity must be set
     * before execute, as startCacheSync does. doInBackground returns true when it changed any
     * entry, and onPostExecute then redraws the rows. Each loop checks isCancelled, so a replaced
     * or stopped sync ends early.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio263374 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean success;
            if ((activity.playlist == null) || (activity.audioCacheService == null)) {
                success = false;
            } else {
                success = false;

                boolean cacheCheckEnabled = CacheSettings.isCacheCheckEnabled();
                boolean resumePendingDownloadsIfQueued = CacheSettings.isQueueResumeEnabled();

                // With a service: besides the downloaded check, queued downloads may resume, a
                // PLAYING or STREAMING mark on any row that is not the active one becomes STOPPED,
                // and the active row is marked from the service. Without a service, only the
                // downloaded check runs.
                if (activity.audioService != null) {
                    boolean samePlaylistIsPlaying = activity.playlist.matches(activity.audioService.getPlaylist());
                    // When another list is playing, activeItem is a placeholder; isActiveItem is
                    // only used together with samePlaylistIsPlaying, so no row counts as active
                    // then.
                    AudioItem activeItem = samePlaylistIsPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int n = activity.playlist.size();
                    for (int k = 0; (k < n) && (!isCancelled()); k++) {
                        AudioItem audioItem = activity.playlist.getItem(k);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isActiveItem = audioItem.isSameTrack(activeItem);
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A downloaded entry keeps its flag only when the cache check is
                                // enabled and its file exists; otherwise the flag is cleared.
                                // Example: check enabled and file missing clears the flag and
                                // marks the run as changed.
                                if (cacheItem.downloaded
                                        && !(cacheCheckEnabled && activity.hasCachedFile(uri))) {
                                    activity.audioCacheService.setDownloaded(uri, false);
                                    success = true;
                                }
                                CacheItem.Status status = cacheItem.status;
                                // Queued entries restart only when queue resume is enabled and the
                                // item is downloadable and not a live stream.
                                if (resumePendingDownloadsIfQueued && status == CacheItem.Status.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        activity.audioCacheService.startDownload(audioItem.uri, false, false);
                                    }
                                } else if ((status == CacheItem.Status.PLAYING || status == CacheItem.Status.STREAMING)
                                        && (!samePlaylistIsPlaying || !isActiveItem)) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.Status.STOPPED);
                                    success = true;
                                }
                            }

                            // The active row's mark comes from the service: STREAMING or PLAYING
                            // while playing, PAUSED when paused; a stopped service leaves whatever
                            // was set above.
                            if ((samePlaylistIsPlaying) && (isActiveItem)) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(uri, CacheItem.Status.STREAMING);
                                        success = true;
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.Status.PLAYING);
                                        success = true;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.Status.PAUSED);
                                    success = true;
                                }
                            }
                        }
                    }
                } else {
                    int n = activity.playlist.size();
                    for (int k = 0; (k < n) && (!isCancelled()); k++) {
                        AudioItem audioItem = activity.playlist.getItem(k);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (activity.audioCacheService.contains(uri)
                                    && activity.audioCacheService.getItem(uri).downloaded
                                    && !(cacheCheckEnabled && activity.hasCachedFile(uri))) {
                                activity.audioCacheService.setDownloaded(uri, false);
                                success = true;
                            }
                        }
                    }
                }
            }
            return Boolean.valueOf(success);
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws only for an uncancelled run that changed something, and only while the list view
         * exists.
         */
        @Override
        protected final void onPostExecute(Object paramObject) {
            Boolean bool = (Boolean) paramObject;
            if ((!isCancelled()) && (bool.booleanValue()) && (activity.playlistView != null)) {
                RecyclerView.Adapter localAdapter = activity.playlistView.getAdapter();
                if (localAdapter != null) {
                    localAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Takes the manager's answers. LOADED and EXPANDED replace this screen's list with the
     * manager's current one, apply the stored modes, hand it to the service, redraw and resync the
     * cache. NOT_LOADED starts an expansion, an ERROR with ERROR_EXPANDING status hides the
     * refresh progress, and SAVED changes nothing.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public PlaylistManagerReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean playingSavedPlaylist = true;
            String action = intent.getAction();
            if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The service counts as playing the saved list unless it is missing or holds a
                // different list; false for a missing service also keeps the setPlaylist call
                // below from running on null.
                if ((audioService == null) || ((audioService.getPlaylist() != null) && (!audioService.getPlaylist().matches(playlist)))) {
                    playingSavedPlaylist = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist localPlaylist = Audio263374_PlaylistManager.getCurrentPlaylist();
                if (localPlaylist != null) {
                    playlist = localPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service's current track is carried into the new list before the view is
                    // rebuilt from it.
                    applyPlaylistToService(playlist);
                    refreshPlaylistView();
                    // The cache was synced when it connected, before this list arrived.
                    startCacheSync();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // A loaded list is saved back at once; the expand request already asked the
                    // manager to save after expanding.
                    sendSavePlaylist();

                    // When the service was already on this list, it is handed the new instance
                    // directly, even if applyPlaylistToService returned early.
                    if (playingSavedPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    updateSeekBar();
                    // A paused player on this list restarts the blinking elapsed time for the new
                    // list.
                    if ((audioService != null) && (isPlayingCurrentPlaylist()) && (audioService.getState() == AudioService.AudioState.Paused)) {
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                    }
                }
            } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if ((audioService == null) || ((audioService.getPlaylist() != null) && (!audioService.getPlaylist().matches(playlist)))) {
                    playingSavedPlaylist = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist localPlaylist = Audio263374_PlaylistManager.getCurrentPlaylist();
                if (localPlaylist != null) {
                    playlist = localPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Shuffle mode is applied to the freshly expanded list by shuffling it here.
                    if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                        playlist.shuffle();
                    }
                    applyPlaylistToService(playlist);
                    refreshPlaylistView();
                    // The cache was synced when it connected, before this list arrived.
                    startCacheSync();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (playingSavedPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // Progress is hidden whether or not the manager supplied a list.
                hideRefreshAction();
            } else if (!"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra is parsed with valueOf, which throws on a name that is not a
                // PlaylistStatus.
                String statusName = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of the ringtone service.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        public SetRingtoneReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise the request is
     * recorded in startProgressWhenReady for onCreateOptionsMenu.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the refresh action view if present and drops any pending request, so a later menu
     * build shows no progress.
     */
    void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }
}
