/*
 * Shows a playlist of audio tracks with play, pause, previous, next, seek, shuffle and repeat
 * controls, while AudioService plays the tracks and AudioCacheService downloads them; both
 * services are bound in onStart and unbound in onStop. The playlist is built from resource arrays,
 * or loaded and expanded by Audio265167_PlaylistManager, whose broadcast replaces the playlist
 * field, passes it to the service through updateServicePlaylist and redraws the list. Activity and
 * service may share one Playlist object, and the shuffle and repeat modes live in shared
 * preferences. Track info is fetched by tasks started from onPrepareDialog, and set-as actions
 * carry pendingRequestCode and pendingPosition through the permission callbacks.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.Manifest;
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
import android.content.SharedPreferences.Editor;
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
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioService.AudioState;
import com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Playlist.RepeatMode;
import com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the control buttons and its own item-click and
 * context-menu listener for the list rows. Each listener branches on a view id, a row position or
 * a menu group id.
 */
public class Audio265167 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnContextMenuListener {

    // Permission request codes, also used as context menu groups
    private static final int ALARM_SOUND_PERMISSION = 3;
    /**
     * The three permission codes (1, 2 and 3) serve as the requestCode given to requestPermissions
     * and also as context menu group ids, so onRequestPermissionsResult and onContextItemSelected
     * can both switch on the same constants.
     */
    private static final int NOTIFICATION_SOUND_PERMISSION = 2;
    private static final int RINGTONE_PERMISSION = 1;
    // Dialog ids
    private static final int DETAILS_DIALOG = 2;
    /**
     * Dialog ids go to showDialog and come back in onCreateDialog and onPrepareDialog. They form
     * their own number space, so DETAILS_DIALOG sharing the value 2 with
     * NOTIFICATION_SOUND_PERMISSION causes no clash.
     */
    private static final int LOADING_DIALOG = 3;
    // Context menu groups
    private static final int SHARE_MENU_GROUP = 4;
    /**
     * onContextItemSelected switches on the group id alone, so every group value here must differ
     * from every other group value and from the permission codes 1 to 3 that are also used as
     * groups.
     */
    private static final int TRACK_INFO_MENU_GROUP = 6;
    private static final int CACHE_MENU_GROUP = 11;
    private static final int CACHE_QUEUE_MENU_GROUP = 12;
    private static final int CACHE_RESET_MENU_GROUP = 13;
    private static final int PLAY_MENU_GROUP = 14;
    private static final int RESUME_MENU_GROUP = 15;
    private static final int PAUSE_MENU_GROUP = 16;
    private static final int STOP_MENU_GROUP = 17;
    private static final int REWIND_MENU_GROUP = 18;
    private static final int UNCACHE_MENU_GROUP = 19;
    // Request code for the write settings screen
    private static final int WRITE_SETTINGS_REQUEST = 50;
    /**
     * Static, so its value is shared by every instance of this activity in the process.
     */
    private static boolean enabled = true;
    /**
     * Static helper shared by every instance; isParentReachable asks it whether the parent screen
     * can be reached.
     */
    private static NavigationHelper navigationHelper = new NavigationHelper();
    /**
     * Last background color from onToolbarSwatchReady, applied to the music controls bar.
     */
    private int toolbarColor;
    /**
     * Last text given to setTrackTitle. It is stored even when the title view is missing, saved in
     * the instance state and compared with the no_track string when the player stops.
     */
    private String statusText;
    /**
     * Set in onServiceConnected and cleared in onDestroy. It stays null until the first
     * connection, so every use checks it first.
     */
    private AudioService audioService;
    /**
     * The four receivers are created and registered in onStart and unregistered and set back to
     * null in onStop; the null check in onStart is what stops a second registration.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * True between the cache service connecting and onStop unbinding it or the connection being
     * lost.
     */
    private boolean cacheBound;
    /**
     * Bound cache service. When it is null, the context menu actions fall back to sending intents
     * to AudioCacheService.
     */
    private AudioCacheService cacheService;
    /**
     * At most one sync runs at a time, because startCacheSync cancels the previous task before
     * starting a new one.
     */
    private CacheSyncTask cacheSyncTask;
    // Save info dialog properties temporarily
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. It is saved on rotation, restored in onCreate and
     * applied by a posted scrollTo when the dialog is prepared.
     */
    int trackInfoScrollY;
    /**
     * These six strings hold the track info dialog text between showTrackInfo filling them and
     * onPrepareDialog putting them on screen, and they survive recreation through the instance
     * state. showTrackInfo always sets artist, album and year to empty, which hides their rows.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. A non-null value means the loading dialog is up; it is
     * saved as a parcelable so a recreated activity restarts the fetch when the dialog is prepared
     * again.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running info task, cancelled when the loading dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoTask currentTask;
    /**
     * Compared by isDifferentFromLastBad. A live stream whose URI equals it gets the info dialog
     * without a metadata fetch. Marked volatile for reads across threads.
     */
    volatile String lastBadUri;
    /**
     * Decided at runtime by Playlist.isExpandable. When true, the playlist comes from the manager,
     * is saved in onStop and is reloaded or re-expanded in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, refreshList and onServiceConnected start track 0 and then clear the flag.
     * onCreate resets it to false.
     */
    private boolean pendingRefresh;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * serviceBinding marks a bind request that has not connected yet. onStart and playTrack bind
     * only when neither flag is set, and onStop unbinds when either is set, so a pending bind is
     * also released.
     */
    private boolean serviceBound;
    private boolean serviceBinding;
    /**
     * Created in onCreate and assumed non-null by the playback, receiver and menu code that reads
     * its adapter.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Null until onCreateOptionsMenu finds the refresh item; while null, startRefreshAnimation
     * only records that the spinner should start.
     */
    private MenuItem refreshMenuItem;
    /**
     * Carries a spinner request made before the menu existed; onCreateOptionsMenu acts on it. It
     * is saved in the instance state.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true only for expandable
     * playlists and is saved in the instance state.
     */
    private boolean needRefreshAction;
    /**
     * True while the details dialog should be shown. It is cleared by the dialog's OK and cancel
     * handlers, and onPrepareDialog fills the views only while it is true.
     */
    boolean showingTrackInfo;
    /**
     * The activity's own playlist. It can become the same object the service holds, as
     * onServiceConnected does when the two lists match.
     */
    private Playlist playlist;
    private CacheStore cacheStore;
    /**
     * updateSeekBar looks the seek bar up again on every call and onStop clears it. The text views
     * and buttons below are found lazily on first use and kept; trackTitleView is also cleared by
     * playTrack and onStop so the next updateSeekBar writes a fresh title.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 means not yet resolved; onCreate resolves it through AppLabel, and the share actions use
     * it for the fallback title.
     */
    int labelRes = -1;
    /**
     * Carries a set-as request across the rationale dialog, the permission prompt and the
     * write-settings screen; -1 in both fields means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingPosition = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast is reused, so repeated mode toggles replace the text on screen instead of queuing
     * several toasts.
     */
    private Toast toast = null;
    /**
     * Defaults until applyThemeColors computes the real colors. activeColor tints the controls and
     * active indicators; inactiveColor tints indicators whose mode is off.
     */
    private int activeColor = 0xdfffffff;
    private int inactiveColor = 0xdfffffff;
    /**
     * Switches that decide which set-as and share entries the context menu and options menu offer;
     * the handlers check them again.
     */
    private boolean showRingtoneItem = true;
    private boolean showNotificationItem = true;
    private boolean showAlarmItem = true;
    private boolean showShareItem = true;
    private boolean showShareAction = true;
    /**
     * Visibility to apply on the next blink tick. It flips after each tick, so starting from false
     * the first tick hides the time and the second shows it.
     */
    private boolean blinkVisible = false;
    /**
     * Blinks the current time while the player is paused. It starts on a Paused state and is
     * stopped, with the time made visible again, on Playing, Stopped, Preparing and in onStop.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

        @Override
        public final void run() {
            // The time view is found lazily, so early ticks may have nothing to blink.
            if (currentTimeView != null) {
                // The stored flag is applied first and flipped afterwards, so each tick alternates
                // between visible and invisible.
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Created with the activity, so it posts to the main thread. showTrackInfo and the info task
     * callbacks go through it to touch dialogs and views.
     */
    private final Handler handler = new Handler();
    /**
     * Polls the service once a second to move the seek bar and the time. It schedules itself again
     * only while the service is playing, so it stops on its own after a pause or stop.
     */
    private Runnable seekUpdater = new Runnable() {

        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getCurrentPosition();
                // -1 means the service has no position for the track; the time text then reads
                // 0:00.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    // Posting on the seek bar ties the callback to that view's handler.
                    seekBar.postDelayed(this, 1000);
                }
            }
        }
    };
    private int lastRotation = -1;
    // Handles the connection to the audio service
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The cast to LocalBinder and the direct reference to the service object work only for
            // a service running in this process.
            audioService = (AudioService) ((LocalBinder) service).serviceReference.get();
            serviceBound = true;
            updateSeekBar();
            // onStop stops the blinking, so a player found paused on reconnect starts it again
            // here.
            if (audioService.getState() == AudioService.AudioState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }
            // Refresh playlist from service
            if (playlist != null && audioService != null) {
                // An empty service playlist counts as having no list, so the activity's list is
                // handed over in the else branch below.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // When the service already holds a matching list, the activity adopts the
                    // service's instance so both sides share one object with the same current
                    // index, order and state. A non-matching, non-empty service list is left
                    // alone, so the service keeps playing the other playlist.
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // Start position 0 and autoplay off make taking over the list a quiet
                        // change that does not start playback.
                        audioService.startPosition = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // Put the playlist
                    audioService.setPlaylist(playlist);
                    // Same quiet handover as above: the service gets the list without starting to
                    // play.
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);
                }
                // A refresh requested before the service connected starts the first track now and
                // is then cleared so it runs once.
                if (pendingRefresh) {
                    playTrack(0);
                    pendingRefresh = false;
                }
            }
            // The indicators are redrawn from preferences because the layout was themed before the
            // service connected.
            updateShuffleIndicator(loadShuffleMode());
            updateRepeatIndicator(loadRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Called when the connection is lost, not on unbind; the audioService reference is
            // kept and later calls may still use it.
            serviceBound = false;
        }
    };
    // Handles the connection to the cache service
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // Same in-process binder cast as the audio service connection.
            cacheService = (AudioCacheService) ((LocalBinder) service).serviceReference.get();
            cacheBound = true;
            // Asks the service to load the cache data from this activity's own file name; a LOADED
            // broadcast then runs startCacheSync again.
            cacheService.requestCache("Audio265167_cache.dat");
            // Syncs at once with whatever the service already holds.
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // The cache store is dropped with the connection.
            cacheBound = false;
            cacheStore = null;
        }
    };

    /**
     * Starts a CacheSyncTask, cancelling the one still running.
     */
    private void startCacheSync() {
        // cancel(true) interrupts the old task; its loop checks isCancelled before each item and
        // onPostExecute skips the redraw for a cancelled task.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        // An AsyncTask can execute only once, so every sync needs a new instance.
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.execute();
    }

    /**
     * Gets a normalized description of the current track.
     * @param audioItem The audio item.
     * @return The description.
     */
    private String describeTrack(AudioItem audioItem) {
        // Stays empty when the item is null or has neither title nor URI; the string passed to
        // listening_to is then empty.
        String trackName = "";
        if (audioItem != null) {
            if (audioItem.title != null && audioItem.title.length() > 0) {
                trackName = audioItem.title;
                // Empty strings count as missing, the same as null.
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parts follow in the order album, artist, year, separated by ", " inside one pair
                // of parentheses. For example, title "Song", no album, artist "Band", year "2001"
                // gives "Song (Band, 2001)".
                if (hasAlbum || hasArtist || hasYear) {
                    trackName += " (";
                    if (hasAlbum) {
                        trackName += album;
                        if (hasArtist) {
                            trackName += ", " + artist;
                        }
                        if (hasYear) {
                            trackName += ", " + year;
                        }
                    } else if (hasArtist) {
                        trackName += artist;
                        if (hasYear) {
                            trackName += ", " + year;
                        }
                    } else if (hasYear) {
                        trackName += year;
                    }
                    trackName += ")";
                }
                if (audioItem.hasSharableUrl()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += audioItem.uri;
                }
            } else if (audioItem.uri != null && audioItem.uri.length() > 0) {
                trackName = audioItem.uri;
            }
        }
        // The result is always wrapped in the listening_to format string.
        return getString(R.string.listening_to, trackName);
    }

    /**
     * Requests set as permission.
     * @param permissionRequestCode The request code.
     * @param index The track index.
     */
    private void requestSetAsPermission(final int permissionRequestCode, final int index) {
        // Stored before anything else, because the rationale dialog and onRequestPermissionsResult
        // read these fields later rather than the parameters.
        pendingRequestCode = permissionRequestCode;
        pendingPosition = index;
        // Writing the chosen track to a file for the ringtone needs external storage write access.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The platform returns true here when the user has denied the permission before
            // without choosing not to be asked again, so an explanation is shown first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Show a confirm dialog
                showPermissionDialog(getString(R.string.file_save_permission_request), new Dialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The stored code is used as the request code, so the answer
                                // reaches onRequestPermissionsResult with the same 1, 2 or 3.
                                ActivityCompat.requestPermissions(Audio265167.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Cancel or any other button drops the pending request.
                                pendingRequestCode = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingPosition = -1;
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        } else {
            // Permission already granted: the code maps directly to the RingtoneManager type and
            // the work starts now.
            switch (permissionRequestCode) {
                case RINGTONE_PERMISSION:
                    setItemAs(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case NOTIFICATION_SOUND_PERMISSION:
                    setItemAs(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case ALARM_SOUND_PERMISSION:
                    setItemAs(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            // The request is finished, so the pending values are cleared.
            pendingRequestCode = -1;
            pendingPosition = -1;
        }
    }

    /**
     * Loads the saved playlist.
     * @param maxAge The maximum age of the saved playlist in milliseconds.
     */
    private void loadPlaylist(long maxAge) {
        // The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
        // PlaylistManagerReceiver then takes the list or expands a new one.
        Intent intent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager.action.LOAD", null, this,
                Audio265167_PlaylistManager.class);
        intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILENAME", "Audio265167_playlist.json");
        // Callers pass one day, or 0 while track info is being shown; how the age is applied is up
        // to the manager.
        intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Displays the track info dialog.
     * @param audioItem The audio item we're displaying.
     * @param info The Shoutcast info, if any.
     */
    void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo info) {
        // Clearing these marks the fetch as finished, so the loading dialog's cancel listener does
        // nothing and the item is no longer saved in the instance state.
        gettingTrackInfo = null;
        currentTask = null;
        // Posting runs the dialog work on the main thread whichever thread called this method.
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public final void run() {
                    // Remove the progress panel
                    removeDialog(LOADING_DIALOG);
                    // Show the track info
                    String newLine = System.getProperty("line.separator");
                    // An info that is the same object as ShoutcastInfo.empty(), as onPrepareDialog
                    // passes for a repeated bad stream, is treated like no info at all.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        if (info.getSongTitle().length() > 0) {
                            // Two line separators put the song below the item title, for example
                            // "Station", a blank line, then "Song".
                            trackInfoTitle = audioItem.title + newLine + newLine + info.getSongTitle();
                        } else {
                            trackInfoTitle = audioItem.title;
                        }
                        // Five lines are built: online or offline from status, current and unique
                        // listeners, peak listeners, maximum listeners and bitrate.
                        trackInfoShoutcast = (info.status != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + newLine
                                + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newLine
                                + getString(R.string.metadata_peak_listeners, info.peakListeners) + newLine
                                + getString(R.string.metadata_max_listeners, info.maxListeners) + newLine
                                + getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are cleared, so onPrepareDialog hides their rows.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    // A new dialog opens at the top of its scroll view.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // Managed dialogs are created once and reused, so onPrepareDialog copies these
                    // fields into the views on every show.
                    showDialog(DETAILS_DIALOG);
                    isDifferentFromLastBad(audioItem.uri);
                }
            });
        }
    }

    /**
     * Closes the loading dialog and reports in a long toast that track info is unavailable.
     */
    void showTrackInfoError() {
        // Removing the dialog rather than dismissing it makes the next show create a fresh
        // progress dialog.
        removeDialog(LOADING_DIALOG);
        Toast.makeText(this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    /**
     * A new track's info opens at the top; onPrepareDialog fills the rest of the views from the
     * fields when dialog 2 is shown.
     */
    void updateTrackInfoViews() {
        // The other fields are left as they are.
        trackInfoScrollY = 0;
    }

    /**
     * Applies a shuffle mode to the activity's list and to the service's list, redraws the
     * indicator, stores the mode under PLAYLIST_MODE and shows the toast text when one is given.
     * Menu calls pass null text, so no toast appears for them.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            // Only SHUFFLE reorders; setting SEQUENTIAL only changes the mode field here.
            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The service list is updated separately because it may be a different object from the
        // activity's list.
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE) {
                // If the service holds the same list, copyOrderFrom gives it the order that
                // playlist.shuffle() above made, so it is not shuffled a second time. With no
                // activity playlist, the service list is always shuffled.
                if (playlist != null ? !servicePlaylist.copyOrderFrom(playlist) : true) {
                    servicePlaylist.shuffle();
                }
            }
        }
        // The indicator follows the mode that was asked for, even when neither playlist exists.
        updateShuffleIndicator(mode);
        // This preferences file is shared with loadShuffleMode and the repeat mode methods, so all
        // of them see the same stored modes.
        SharedPreferences prefs = getSharedPreferences("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                // The enum name is stored so loadShuffleMode can read it back with valueOf.
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the mode is on disk before the toast appears.
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * SHUFFLE keeps the current drawable and only tints it with the active color; SEQUENTIAL and
     * any other mode reset the shuffle drawable with the inactive tint.
     */
    private void updateShuffleIndicator(ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF shows the repeat icon in the inactive color, ONE_TRACK the repeat-one icon in the active
     * color and ALL_TRACKS the repeat icon in the active color. The icon is set for every mode
     * because ONE_TRACK replaces it.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The service is told first and the local list follows; when both hold the same object, the
     * mode is written to it twice with the same value. Menu calls pass null text, so no toast
     * appears for them.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum name so loadRepeatMode can read it back with valueOf.
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Shows a permission dialog.
     * @param message The message.
     * @param buttonListener The button event listener.
     * @param cancelListener The OnCancelListener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener buttonListener, DialogInterface.OnCancelListener cancelListener) {
        // Both buttons go to the same listener, which tells them apart by the which argument; back
        // or a touch outside goes to the cancel listener instead.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener).setOnCancelListener(cancelListener);
        alertDialogBuilder.create().show();
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the service is playing and
     * holds this playlist, so a service playing another list leaves the play button here.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingThisPlaylist();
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

    private boolean isDifferentFromLastBad(String uri) {
        // A null URI gives false. With lastBadUri still null, any non-null URI gives true.
        return uri != null && !(uri.equals(lastBadUri));
    }

    /**
     * Returns true if the cache service has a file for the given URI on disk.
     * @param uri The track URI.
     * @return True if the cached file exists.
     */
    private boolean cachedFileExists(String uri) {
        // A missing service or an empty URI returns false without touching the disk; otherwise the
        // service maps the URI to a cached file path that is checked for existence.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Requests write settings permission.
     * @param permissionRequestCode The request code.
     * @param index The track index.
     */
    private void requestWriteSettingsPermission(final int permissionRequestCode, final int index) {
        // Stored so onActivityResult can continue the same request after the settings screen
        // closes.
        pendingRequestCode = permissionRequestCode;
        pendingPosition = index;
        // Show a confirm dialog
        showPermissionDialog(getString(R.string.write_settings_permission_request), new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Opens the system screen where the user allows this app to change system
                        // settings; the package URI selects this app's entry.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap"));
                        // The result comes back in onActivityResult with WRITE_SETTINGS_REQUEST,
                        // which checks canWriteSettings again and then asks for storage
                        // permission.
                        startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        // Declining drops the pending request, so nothing runs later.
                        pendingRequestCode = -1;
                        pendingPosition = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingPosition = -1;
            }
        });
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the track it is currently on.
     * @param newPlaylist The loaded playlist.
     */
    private void updateServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new list.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // A service with no playlist simply takes the new one below, without state copied into
            // it.
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service already holds a list sameAs the activity's list, the index
                // search is skipped and only the player state is copied.
                if (!servicePlaylist.sameAs(playlist)) {
                    // A service on a list that does not match the new one is left untouched; this
                    // return also skips the handover below.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only while the new list's item there is
                    // the one being played. Otherwise the item is looked up in the new list, first
                    // by object and then by URI, because a reloaded list may hold new AudioItem
                    // instances for the same tracks.
                    int trackNumber = servicePlaylist.getCurrentIndex();
                    // Worked case: the service is at index 3 playing b.mp3, but the reloaded list
                    // holds b.mp3 at index 5 as a new object. The item at 3 differs, indexOf finds
                    // no object, indexOfUri returns 5, and the new list's current index becomes 5.
                    if (trackNumber == -1 || !AudioItem.areSame(newPlaylist.getItem(trackNumber),
                            audioService.getCurrentItem())) {
                        // Use the current track
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            // First try looking up by object reference
                            trackNumber = newPlaylist.indexOf(item);
                            if (trackNumber == -1) {
                                // Now try looking up by URI
                                trackNumber = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            // No current item means no index to carry over.
                            trackNumber = -1;
                        }
                    }
                    // -1 or an index outside the new list leaves the new list's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackNumber)) {
                        newPlaylist.setCurrentIndex(trackNumber);
                    }
                }
                // The new list takes the service's state so it reports the same playing or paused
                // state as the player.
                newPlaylist.playerState = audioService.getState();
            }
            // The service gets the new list in every case that reaches this point, with its start
            // position reset to 0.
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    private void showToast(String text) {
        // Null or empty text shows nothing.
        if (text != null && text.length() > 0) {
            // The toast is created lazily with empty text and then reused, so a new text replaces
            // the one on screen.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    private void applyThemeColors(int themeColor) {
        // -1 means no color was given, so the primary text color of the toolbar theme is used;
        // without a toolbar theme activeColor keeps its previous value.
        if (themeColor == -1) {
            int toolbarThemeRes = ThemeUtils.resolveAttributeResId(this, R.attr.toolbar_theme);
            if (toolbarThemeRes != 0) {
                Context toolbarWrapper = ThemeUtils.createThemedContext(this, toolbarThemeRes);
                activeColor = ThemeUtils.getPrimaryTextColor(toolbarWrapper);
            }
        } else {
            activeColor = themeColor;
        }
        // inactiveColor starts equal to activeColor and becomes the toolbar theme's secondary text
        // color derived from it when the theme exists.
        inactiveColor = activeColor;
        int toolbarThemeRes = ThemeUtils.resolveAttributeResId(this, R.attr.toolbar_theme);
        if (toolbarThemeRes != 0) {
            Context toolbarWrapper = ThemeUtils.createThemedContext(this, toolbarThemeRes);
            inactiveColor = ThemeUtils.getSecondaryTextColor(toolbarWrapper, activeColor);
        }
        // Playback controls and time texts use activeColor. The shuffle and repeat indicators
        // start with inactiveColor and are retinted by their update methods once a mode is known.
        ImageView imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        imageView = (ImageView)findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
    }

    /**
     * Sets the current item as ringtone, notification, or alarm sound.
     * @param index The track index.
     * @param type The ringtone type.
     */
    private void setItemAs(int index, int type) {
        // Make sure we have external storage
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The checks run in order: external storage, playlist, valid index and item, then the
            // type checks; each failure shows its own long toast.
            if (playlist != null) {
                AudioItem item = null;
                // An invalid index leaves item null, which leads to the
                // could-not-get-selected-item toast.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // A live stream has no file to copy, so the toast names the sound type that
                    // could not be set.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(Audio265167.this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isVoiceCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                        // Tell the user we're not setting the ringtone
                        Toast.makeText(Audio265167.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // Start the service to set it
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The item goes in as a parcelable extra together with the playlist folder
                        // and the RingtoneManager type; SetRingtoneService does the work and
                        // reports with the broadcasts SetRingtoneReceiver listens for.
                        intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(Audio265167.this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audio265167.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getTypeLabel throws for any type other than the three RingtoneManager constants, and
            // every caller here passes one of them.
            Toast.makeText(Audio265167.this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sets the current track time text.
     * @param text The text.
     */
    private void setCurrentTimeText(String text) {
        // Found on first use and kept for later calls.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Sets the total playing time text.
     * @param text The text.
     */
    private void setTotalTimeText(String text) {
        // Found on first use and kept for later calls.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Plays one row: the current index moves first, then the playlist goes to the service and a
     * play intent carries the row position. When the adapter has no item at that position or the
     * service is missing, only the local index changes.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // The item comes from the adapter, not from the playlist, so a position the adapter cannot
        // resolve stops the play request.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            // Autoplay off and start position 0 make the handover quiet; the play intent below is
            // what starts playback.
            audioService.setAutoPlay(false);
            // The intent uses the service's own play action and class, so it reaches the running
            // service through startService.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached view lets the next updateSeekBar write the new track's title.
            trackTitleView = null;
            // The service is also bound when it is not yet connected; onServiceConnected then
            // refreshes the seek bar. When already bound, the seek bar is refreshed here.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Sets the track title text view
     * @param text The text
     */
    private void setTrackTitle(String text) {
        // Stored even when the view is missing, so onSaveInstanceState keeps it.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio265167_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed analytics type for every audio screen of this kind.
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources()
                .getStringArray(com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // The answer is delegated to the shared static helper with a fixed style name.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Gets the event name for analytics tracking.
     * @return The event name.
     */
    private static String getEventName() {
        // "Audio" lower-cased plus "_event" always gives "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Gets a user-friendly text for the ringtone type.
     * @param type The ringtone type.
     * @return A user-friendly string describing the ringtone type.
     */
    private String getTypeLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        // Any value other than the three RingtoneManager types falls through the switch to this
        // exception.
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    /**
     * Asks the manager to rebuild the playlist from the four resource arrays and save it
     * afterwards. The result comes back as PLAYLIST_EXPANDED, or as an ERROR with ERROR_EXPANDING,
     * and both stop the spinner started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio265167_PlaylistManager.class);
        // An empty source list carries the id, the stored modes and the activity class name to the
        // manager.
        Playlist.Builder builder = new Playlist.Builder(this);
        // Same id as the list onCreate builds from the resources.
        builder.id = "Audio265167/playlist_745312_647135_265167";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = loadShuffleMode();
        builder.repeatMode = loadRepeatMode();
        builder.activityClassName = getClass().getName();
        Playlist sourcePlaylist = builder.build();
        // Parked in the manager's static field before the intent is sent, so the service finds it
        // when it handles EXPAND.
        Audio265167_PlaylistManager.setCurrentPlaylist(sourcePlaylist);
        intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILES_RES_ID", R.array
                .Audio265167_track_files);
        intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.TITLES_RES_ID", R.array
                .Audio265167_track_titles);
        intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array
                .Audio265167_track_descriptions);
        intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array
                .Audio265167_track_types);
        intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILENAME", "Audio265167_playlist.json");
        // The manager saves the expanded list to the same file loadPlaylist reads.
        intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // When the menu is not built yet, this only sets startProgressWhenReady.
        startRefreshAnimation();
    }

    /**
     * Populates the list with the playlist tracks
     */
    void refreshList() {
        // Does nothing before onCreate has found the list view.
        if (recyclerView != null) {
            // The adapter is created once and afterwards only given the new playlist, so the list
            // view keeps its adapter.
            if (recyclerView.getAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, Audio265167.this, this, playlist,
                        R.layout.audio_list_row_audio265167);
                recyclerView.setAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // getPreferences uses this activity's own file; savePlaybackState writes listIndex
            // there in onPause and before a refresh.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Restore position in list
                int index = prefs.getInt("listIndex", 0);
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(index);
                }
            }
            // A pending refresh plays track 0 only when the service is stopped, or paused on a
            // different list; a service that is playing keeps its track.
            if (pendingRefresh && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean playlistsSame = playlist.matches(servicePlaylist);
                if (audioService.isStopped() || (audioService.isPaused() && !playlistsSame)) {
                    playTrack(0);
                }
                pendingRefresh = false;
            }
        }
    }

    /**
     * Loads the repeat mode.
     * @return The repeat mode.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        // Read from the same preferences file that setRepeatMode writes.
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            // A missing key gives OFF. valueOf throws IllegalArgumentException for a stored string
            // that is not a RepeatMode name.
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        // The fallbacks apply only when no preferences object is returned: the playlist first,
        // then the service, then OFF.
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Loads the shuffle mode.
     * @return The shuffle mode.
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        Playlist.ShuffleMode mode = null;
        // Read from the same preferences file that setShuffleMode writes.
        SharedPreferences prefs = getSharedPreferences("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            // A missing key gives SEQUENTIAL. valueOf throws IllegalArgumentException for a stored
            // string that is not a ShuffleMode name.
            mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        // The fallbacks apply only when no preferences object is returned: the playlist first,
        // then the service, then SEQUENTIAL.
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Writes the first fully visible row to this activity's preferences, together with the
     * playlist's player state and current index. It is called from onPause and before a refresh,
     * and nothing is written before the layout manager exists.
     */
    private void savePlaybackState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is fully visible, so position 0 is stored instead.
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        // Stored as the enum name of the player state.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Returns true if the current playlist is being played.
     * @return True if the current playlist is being played.
     */
    private boolean isPlayingThisPlaylist() {
        // matches, not object identity, decides whether the service holds this playlist, so a
        // reloaded copy of the same list still counts.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Returns true if the app has permission to update system settings like ringtones. This method will always return true on Android 5.1 and earlier
     * since they don't have a system for prompting the user to allow an app to update system settings.
     * @return True if the app can modify system settings.
     */
    private boolean canWriteSettings() {
        // Before Android 6.0 the platform has no runtime grant for writing system settings.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Determines if the device can set the phone ringtone. This is used by the context menu to configure its options appropriately.
     * @return True if the device has a phone radio or the telephony service is unavailable.
     */
    private boolean isVoiceCapable() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the device is treated as able to take a ringtone; otherwise
        // any phone type except NONE counts.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Starts the refresh progress spinner.
     */
    private void startRefreshAnimation() {
        // Expanding the refresh item's action view shows the spinner. Without the item, the
        // request is only recorded, and onCreateOptionsMenu starts the spinner once the item
        // exists.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Stops the refresh progress spinner.
     */
    void stopRefreshAnimation() {
        // The flag is cleared even without a menu item, so a later menu rebuild does not restart
        // the spinner.
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Updates the seek bar from the AudioService.
     */
    private void updateSeekBar() {
        // Looked up on every call because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only while the service holds this playlist; otherwise it is
            // disabled and keeps its last value.
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The service's duration sets the range and getCurrentPosition supplies values
                    // in the same units, which TimeFormatter also formats.
                    seekBar.setMax(audioService.getDuration());
                    // The title is written only when the cached view was cleared, after playTrack
                    // or onStop, so later calls keep the text set by broadcasts.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    // -1 means the service has no position yet; the bar and the time show zero.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    // -1 means the duration is unknown; the total time then shows 0:00.
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    // The per-second updater starts only while the service is playing and stops
                    // itself when playback ends.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener replaces the old one on every call.
                seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // fromUser separates drags from the setProgress calls made by the updater
                        // and the receivers, so those calls never send a seek back to the service.
                        if (fromUser && audioService != null) {
                            // Seek to the new position
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            // The time text follows the finger even when no seek is sent.
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // The buttons are updated only in the enabled branch.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Parks the playlist in the manager's static field and sends SAVE with the same file name that
     * loadPlaylist reads. The PLAYLIST_SAVED broadcast that follows is received but not acted on.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager.action.SAVE", null, this,
                Audio265167_PlaylistManager.class);
        intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILENAME", "Audio265167_playlist.json");
        Audio265167_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    public final void onItemClick(int pos) {
        // Negative positions, such as a row that no longer has a position, are ignored.
        if (pos >= 0) {
            playTrack(pos);
            getEventName();
            getActivityTitleForAnalytics();
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, int pos) {
        // Each entry uses the row position as its item id and the action as its group id, and
        // onContextItemSelected reads both back. Invalid positions get no menu entries at all.
        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem playlistItem = playlist.getItem(pos);
            if (playlistItem != null) {
                contextMenu.setHeaderTitle(playlistItem.title);
                contextMenu.add(TRACK_INFO_MENU_GROUP, pos, 0, R.string.audio_context_menu_track_info);
            } else {
                // An empty row still gets the play and set-as entries below, with a generic
                // header.
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The cache and player groups are offered as they apply to the row: a download that
            // is running can be cancelled, a downloaded file deleted, and the current track
            // paused, stopped or rewound.
            CacheItem cacheItem = cacheService != null && playlistItem != null ? cacheService.getItem(playlistItem.uri) : null;
            // A cache entry that is missing counts as not downloaded.
            boolean downloaded = cacheItem != null && cacheItem.downloaded;
            // Only downloadable items that are not live streams get cache entries. Downloaded
            // offers delete, downloading offers cancel, queued offers nothing, and any other state
            // offers download-and-play and download.
            if (playlistItem != null && playlistItem.isDownloadable() && !playlistItem.type.isLiveStream()) {
                if (downloaded) {
                    contextMenu.add(UNCACHE_MENU_GROUP, pos, 0, R.string.audio_context_menu_delete);
                } else if (cacheItem != null && cacheItem.status == CacheItem.Status.DOWNLOADING) {
                    contextMenu.add(CACHE_RESET_MENU_GROUP, pos, 0, R.string.audio_context_menu_cancel_download);
                } else if (cacheItem == null || cacheItem.status != CacheItem.Status.QUEUED) {
                    contextMenu.add(CACHE_MENU_GROUP, pos, 0, R.string.audio_context_menu_download_and_play);
                    contextMenu.add(CACHE_QUEUE_MENU_GROUP, pos, 0, R.string.audio_context_menu_download);
                }
            }
            // isCurrent can only be true when the service is bound, so the later service calls
            // guarded by it cannot see a null service.
            boolean isCurrent = isPlayingThisPlaylist() && playlist.isCurrentIndex(pos);
            if (isCurrent && audioService.isPlaying()) {
                contextMenu.add(PAUSE_MENU_GROUP, pos, 0, R.string.audio_context_menu_pause);
            } else if (isCurrent && audioService.isPaused()) {
                contextMenu.add(RESUME_MENU_GROUP, pos, 0, R.string.audio_context_menu_resume);
            } else {
                contextMenu.add(PLAY_MENU_GROUP, pos, 0, R.string.audio_context_menu_play);
            }
            if (isCurrent && !audioService.isStopped()) {
                contextMenu.add(STOP_MENU_GROUP, pos, 0, R.string.audio_context_menu_stop);
            }
            // Rewind is offered for the current track, and for a downloaded item when the service
            // is bound, since it also resets the cached playback progress.
            if (isCurrent || (downloaded && audioService != null)) {
                contextMenu.add(REWIND_MENU_GROUP, pos, 0, R.string.audio_context_menu_rewind);
            }
            // The ringtone entry appears only on devices that can take a ringtone.
            if (showRingtoneItem && isVoiceCapable()) {
                contextMenu.add(RINGTONE_PERMISSION, pos, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationItem) {
                contextMenu.add(NOTIFICATION_SOUND_PERMISSION, pos, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmItem) {
                contextMenu.add(ALARM_SOUND_PERMISSION, pos, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareItem) {
                contextMenu.add(SHARE_MENU_GROUP, pos, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the row position set in onCreateContextMenu; -1 would mean no
        // position was set.
        int index = item.getItemId();
        if (index != -1) {
            switch (item.getGroupId()) {
                case TRACK_INFO_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem selectedAudioItem = playlist.getItem(index);
                        if (selectedAudioItem != null) {
                            // The item is stored and the loading dialog shown; onPrepareDialog
                            // then picks the fetch by item type.
                            selectedAudioItem.type.isLiveStream();
                            gettingTrackInfo = selectedAudioItem;
                            showDialog(LOADING_DIALOG);
                        }
                    }
                    break;
                case CACHE_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem selectedAudioItem = playlist.getItem(index);
                        // The same download checks as onCreateContextMenu are repeated here
                        // because the list may have changed since the menu opened.
                        if (selectedAudioItem != null && selectedAudioItem.isDownloadable() && !selectedAudioItem.type.isLiveStream()) {
                            // In case cacheService is not set up
                            if (cacheService != null) {
                                // Cache the item if it doesn't already exist and autoplay after downloading it
                                cacheService.startDownload(selectedAudioItem.uri, false, true);
                            } else {
                                // Without a bound service the request goes as a DOWNLOAD intent
                                // with AUTOPLAY true. A DOWNLOADED or ALREADY_IN_CACHE broadcast
                                // with AUTOPLAY then makes AudioCacheServiceReceiver play the
                                // track.
                                Intent intent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI", selectedAudioItem.uri);
                                intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                    }
                    break;
                case CACHE_QUEUE_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem selectedAudioItem = playlist.getItem(index);
                        if (selectedAudioItem != null && selectedAudioItem.isDownloadable() && !selectedAudioItem.type.isLiveStream()) {
                            // In case cacheService is not set up
                            if (cacheService != null) {
                                // Queue the item for caching if it doesn't already exist, but don't autoplay after downloading it
                                cacheService.startDownload(selectedAudioItem.uri, false, false);
                            } else {
                                // Same fallback intent as above, but with AUTOPLAY false, so the
                                // track is only downloaded.
                                Intent intent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI", selectedAudioItem.uri);
                                intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CACHE_RESET_MENU_GROUP:
                    // Cancelling needs the bound service; no intent fallback exists for it.
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedAudioItem = playlist.getItem(index);
                        if (selectedAudioItem != null) {
                            cacheService.cancelDownload(selectedAudioItem.uri);
                        }
                    }
                    break;
                case UNCACHE_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem selectedAudioItem = playlist.getItem(index);
                        if (selectedAudioItem != null) {
                            // In case cacheService is not set up
                            if (cacheService != null) {
                                // Delete the item from cache
                                cacheService.deleteItem(selectedAudioItem.uri);
                            } else {
                                // Without a bound service the deletion goes as a DELETE intent to
                                // the cache service.
                                Intent intent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI", selectedAudioItem.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case PLAY_MENU_GROUP:
                    // Start playing the selected item
                    playTrack(index);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                case RESUME_MENU_GROUP:
                    // Start playing the selected item
                    playTrack(index);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                case PAUSE_MENU_GROUP:
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        // Pause acts only when the service holds this list and the row is its
                        // current track, so a menu opened earlier cannot pause a different track.
                        if (playlist.matches(servicePlaylist)) {
                            if (playlist.isCurrentIndex(index)) {
                                // Pause the selected audio
                                audioService.startPosition = 0;
                                audioService.setAutoPlay(false);
                                startService(new Intent(audioService.getPauseAction(), null, this,
                                        audioService.getClass()));
                            }
                        }
                    }
                    break;
                case STOP_MENU_GROUP:
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        // Stop has the same guard as pause: matching list and current row.
                        if (playlist.matches(servicePlaylist)) {
                            if (playlist.isCurrentIndex(index)) {
                                // Stop the selected audio
                                audioService.startPosition = 0;
                                audioService.setAutoPlay(false);
                                startService(new Intent(audioService.getStopAction(), null, this,
                                        audioService.getClass()));
                            }
                        }
                    }
                    break;
                case REWIND_MENU_GROUP:
                    // The current track is sought to 0 and its cached progress reset; any other
                    // row only has its cached progress reset when the cache service is bound.
                    if (audioService != null && playlist != null) {
                        boolean rewound = false;
                        Playlist servicePlaylist = audioService.getPlaylist();
                        if (playlist.matches(servicePlaylist) && playlist.isCurrentIndex(index)) {
                            // Rewind the selected audio
                            audioService.startPosition = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            rewound = true;
                        } else if (cacheService != null) {
                            // Reset cache position of the item
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                            rewound = true;
                        }
                        // Redrawn only when something was reset.
                        if (rewound) {
                            // Update the list or play button may be displayed incorrectly
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case RINGTONE_PERMISSION:
                    // Set the ringtone
                    if (showRingtoneItem) {
                        // Two steps: the write-settings grant first, through the system screen,
                        // then storage permission in requestSetAsPermission, which finally calls
                        // setItemAs.
                        if (canWriteSettings()) {
                            // Check for external storage permission
                            requestSetAsPermission(RINGTONE_PERMISSION, index);
                        } else {
                            // Request permission to write settings
                            requestWriteSettingsPermission(RINGTONE_PERMISSION, index);
                        }
                    }
                    break;
                case NOTIFICATION_SOUND_PERMISSION:
                    // Set the notification sound
                    if (showNotificationItem) {
                        // Same two-step flow as the ringtone entry, ending with the notification
                        // type.
                        if (canWriteSettings()) {
                            requestSetAsPermission(NOTIFICATION_SOUND_PERMISSION, index);
                        } else {
                            // Request permission to write settings
                            requestWriteSettingsPermission(NOTIFICATION_SOUND_PERMISSION, index);
                        }
                    }
                    break;
                case ALARM_SOUND_PERMISSION:
                    // Set the alarm sound
                    if (showAlarmItem) {
                        // Same two-step flow, ending with the alarm type.
                        if (canWriteSettings()) {
                            requestSetAsPermission(ALARM_SOUND_PERMISSION, index);
                        } else {
                            // Request permission to write settings
                            requestWriteSettingsPermission(ALARM_SOUND_PERMISSION, index);
                        }
                    }
                    break;
                case SHARE_MENU_GROUP:
                    // Intercept the share menu item to use the context menu item position
                    if (showShareItem) {
                        // The share intent is built only for an existing item; otherwise a toast
                        // explains why nothing is shared.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedAudioItem = playlist.getItem(index);
                            if (selectedAudioItem != null) {
                                String shareTitle = describeTrack(selectedAudioItem);
                                // Falls back to the app title wrapped in listening_to when the
                                // description is empty.
                                if (shareTitle.length() == 0) {
                                    shareTitle = getString(R.string.listening_to,
                                            AppLabel.getTitle(this, labelRes));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareTitle);
                            } else {
                                Toast.makeText(Audio265167.this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audio265167.this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        // Any item with a position counts as handled, even when its group's guards did nothing;
        // only items without one go to the superclass.
        return index != -1 || super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the layout from setContentView exists before any
        // findViewById below.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Audio265167_activity_title);
        // The music controls are inflated from a stub into the layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated view keeps the id given in its layout instead of
            // taking a new one.
            stub.setInflatedId(View.NO_ID);
            // The stub is hidden when inflation yields no view.
            View holder = stub.inflate();
            if (holder == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // The buttons are wired here; prev, next and the indicators are looked up each time they
        // are needed.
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
        ImageButton imageButton = (ImageButton)findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton)findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        // The list view is required: every later adapter call assumes it exists.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The label resource is resolved once per instance.
        if (labelRes == -1) {
            labelRes = AppLabel.resolve(this);
        }
        // Restore instance state
        boolean loadingTrackInfo = false;
        // Restores the dialog and spinner state saved by onSaveInstanceState; the keys must match
        // those written there.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadUri = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a fetch or the info dialog was in progress before recreation; it makes the
            // playlist load below accept any age.
            loadingTrackInfo = gettingTrackInfo != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // A recreated activity never inherits a pending refresh.
        pendingRefresh = false;
        // When the manager is already loading, its broadcast will deliver the list, so none is
        // built or requested here.
        if (!Audio265167_PlaylistManager.isLoading(this)) {
            // Determine if playlist is expandable at runtime
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio265167_track_types, R.array.Audio265167_track_files);
            // An expandable playlist is loaded from the saved file; its broadcast then replaces
            // the playlist.
            if (playlistExpandable) {
                needRefreshAction = true;
                // Load the saved playlist, accepting any age while track info is being shown
                loadPlaylist(!showingTrackInfo && !loadingTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
            } else {
                // A fixed playlist is built synchronously from the four resource arrays with the
                // stored modes, then shown at once.
                Playlist.Builder playlistBuilder = new Playlist.Builder(this);
                playlistBuilder.id = "Audio265167/playlist_745312_647135_265167";
                playlistBuilder = playlistBuilder.fromResources(this, R.array.Audio265167_track_files, R.array
                        .Audio265167_track_titles, R.array.Audio265167_track_descriptions, R.array
                        .Audio265167_track_types);
                playlistBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
                playlistBuilder.shuffleMode = loadShuffleMode();
                playlistBuilder.repeatMode = loadRepeatMode();
                playlistBuilder.activityClassName = getClass().getName();
                playlist = playlistBuilder.build();
                // Make sure the list is updated
                refreshList();
            }
        } else {
            // First create while the manager is still loading
            if (savedInstanceState == null) {
                // Determine if playlist is expandable at runtime
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio265167_track_types, R.array.Audio265167_track_files);
                // On a recreation these values come from the saved state instead.
                needRefreshAction = playlistExpandable;
            }
            // Check if the manager is expanding
            if (Audio265167_PlaylistManager.isExpanding(this)) {
                // Shows the spinner when the manager is expanding; without a menu yet, only the
                // flag is set.
                startRefreshAnimation();
            }
        }
        // The volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Inflate the ad banner
        AdBannerLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        // The rotation at creation time is kept in lastRotation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 takes the colors from the toolbar theme until onToolbarSwatchReady supplies real
        // ones.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;
        switch (dialogId) {
            case DETAILS_DIALOG:
                LayoutInflater factory = LayoutInflater.from(Audio265167.this);
                // The view is kept in a field so onPrepareDialog and onSaveInstanceState can reach
                // its children.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Audio265167.this).setCancelable(true);
                builder.setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // OK and cancel both clear the flag, so a recreated activity does not show
                        // the dialog again.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;
            case LOADING_DIALOG:
                // An indeterminate spinner, since the fetch has no measurable progress.
                ProgressDialog progressBox = new ProgressDialog(Audio265167.this);
                dialog = progressBox;
                progressBox.setMessage(Audio265167.this.getString(R.string.getting_track_info));
                progressBox.setIndeterminate(true);
                progressBox.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Acts only while a task runs. It cancels the task, forgets the item and
                        // removes the dialog so a later request creates a fresh one.
                        if (currentTask != null) {
                            currentTask.cancel(true);
                            currentTask = null;
                            gettingTrackInfo = null;
                            removeDialog(LOADING_DIALOG);
                        }
                    }
                });
                break;
            default:
                // Unknown ids fall to the superclass.
                dialog = super.onCreateDialog(dialogId);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Built from the shared audio menu; share and refresh are then kept or removed according
        // to this screen's flags.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                // The share item is pinned to the toolbar with its own icon.
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Handle additional items
        if (needRefreshAction) {
            // The refresh item is stored so the spinner methods can reach it, and a spinner
            // request made before the menu existed starts now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            // Without refresh support, the item is removed and the field cleared so the spinner
            // methods do nothing.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    protected void onDestroy() {
        // Cancels the info task and drops the service reference; binding and receivers were
        // already released in onStop.
        super.onDestroy();
        // Cancel active tasks
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        gettingTrackInfo = null;
        // Cleared so later callbacks see no service.
        audioService = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        // handled stays false for unknown items, which then go to the superclass.
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // This item only shows a toast.
                Toast.makeText(Audio265167.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved before the playlist is replaced.
                savePlaybackState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_single:
                // The repeat items act only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.stop:
                // Stop the audio
                if (audioService != null) {
                    // Stop goes to the service as an intent, like the buttons.
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.share:
                String text = "";
                // With a track loaded, the share text comes from the service's now-playing text
                // plus a sharable URL; otherwise it comes from the playlist's current item.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    // Empty text and the no_track placeholder are not shared.
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasSharableUrl()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += currentItem.uri;
                    }
                } else {
                    if (playlist != null) {
                        if (playlist.getCurrentIndex() != -1) {
                            text = describeTrack(playlist.getCurrentItem());
                        }
                    }
                }
                // Falls back to the app title so the share text is never empty.
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppLabel.getTitle(this, labelRes));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                startActivity(intent);
                handled = true;
                break;
        }
        // Give the parent class a chance to handle the other options
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The grant is checked again with canWriteSettings instead of being read from resultCode.
        if (requestCode == WRITE_SETTINGS_REQUEST) {
            if (canWriteSettings()) {
                // The stored request continues with the storage permission step; a refusal clears
                // it.
                if (pendingRequestCode != -1 && pendingPosition != -1) {
                    requestSetAsPermission(pendingRequestCode, pendingPosition);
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

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the list position so refreshList can restore it.
        savePlaybackState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        // Runs on every show of a managed dialog, including the automatic reshow after recreation.
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == DETAILS_DIALOG) {
            // Views are refilled only while the details are meant to be visible.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    // Refresh the info
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty title shows the track_has_no_title text instead.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    // Each section shows heading, divider and text together when its string is
                    // non-empty and hides all three otherwise; artist, album, year, listener info
                    // and description follow the same pattern.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after layout; before layout the
                            // scroll view has no content height to scroll into.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Restore the scroll position
                                scrollView.post(new Runnable() {

                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (dialogId == LOADING_DIALOG) {
            // After recreation gettingTrackInfo comes back from the saved state, so the fetch
            // starts again here.
            final AudioItem item = gettingTrackInfo;
            if (item != null) {
                // Live streams use a metadata fetch unless the URI equals lastBadUri, in which
                // case the dialog opens at once without listener info.
                if (item.type.isLiveStream()) {
                    if (!isDifferentFromLastBad(item.uri)) {
                        showTrackInfo(item, ShoutcastInfo.empty());
                    } else {
                        gettingTrackInfo = item;
                        // The task is stored first so the loading dialog's cancel listener can
                        // stop it.
                        MetadataTask metadataTask = new MetadataTask(new Audio265167$16(this, item));
                        currentTask = metadataTask;
                        metadataTask.execute(new String[]{item.uri});
                    }
                } else {
                    gettingTrackInfo = item;
                    TrackInfoTask.Callback callback = new Audio265167$17(this, item);
                    // Packaged assets are read through a file descriptor; all other items go to
                    // StreamInfoTask by URI.
                    if (item.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        currentTask = assetInfoTask;
                        try {
                            String assetPath = item.uri;
                            // A non-empty folder is prefixed: folder "audio" and uri "a.mp3" give
                            // "audio/a.mp3". A null or empty folder leaves the URI alone.
                            String assetFolder = playlist.folder;
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                assetPath = assetFolder + "/" + assetPath;
                            }
                            // openFd throws an IOException for an asset that is stored compressed
                            // in the package. That case falls into the catch below and shows the
                            // info dialog without tags.
                            AssetFileDescriptor assetFd = getAssets().openFd(assetPath);
                            // The descriptor is passed to the background task.
                            assetInfoTask.execute(new AssetFileDescriptor[]{assetFd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The task and item are cleared so the cancel listener does nothing.
                            currentTask = null;
                            gettingTrackInfo = null;
                            if (handler != null) {
                            handler.post(new Audio265167$18(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                        currentTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{item.uri});
                    }
                }
            } else {
                // With no item, as after a recreation with nothing pending, the dialog closes with
                // a short toast.
                if (handler != null) {
                    handler.post(new Runnable() {

                        @Override
                        public final void run() {
                            // Remove the progress panel
                            removeDialog(LOADING_DIALOG);
                            Toast.makeText(Audio265167.this, R.string.no_current_track_info, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry that matches the stored shuffle mode; the other entry is not
        // touched here.
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu subMenu = shuffleMenuItem.getSubMenu();
            if (subMenu != null) {
                MenuItem item = subMenu.findItem(loadShuffleMode() == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu subMenu = repeatMenuItem.getSubMenu();
            if (subMenu != null) {
                int resId;
                // Any mode other than ONE_TRACK and ALL_TRACKS checks the off entry.
                switch (loadRepeatMode()) {
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    default:
                        resId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem item = subMenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The codes are the three set-as request codes; any other code goes to the superclass.
        switch (requestCode) {
            case RINGTONE_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // An empty grantResults array means the request was cancelled and nothing
                    // runs.
                    setItemAs(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case NOTIFICATION_SOUND_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAs(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case ALARM_SOUND_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAs(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Cleared for every code, handled or not, so a later request starts clean.
        pendingRequestCode = -1;
        pendingPosition = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on return.
        if (playlistExpandable) {
            AdBannerLoader.refresh();
            // Make sure the list is refreshed
            PlaylistStatus status = Audio265167_PlaylistManager.getStatus(this);
            // An expanded list is expanded again and a saved one reloaded with a one-day age; any
            // other status leaves the list as it is.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * @see android.app.Activity#onRestoreInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Nothing is added to the superclass behavior.
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The flag is set and the superclass result returned unchanged.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * @see android.app.Activity#onSaveInstanceState
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
        // The item is saved only when set, so a restore without it gives null and no fetch
        // restarts.
        if (gettingTrackInfo != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        savedInstanceState.putString("LastBad7Html", lastBadUri);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog so a rotation keeps the reading position.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        // These keys pair with the reads in onCreate.
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The player type is read from preferences on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Check if we are already bound or in the process of binding
        if (!serviceBound && !serviceBinding) {
            // Marked as binding at once so a second onStart before the connection does not bind
            // again.
            serviceBinding = true;

            // Binding with BIND_AUTO_CREATE creates the service if needed; the START action and
            // PLAYER_TYPE ride on the bind intent.
            Intent intent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // The cache service is bound each start unless still bound.
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }
        // Cache broadcasts for load, status changes and downloads arrive on the main thread and
        // redraw the list.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.LOADED");
            filter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            registerReceiver(cacheReceiver, filter);
        }
        // Player broadcasts for state, text, position, track changes and errors drive the
        // controls.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.STATE_CHANGED");
            filter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.POSITION_CHANGED");
            filter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.TRACK_CHANGED");
            filter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        // Results of setting a ringtone, notification or alarm sound.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        // Playlist manager results replace or refresh the playlist.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Uses whatever service reference is held now; onServiceConnected calls this again once
        // bound.
        updateSeekBar();
    }

    /**
     * The playlist is saved here unless the manager is already saving. The audio service is
     * unbound if it is bound or binding, and both flags are reset so that onStart binds again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Skipped while the manager is already saving.
        if (playlistExpandable && !Audio265167_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        // Make sure no unnecessary threads are left running
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // A pending bind is released too, and both flags are reset so onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // The cache service is unbound only when the connection completed.
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        // Each receiver is unregistered and nulled so onStart registers a fresh one.
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // View caches are cleared so the next start looks them up again and writes a fresh title.
        trackTitleView = null;
        seekBar = null;
        // onServiceConnected starts the blinking again for a paused player.
        if (blinkTimer != null && currentTimeView != null) {
            // The time is made visible again so it is not left hidden.
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
        // The spinner and its pending flag are cleared.
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onToolbarSwatchReady(int bgColor, int textColor) {
        // -1 means no background color; the text color goes to applyThemeColors in every case, and
        // -1 there falls back to the theme.
        if (bgColor != -1) {
            toolbarColor = bgColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(textColor);
    }

    @Override
    protected void setContentView() {
        // Called by the base class to set this screen's layout.
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands the activity's playlist to the service and plays its current index.
            if (id == R.id.play) {
                if (audioService != null && playlist != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this list, prev and next go to the service; otherwise
                // only the local index moves and the list is redrawn without starting playback.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio265167.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio265167.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between the two modes read from preferences, with a toast.
                if (loadShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast each
                // step.
                RepeatMode mode = loadRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * BroadcastReceiver for handling audio service updates.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingThisPlaylist()) {
                if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.STATE");
                    intent.getIntExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.PLAYER_TYPE", 0);
                    // valueOf throws for a null or unknown state string, so the service must send
                    // an exact AudioState name.
                    AudioState audioState = AudioState.valueOf(state);
                    switch (audioState) {
                        case Playing:
                            // Playing restarts the seek bar updates, shows pause and stops the
                            // blinking.
                            updateSeekBar();
                            updatePlayPauseButtons(true);
                            if (blinkTimer != null && currentTimeView != null) {
                                blinkTimer.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        case Paused:
                            updatePlayPauseButtons(false);
                            if (blinkTimer != null) {
                                // Paused starts the blinking time.
                                blinkTimer.start();
                            }
                            break;
                        case Stopped:
                            // Stopped resets the bar and the time, shows play and clears a real
                            // track title, keeping the no_track placeholder.
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            updatePlayPauseButtons(false);
                            if (blinkTimer != null && currentTimeView != null) {
                                blinkTimer.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;
                        case Preparing:
                            // Preparing shows the coming track's text and the pause button, with
                            // the position reset to 0.
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            if (blinkTimer != null && currentTimeView != null) {
                                blinkTimer.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            break;
                    }
                    // Every state change redraws the rows so the playing row's marker stays
                    // correct.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        // The position from the broadcast defaults to 0 when missing.
                        int newPosition = intent.getIntExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(newPosition);
                        setCurrentTimeText(TimeFormatter.format(newPosition));
                    }
                } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingText = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes the no_track placeholder. While stopped, a real title is
                    // replaced by empty text, matching the Stopped handling.
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = getString(R.string.no_track);
                    } else {
                        if (audioService != null && audioService.getState() == AudioService.AudioState.Stopped) {
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                    setTrackTitle(nowPlayingText);
                } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.ERROR".equals(action)) {
                    // An error message replaces the title; a missing message leaves the title
                    // unchanged.
                    String error = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.ERROR_MESSAGE");
                    if (error != null) {
                        setTrackTitle(error);
                    }
                }
            }
        }
    }

    /**
     * BroadcastReceiver for audio cache service updates.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        /**
         * A loaded cache file is synced with the files and the player. A track downloaded for
         * download and play is played. Every change redraws the list.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // LOADED restarts the sync with the loaded cache.
            if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.LOADED".equals(action)) {
                startCacheSync();
            } else if (("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
                    && intent.getBooleanExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUTOPLAY", false) && playlist != null) {
                // The URI from the broadcast is found in the current list; -1 means it is not in
                // this list and nothing plays.
                int index = playlist.indexOfUri(intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI"));
                if (index != -1) {
                    playTrack(index);
                }
            }
            // Every cache broadcast redraws the list, whatever its action.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * BroadcastReceiver for handling ringtone updates.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * BroadcastReceiver for handling playlist manager updates.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Assign the playlist from the manager
                boolean isPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                // isPlaying was computed before the field is replaced, so it records whether the
                // service was idle or on the old list.
                RepeatMode repeatMode = loadRepeatMode();
                ShuffleMode shuffleMode = loadShuffleMode();
                Playlist managedPlaylist = Audio265167_PlaylistManager.getCurrentPlaylist();
                if (managedPlaylist != null) {
                    playlist = managedPlaylist;
                    // The stored modes override the ones saved with the list.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist(playlist);
                    refreshList();
                    // The cache was synced when it connected, before this list arrived.
                    startCacheSync();
                    updateShuffleIndicator(loadShuffleMode());
                    updateRepeatIndicator(loadRepeatMode());
                    savePlaylist();
                    // A service that was idle or on the old list gets the new list, with its start
                    // position reset to 0.
                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updateSeekBar();
                    // Blinking resumes when the player is paused on this list.
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }
            } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list is available, so a new one is expanded from the resources.
                expandPlaylist();
            } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Assign the playlist from the manager
                boolean isPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                RepeatMode repeatMode = loadRepeatMode();
                ShuffleMode shuffleMode = loadShuffleMode();
                Playlist managedPlaylist = Audio265167_PlaylistManager.getCurrentPlaylist();
                if (managedPlaylist != null) {
                    playlist = managedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // A freshly expanded list starts sequential, so it is shuffled here when
                    // shuffle is on.
                    if (shuffleMode == ShuffleMode.SHUFFLE) {
                        playlist.shuffle();
                    }
                    updateServicePlaylist(playlist);
                    refreshList();
                    // The cache was synced when it connected, before this list arrived.
                    startCacheSync();
                    updateShuffleIndicator(loadShuffleMode());
                    updateRepeatIndicator(loadRepeatMode());
                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // The spinner stops whether or not the manager returned a list.
                stopRefreshAnimation();
            } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Handle errors.
                String statusString = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.STATUS");
                // A missing status is ignored; only ERROR_EXPANDING has a reaction, stopping the
                // spinner.
                if (statusString != null) {
                    // valueOf throws for any string that is not a PlaylistStatus name, so the
                    // manager must send an exact enum name here.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                    }
                }
            }
        }
    }

    /**
     * A task executed asynchronously to sync cache items.
     */
    final class CacheSyncTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean synced = false;
            if (playlist != null && cacheService != null) {
                // Both settings are read once per run.
                boolean cleanUpEnabled = CacheSettings.isCacheCheckEnabled();
                boolean queueEnabled = CacheSettings.isQueueResumeEnabled();
                if (audioService != null) {
                    boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());
                    // When the service plays another list, isPlayingPlaylist is false, so the
                    // status block at the end of the loop is skipped for every item.
                    AudioItem playingItem = isPlayingPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int itemCount = playlist.size();
                    for (int i = 0; i < itemCount; i++) {
                        // Checked before each item so a cancelled sync stops early.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isPlaying = item.isSameTrack(playingItem);
                            if (cacheService.contains(uri)) {
                                CacheItem cacheItem = cacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    // A downloaded mark is kept only when cache checking is
                                    // enabled and the file is on disk; in any other case it is
                                    // reset.
                                    if (!(cleanUpEnabled && cachedFileExists(uri))) {
                                        cacheService.setDownloaded(uri, false);
                                        synced = true;
                                    }
                                }
                                CacheItem.Status status = cacheItem.status;
                                // Queued items are started again when queue resume is enabled,
                                // with no autoplay.
                                if (queueEnabled && status ==
                                        CacheItem.Status.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        // Queue the item for caching if it doesn't already exist, but don't autoplay after downloading it
                                        cacheService.startDownload(item.uri, false, false);
                                    }
                                } else if (status == CacheItem.Status.PLAYING || status == CacheItem.Status.STREAMING) {
                                    // A PLAYING or STREAMING mark on an item the service is not
                                    // playing becomes STOPPED.
                                    if (!isPlayingPlaylist || !isPlaying) {
                                        cacheService.setStatus(uri, CacheItem.Status.STOPPED);
                                        synced = true;
                                    }
                                }
                            }
                            // The item being played gets STREAMING, PLAYING or PAUSED from the
                            // service's state; a stopped service leaves the status unchanged.
                            if (isPlayingPlaylist && isPlaying) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cacheService.setStatus(uri, CacheItem.Status
                                                .STREAMING);
                                        synced = true;
                                    } else {
                                        cacheService.setStatus(uri, CacheItem.Status
                                                .PLAYING);
                                        synced = true;
                                    }
                                } else if (audioService.isPaused()) {
                                    cacheService.setStatus(uri, CacheItem.Status
                                            .PAUSED);
                                    synced = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the player only the downloaded marks are checked.
                    int itemCount = playlist.size();
                    for (int i = 0; i < itemCount; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (cacheService.contains(uri)) {
                                CacheItem cacheItem = cacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    if (!(cleanUpEnabled && cachedFileExists(uri))) {
                                        cacheService.setDownloaded(uri, false);
                                        synced = true;
                                    }

                                }
                            }
                        }
                    }
                }
            }
            return Boolean.valueOf(synced);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean synced = (Boolean) result;
            // The list is redrawn only for a finished, uncancelled sync that changed something,
            // and only while the list view exists.
            if (!isCancelled() && synced && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
