/*
 * Runs a music-player screen that lists a playlist in a RecyclerView, binds to AudioService for
 * playback and to AudioCacheService for offline copies, and mirrors their broadcasts in the
 * controls, seek bar and rows. The playlist is either built at once from resource arrays or, when
 * Playlist.isExpandable says so, loaded, expanded and saved in the background by
 * Audio263631_PlaylistManager, whose PLAYLIST_LOADED and PLAYLIST_EXPANDED broadcasts swap in a
 * new list and line the service up with it. onStart binds both services and registers four
 * receivers, and onStop saves, unbinds and unregisters them again. Shuffle and repeat modes live
 * in shared preferences and are copied into both the screen's playlist and the service's. A
 * per-row context menu sets a track as ringtone, notification or alarm sound after the needed
 * permissions, shares it, opens track info through dialogs 2 and 3, and drives downloads, playback
 * and rewinds.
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
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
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
 * The activity is the click listener for every control button and the item and context-menu
 * listener for each PlaylistAdapter row; onCreate attaches it to the buttons and
 * refreshPlaylistView hands it to the adapter.
 */
public class Audio263631 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnContextMenuListener {

    /**
     * On connection the service's playlist is reconciled with this screen's: a service with no
     * list or an empty one is given this list without autoplay; a service list that matches is
     * adopted here, so the screen and the service then share one instance and the adapter is
     * pointed at it; a list that does not match is left alone so another screen's playback keeps
     * going.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is taken to be a LocalBinder and its serviceReference is read and cast to
            // AudioService, so this connection only works with a service that hands out that
            // binder.
            Audio263631.this.audioService = (AudioService) ((LocalBinder) service).serviceReference.get();
            Audio263631.this.serviceBound = true;
            // updateSeekBar needs audioService, so it runs right after the field is set; before
            // this the bar stayed disabled.
            Audio263631.this.updateSeekBar();
            // A service that is already paused gets the same blinking elapsed time that a Paused
            // broadcast would start.
            if (Audio263631.this.audioService.getState() == AudioService.AudioState.Paused) {
                if (Audio263631.this.blinkHelper != null) {
                    Audio263631.this.blinkHelper.start();
                }
            }
            if (Audio263631.this.playlist != null && Audio263631.this.audioService != null) {
                Playlist serviceList = Audio263631.this.audioService.getPlaylist();
                // An empty service list takes this screen's list from its start, with autoplay
                // off, so nothing starts by itself.
                if (serviceList == null || serviceList.size() == 0) {
                    Audio263631.this.audioService.setPlaylist(Audio263631.this.playlist);
                    Audio263631.this.audioService.startPosition = 0;
                    Audio263631.this.audioService.setAutoPlay(false);
                } else if (Audio263631.this.playlist.matches(serviceList)) {
                    Audio263631.this.playlist = serviceList;
                    Audio263631.this.audioService.startPosition = 0;
                    Audio263631.this.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) Audio263631.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
                // A pending autoplay request plays track 0 and is consumed here, so it fires once
                // even if refreshPlaylistView also checks it.
                if (Audio263631.this.pendingAutoPlay) {
                    Audio263631.this.playTrack(0);
                    Audio263631.this.pendingAutoPlay = false;
                }
            }
            // The indicators are repainted from the saved preferences now that the service can
            // also be asked.
            Audio263631.this.updateShuffleIndicator(Audio263631.this.getShuffleMode());
            Audio263631.this.updateRepeatIndicator(Audio263631.this.getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared here; audioService keeps its reference until onDestroy, so
            // playTrack sees a service but an unbound state and binds again.
            Audio263631.this.serviceBound = false;
        }
    };
    /**
     * Guards against binding twice; onStart and playTrack check it together with
     * serviceStartRequested.
     */
    private boolean serviceBound = false;
    /**
     * On connection the cache service is asked for this screen's own cache file and a first cache
     * sync runs; the LOADED broadcast that AudioCacheServiceReceiver handles runs another sync
     * once that file is in.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            Audio263631.this.cacheService = (AudioCacheService) ((LocalBinder) service).serviceReference.get();
            Audio263631.this.cacheServiceBound = true;
            Audio263631.this.cacheService.requestCache("Audio263631_cache.dat");
            Audio263631.this.startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            Audio263631.this.cacheServiceBound = false;
            Audio263631.this.playlistLoader = null;
        }
    };
    /**
     * Set as soon as a bind is asked for, before any connection, so onStart and playTrack do not
     * bind again and onStop still unbinds a bind that never connected.
     */
    private boolean serviceStartRequested = false;
    /**
     * When true, whichever of onServiceConnected or refreshPlaylistView first has both a playlist
     * and a service plays track 0 and clears it.
     */
    private boolean pendingAutoPlay;
    /**
     * Null until the first connection, so code here checks it before calling into the service.
     */
    private AudioService audioService;
    /**
     * Holds the cache service only while bound: set on connection, set to null in onStop;
     * CacheSyncTask reads it from its background thread.
     */
    private AudioCacheService cacheService;
    private boolean cacheServiceBound;
    /**
     * Each receiver field is non-null exactly while that receiver is registered: onStart creates
     * and registers it once, and onStop unregisters it and sets the field back to null.
     */
    private com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.AudioServiceReceiver audioServiceReceiver;
    private com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.SetRingtoneReceiver setRingtoneReceiver;
    private com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Set true when the old instance hands over state in onRetainCustomNonConfigurationInstance
     * and reset to false in onPause.
     */
    private boolean retainingInstance;
    protected android.support.v7.widget.RecyclerView recyclerView;
    protected android.support.v7.widget.LinearLayoutManager layoutManager;
    /**
     * The list shown in the rows; it is replaced wholesale when the service's list is adopted or
     * the playlist manager delivers one, so any reference kept elsewhere can go stale.
     */
    private Playlist playlist;
    private CacheStore playlistLoader;
    private static boolean autoStartPending = true;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Starts as white at alpha 0xdf, 223 of 255, until applyThemeColor sets it from the toolbar
     * theme or a contrast colour; iconColor starts the same way.
     */
    private int themeColor = 0xdfffffff;
    private int iconColor = 0xdfffffff;
    private int controlsBackgroundColor;
    /**
     * Whether the track arrays need the playlist manager; computed in onCreate, saved across
     * recreation, and it decides whether onStop saves the list and whether onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * Null until onCreateOptionsMenu keeps the refresh entry; while it is null, showRefreshAction
     * only records the request in startProgressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh progress request made before the menu existed; onCreateOptionsMenu
     * honours it and showRefreshAction or hideRefreshAction clears it.
     */
    private boolean startProgressWhenReady;
    /**
     * The track whose info dialog 3 is fetching; saved as a Parcelable so a recreated screen can
     * resume, and set to null when the fetch ends, fails or is cancelled.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * -1 means not looked up yet; onCreate fills it from AppLabel.resolve.
     */
    int labelRes = -1;
    private static NavigationHelper navigationHelper;
    private CacheSyncTask cacheSyncTask;
    /**
     * The running info fetch; the progress dialog's cancel listener and onDestroy cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Scroll offset of the info dialog's description, saved in onSaveInstanceState and scrolled
     * back to in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by dialog 2; onPrepareDialog hides the whole section, heading and divider
     * included, of each one that is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Whether the options menu keeps the refresh entry; set only when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Declared volatile, so every read sees the most recent write from any thread; onPrepareDialog
     * skips the metadata read for a live stream whose uri equals it.
     */
    volatile String lastBadUri;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing so it can be
     * saved and restored; the Stopped and now-playing handling compare it with the no_track
     * string.
     */
    private String statusText;
    /**
     * Request code, 1 ringtone, 2 notification, 3 alarm, and track index held while a permission
     * round trip is under way; -1 in both means no request is pending.
     */
    private int permissionRequestCode = -1;
    private int permissionTrackIndex = -1;
    /**
     * These switches gate both the context menu entries and their handling in
     * onContextItemSelected; all start true.
     */
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private boolean ringtoneEnabled = true;
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private boolean notificationSoundEnabled = true;
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private boolean alarmSoundEnabled = true;
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private boolean shareTrackEnabled = true;
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private boolean shareActionEnabled = true;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is made on first use and reused, so each new message replaces the text of the same
     * toast.
     */
    private Toast toast = null;
    private boolean blinkOn = false;
    /**
     * The runnable toggles the elapsed-time view; every place that calls stop() also forces the
     * view VISIBLE, so stopping mid-blink does not leave the time hidden.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (Audio263631.this.currentTimeView != null) {
                // INVISIBLE keeps the text's space, so
                // the controls do not shift while blinking. blinkOn starts false, so the first
                // tick hides the text and the next one shows it.
                if (Audio263631.this.blinkOn) {
                    Audio263631.this.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    Audio263631.this.currentTimeView.setVisibility(View.INVISIBLE);
                }
                Audio263631.this.blinkOn = !Audio263631.this.blinkOn;
            }
        }
    });
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so runnables posted from task callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();
    private int lastDisplayRotation = -1;
    boolean showingTrackInfo;

    /**
     * Returns "audio_event": the literal is lowercased and then given the suffix.
     */
    private static String getEventKey() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * From API 23 (M) on, changing system settings needs a separate user grant checked with
     * Settings.System.canWrite; older versions grant it at install, so true is returned.
     */
    private boolean canWriteSettings() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Records the pending request, then explains and asks: OK opens the system write-settings
     * screen for this package with request code 50, which onActivityResult uses to retry; cancel,
     * any other button or dismissing the dialog drop the pending pair.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        permissionRequestCode = requestCode;
        permissionTrackIndex = trackIndex;
        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package uri opens this app's own entry on that settings
                                // screen rather than a list of apps.
                                intent.setData(Uri.parse("package:com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap"));
                                // 50 is the code onActivityResult checks for on return.
                                startActivityForResult(intent, 50);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                                break;
                            }
                            // showPermissionDialog sets only a positive and a negative button, so
                            // this branch only guards against other values of which.
                            default: {
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                    }
                });
    }

    /**
     * Builds the share text for a track. Example: title "Song", artist "A", no album, year
     * "1999" give "Song (A, 1999)"; an album "C" and a year alone give "Song (C, 1999)". A
     * remote track also gets its uri after a space. With no title the uri alone is used, and with
     * no track an empty name goes into the listening_to format.
     */
    private String buildListeningText(final AudioItem track) {
        String name = "";
        if (track != null) {
            name = track.title;
            if (name != null && name.length() > 0) {
                String artist = track.artist;
                String album = track.album;
                String year = track.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The credits list the present parts in the order artist, album, year, joined by
                // commas. Example: artist "A", album "B", year "1999" give "Song (A, B, 1999)";
                // only album "B" gives "Song (B)".
                if (hasArtist || hasAlbum || hasYear) {
                    String credits = name + " (";
                    if (hasArtist) {
                        credits += artist;
                        if (hasAlbum) {
                            credits += ", " + album;
                        }
                        if (hasYear) {
                            credits += ", " + year;
                        }
                    } else if (hasAlbum) {
                        credits += album;
                        if (hasYear) {
                            credits += ", " + year;
                        }
                    } else if (hasYear) {
                        credits += year;
                    }
                    name = credits + ")";
                }
                // Example: "Song (A)" with a sharable uri U becomes "Song (A) U"; a uri that is
                // not sharable is left out.
                if (track.hasSharableUrl()) {
                    if (name.length() > 0) {
                        name = name + " ";
                    }
                    name = name + track.uri;
                }
            } else {
                String url = track.uri;
                name = "";
                if (url != null && url.length() > 0) {
                    name = track.uri;
                }
            }
        }
        // listening_to is a format string taking the name as its single argument.
        return getString(R.string.listening_to, name);
    }

    /**
     * Storage-permission step for setting a sound. The pending pair is recorded first; then a
     * missing permission with a rationale due shows an explanation whose OK asks the system, a
     * missing permission without one asks at once, and a granted permission sets the sound now. In
     * both asking cases onRequestPermissionsResult finishes the job with the same request code.
     */
    private void setTrackAsSoundWithPermission(int requestCode, int trackIndex) {
        permissionRequestCode = requestCode;
        permissionTrackIndex = trackIndex;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Audio263631.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        permissionRequestCode = -1;
                                        permissionTrackIndex = -1;
                                        break;
                                    }
                                    default: {
                                        permissionRequestCode = -1;
                                        permissionTrackIndex = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Request codes 1, 2 and 3 map to sound types 1, 2 and 4.
            switch (requestCode) {
                case 1: {
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default: {
                    // Nothing to do.
                    break;
                }
            }
            // The pending pair is cleared after the direct call, so it only outlives this method
            // while a dialog or system prompt is open.
            permissionRequestCode = -1;
            permissionTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to read the saved JSON playlist, passing maxAgeMillis as
     * its age limit; PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
     * broadcasts for this. onCreate passes one day or 0, onRestart one day.
     */
    private void loadPlaylist(long maxAgeMillis) {
        final String filename = "Audio263631_playlist.json";

        // Start PlaylistManager service to load the playlist in the background.
        Intent loadIntent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.action.LOAD", null,
                this, Audio263631_PlaylistManager.class);
        loadIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILENAME", filename);
        loadIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * A null uri gives false, so such an item never reaches the metadata read; a non-null uri with
     * lastBadUri still null gives true, since equals(null) is false.
     */
    private boolean isDifferentFromLastBad(String uri) {
        return (uri != null && !uri.equals(lastBadUri));
    }

    /**
     * True only with a bound cache service, a non-empty uri and an existing file at the path the
     * service gives for that uri; CacheSyncTask calls it from its background thread.
     */
    private boolean cachedFileExists(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Drops the finished task and pending item, then on the UI thread closes progress dialog 3,
     * fills the trackInfo fields and opens dialog 2, whose onPrepareDialog writes them into the
     * views. onPrepareDialog also calls it directly with ShoutcastInfo.empty() for a live stream
     * whose uri matches lastBadUri.
     */
    void showTrackInfo(final AudioItem track, final ShoutcastInfo metadata) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // removeDialog discards dialog 3 entirely, so a later showDialog(3) builds a
                    // new progress dialog instead of reshowing this one.
                    removeDialog(3);

                    String newlineString = System.getProperty("line.separator");

                    // ShoutcastInfo.empty() is compared by reference; that shared instance stands
                    // for no metadata.
                    boolean gotMetadata = (metadata != null && metadata != ShoutcastInfo.empty());
                    if (gotMetadata) {
                        // With a song title the text is the track title, a blank line, then the
                        // song. Example: "Radio" and "Tune" give "Radio\n\nTune" where the line
                        // separator is \n.
                        if (metadata.getSongTitle().length() > 0) {
                            trackInfoTitle = track.title +
                                    newlineString + newlineString + metadata.getSongTitle();
                        } else {
                            trackInfoTitle = track.title;
                        }
                        StringBuilder summary = new StringBuilder();
                        // A non-zero status reads as online and zero as offline; the listener
                        // counts and bitrate follow on their own lines.
                        summary.append(metadata.status != 0 ?
                                getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline));
                        summary.append(newlineString)
                                .append(getString(R.string.metadata_current_listeners,
                                        metadata.currentListeners, metadata.uniqueListeners))
                                .append(newlineString)
                                .append(getString(R.string.metadata_peak_listeners,
                                        metadata.peakListeners))
                                .append(newlineString)
                                .append(getString(R.string.metadata_max_listeners,
                                        metadata.maxListeners))
                                .append(newlineString)
                                .append(getString(R.string.metadata_bitrate,
                                        metadata.bitrate));
                        trackInfoShoutcast = summary.toString();
                    } else {
                        trackInfoTitle = track.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are set empty here, so onPrepareDialog hides those
                    // sections; only title, stream summary and description can show.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = track.description;
                    // A new result opens at the top of the dialog.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    isDifferentFromLastBad(track.uri);
                }
            });
        }
    }

    /**
     * Posted through handler so it can be called from any thread; it closes progress dialog 3 and
     * shows a long toast.
     */
    void showTrackInfoError() {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                removeDialog(3);
                Toast.makeText(Audio263631.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A new track's info opens at the top; onPrepareDialog fills the rest of the views from the
     * fields when dialog 2 is shown.
     */
    void updateTrackInfoViews() {
        trackInfoScrollY = 0;
    }

    /**
     * SHUFFLE only tints the icon with themeColor and keeps the current drawable; every other mode
     * resets the shuffle drawable and uses iconColor. A missing button, as before the controls are
     * inflated, makes this do nothing.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (mode) {
                case SEQUENTIAL: {
                    shuffleButton.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(iconColor,
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE: {
                    shuffleButton.setColorFilter(themeColor,
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    shuffleButton.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(iconColor,
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Applies the mode to the screen's list, then the service's, then saves and reports it. For
     * SHUFFLE the screen's list shuffles first; the service's list copies that order when
     * copyOrderFrom returns true and shuffles by itself otherwise, including when the screen has
     * no list.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String feedbackMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                boolean differentPlaylists = (playlist != null ? !servicePlaylist.copyOrderFrom(playlist) : true);
                if (differentPlaylists) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // getShuffleMode reads PLAYLIST_MODE back from this same file, so the saved value wins
        // over the playlist's own field on every later read.
        android.content.SharedPreferences prefs =
                getSharedPreferences("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes to disk before returning, so an immediate getShuffleMode already
                // sees the new mode.
                editor.commit();
            }
        }
        if (feedbackMessage != null && feedbackMessage.length() > 0) {
            showToast(feedbackMessage);
        }
    }

    /**
     * OFF and unknown modes show the plain repeat icon in iconColor; ONE_TRACK shows the
     * repeat-one icon and ALL_TRACKS the plain one, both in themeColor. In ALL_TRACKS the later
     * SRC_IN filter is the one that stays on the icon.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF: {
                    repeatIndicator.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(iconColor,
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    repeatIndicator.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(themeColor,
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    repeatIndicator.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this,
                            R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(themeColor,
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    repeatIndicator.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(iconColor,
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * The service is told first, then the screen's list, so playback follows the choice even when
     * the two lists differ; then the indicator, the REPEAT_MODE preference and an optional toast
     * follow. Menu choices pass null and so show no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String feedbackMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        android.content.SharedPreferences prefs =
                getSharedPreferences("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (feedbackMessage != null && feedbackMessage.length() > 0) {
            showToast(feedbackMessage);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument;
     * cancelListener covers a dialog cancelled instead, for example with the back key.
     */
    private void showPermissionDialog(
            String message,
            android.content.DialogInterface.OnClickListener listener,
            android.content.DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener);
        final android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Toggles play and pause as a pair and looks each view up once. Example: a service playing
     * another screen's list passes isPlaying true, but isPlaybackActive is false, so play stays
     * visible here.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = (isPlaying && isPlaybackActive());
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
     * A null or empty message shows nothing; otherwise the shared toast gets the new text and is
     * shown again.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, an item at a valid index, not a live
     * stream, and for a ringtone a phone radio; the first failure gives a long toast. Passing all,
     * SetRingtoneService is started with the item, the playlist folder and the RingtoneManager
     * type, and SetRingtoneReceiver listens for its RINGTONE_SET and ERROR broadcasts.
     */
    private void setTrackAsSound(int trackIndex, int flags) {
        String storageState = Environment.getExternalStorageState();
        boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(storageState);
        if (externalStorageAvailable) {
            AudioItem audioData = null;
            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    audioData = playlist.getItem(trackIndex);
                }
                if (audioData != null) {
                    if (audioData.type.isLiveStream()) {
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream,
                                getSoundTypeName(flags)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && flags == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Start SetRingtoneService service to set the track as ringtone.
                        Intent ipcIntent = new Intent(this, SetRingtoneService.class);
                        ipcIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.AUDIO_ITEM", audioData);
                        ipcIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        ipcIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.RINGTONE_TYPE", flags);
                        startService(ipcIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getSoundTypeName throws for any type other than the three RingtoneManager ones, so
            // callers pass only those.
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(flags)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The view is looked up once and kept; a missing view makes the call do nothing.
     */
    private void setCurrentTimeText(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    private void setTotalTimeText(String timeString) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeString);
        }
    }

    /**
     * Moves the local current index, then, if the adapter has an item there and a service is set,
     * gives the service this list and starts its play action with the index. The same intent binds
     * the service when no binding exists yet.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // recyclerView is set in onCreate before any click can arrive; the adapter holds the list
        // given by refreshPlaylistView or onServiceConnected.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioData = (adapter != null ? adapter.getItem(trackIndex) : null);
        if (audioData != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoPlay(false);
            Intent ipcIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            ipcIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.TRACK_INDEX", trackIndex);
            startService(ipcIntent);
            // Clearing the cached title view makes updateSeekBar set the title again from the
            // service, since it only does so while trackTitleView is null.
            trackTitleView = null;

            // Bind to the audio playback service if needed.
            if (!serviceBound) {
                serviceStartRequested = true;
                bindService(ipcIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        String soundTypeName = "";
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return soundTypeName;
    }

    /**
     * statusText keeps the title even when the view is missing, so onSaveInstanceState can carry
     * it across recreation.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Reposts itself every 1000 ms only while the service reports playing, so a pause ends the
     * loop; updateSeekBar starts it. A position of -1 shows 0:00, and SeekBar clamps the -1
     * progress to its minimum.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Audio263631.this.audioService != null) {
                if (seekBar != null) {
                    int musicPosition = Audio263631.this.audioService.getCurrentPosition();
                    if (musicPosition != -1) {
                        seekBar.setProgress(musicPosition);
                        setCurrentTimeText(TimeFormatter.format(musicPosition));
                    } else {
                        seekBar.setProgress(musicPosition);
                        setCurrentTimeText("0:00");
                    }
                    if (Audio263631.this.audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Hands the manager a base playlist with this screen's id, saved modes and class name through
     * setCurrentPlaylist, then starts EXPAND with the four resource array ids, the file name and a
     * save flag. PlaylistManagerReceiver takes the PLAYLIST_EXPANDED result, and both it and an
     * ERROR with ERROR_EXPANDING hide the refresh progress started here.
     */
    private void expandPlaylist() {
        final int filesResId = R.array.Audio263631_track_files;
        final int titlesResId = R.array.Audio263631_track_titles;
        final int descriptionsResId = R.array.Audio263631_track_descriptions;
        final int typesResId = R.array.Audio263631_track_types;
        final String filename = "Audio263631_playlist.json";

        // Start PlaylistManager service to expand the playlist in the background.
        Intent expandIntent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio263631_PlaylistManager.class);

        // Hand the base playlist to the playlist manager.
        Playlist.Builder builder = new Playlist.Builder(this);
        // The same id as the list onCreate builds straight from resources.
        builder.id = "Audio263631/playlist_745312_647135_263631";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.activityClassName = getClass().getName();
        // The playlist itself goes through this static slot; the intent carries only resource ids,
        // the file name and flags.
        Audio263631_PlaylistManager.setCurrentPlaylist(builder.build());

        // Add track data and other parameters as intent extras.
        expandIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILES_RES_ID", filesResId);
        expandIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.TITLES_RES_ID", titlesResId);
        expandIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                descriptionsResId);
        expandIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", typesResId);
        expandIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILENAME", filename);
        expandIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        showRefreshAction();
    }

    /**
     * Creates the adapter on the first call and otherwise hands it the current list, then scrolls
     * to the row savePlaylistPosition stored, then honours a pending autoplay: track 0 plays if
     * the service is stopped, or paused on a different list; a playing service is left alone. The
     * flag is cleared either way.
     */
    void refreshPlaylistView() {
        // Update the view.
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                // The activity is passed as context and as both row listeners;
                // audio_list_row_audio263631 is the row layout.
                recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                        playlist, R.layout.audio_list_row_audio263631));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // getPreferences uses a file private to this activity class, not the AudioActivity
            // file that holds the modes; listIndex defaults to the top row.
            android.content.SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(listIndex);
                }
            }
            if (pendingAutoPlay && playlist != null && audioService != null) {
                boolean differentPlaylists = !playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && differentPlaylists)) {
                    playTrack(0);
                }
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * The saved REPEAT_MODE wins, with OFF when it is absent. valueOf never returns null, so the
     * fallbacks to the playlist, the service and OFF only run if no preferences object comes back;
     * a stored name not in RepeatMode throws.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        android.content.SharedPreferences prefs =
                getSharedPreferences("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(
                    prefs.getString(
                            "REPEAT_MODE",
                            Playlist.RepeatMode.OFF.name()));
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
     * Same rule as getRepeatMode: PLAYLIST_MODE wins, SEQUENTIAL when absent, and the fallbacks
     * only run without a preferences object; a stored name not in ShuffleMode throws.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        android.content.SharedPreferences prefs =
                getSharedPreferences("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(
                    prefs.getString(
                            "PLAYLIST_MODE",
                            Playlist.ShuffleMode.SEQUENTIAL.name()));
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
     * Stores the first fully visible row, or 0 when none is, such as a row taller than the list,
     * along with the playlist's player state name and current index. Nothing is saved before the
     * layout manager exists. onPause and the refresh entry call it, and refreshPlaylistView reads
     * listIndex back.
     */
    private void savePlaylistPosition() {
        // Save current selection
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                // No completely visible item.
                listIndex = 0;
            }
            android.content.SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                android.content.SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True when the service exists and its list matches the screen's; AudioServiceReceiver ignores
     * every broadcast while this is false, so another screen's playback does not move these
     * controls.
     */
    private boolean isPlaybackActive() {
        return (audioService != null &&
                playlist != null &&
                playlist.matches(audioService.getPlaylist()));
    }

    /**
     * A missing TelephonyManager counts as having telephony, so only a reported PHONE_TYPE_NONE
     * hides the ringtone entry and refuses ringtones.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    // Moves the service onto the given playlist, keeping its current track where possible.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When sameAs holds for the screen's current list, the index search is skipped and
                // only the state is copied; when the service list neither is sameAs that list nor
                // matches the new one, the method returns and the service keeps its own list.
                if (!servicePlaylist.sameAs(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service index is reused only while the new list has, at that index, the
                    // item the service is on. Otherwise that item is looked up in the new list,
                    // first as an item and then by uri. Example: the service is on uri X at index
                    // 3 of the old order, and X sits at index 5 after the reload, so the new
                    // playlist moves to 5.
                    int servicePlaylistIndex = servicePlaylist.getCurrentIndex();
                    if (servicePlaylistIndex == -1 ||
                            !AudioItem.areSame(newPlaylist.getItem(servicePlaylistIndex), audioService.getCurrentItem())) {
                        AudioItem activeItem = audioService.getCurrentItem();
                        if (activeItem != null) {
                            servicePlaylistIndex = newPlaylist.indexOf(activeItem);
                            if (servicePlaylistIndex == -1) {
                                servicePlaylistIndex = newPlaylist.indexOfUri(activeItem.uri);
                            }
                        } else {
                            servicePlaylistIndex = -1;
                        }
                    }
                    // An index still -1 fails isValidIndex, so the new list keeps the current
                    // index it was loaded with.
                    if (newPlaylist.isValidIndex(servicePlaylistIndex)) {
                        newPlaylist.setCurrentIndex(servicePlaylistIndex);
                    }
                }
                // The service's state goes into the new list's playerState, which
                // savePlaylistPosition later saves.
                newPlaylist.playerState = audioService.getState();
            }
            // Also reached when the service has no list, so such a service is given the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (isPlaybackActive()) {
                if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.STATE_CHANGED".equals(action)) {
                    final String stateName = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.STATE");
                    intent.getIntExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.PLAYER_TYPE", 0);
                    // valueOf throws for a missing or unknown state name, so the sender must put
                    // an AudioService.AudioState name in the STATE extra.
                    AudioService.AudioState audioState = AudioService.AudioState.valueOf(stateName);
                    switch (audioState) {
                        // Preparing resets the position to 0:00 and already shows pause, with the
                        // time text solid.
                        case Preparing: {
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            if (blinkHelper != null && currentTimeView != null) {
                                blinkHelper.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            break;
                        }
                        // Playing reloads the duration and position and restarts the one-second
                        // updater through updateSeekBar.
                        case Playing: {
                            updateSeekBar();
                            updatePlayPauseButtons(true);
                            if (blinkHelper != null && currentTimeView != null) {
                                blinkHelper.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        // Paused keeps the last position on screen and makes it blink.
                        case Paused: {
                            updatePlayPauseButtons(false);
                            if (blinkHelper != null) {
                                blinkHelper.start();
                            }
                            break;
                        }
                        // onStop sets seekBar to null, so it is looked up again before the reset.
                        case Stopped: {
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            updatePlayPauseButtons(false);
                            if (blinkHelper != null && currentTimeView != null) {
                                blinkHelper.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            // On stop the title is blanked, unless it already reads no_track.
                            if (statusText != null &&
                                    !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // The rows are redrawn after every state change so each one reflects the new
                    // player state.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        int newPosition = intent.getIntExtra(
                                "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(newPosition);
                        setCurrentTimeText(TimeFormatter.format(newPosition));
                    }
                } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlaying = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes no_track. Non-empty text arriving while the service is
                    // stopped is blanked unless the title already reads no_track, the same rule as
                    // the Stopped case.
                    if (nowPlaying == null || nowPlaying.length() == 0) {
                        nowPlaying = getString(R.string.no_track);
                    } else {
                        if (audioService != null && audioService.getState() == AudioService.AudioState.Stopped) {
                            if (statusText != null &&
                                    !statusText.equals(getString(R.string.no_track))) {
                                nowPlaying = "";
                            }
                        }
                    }
                    setTrackTitle(nowPlaying);
                } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.ERROR".equals(action)) {
                    // A null message leaves the title as it was.
                    String errorMessage = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.LOADED".equals(action)) {
                // This screen's cache file is in the service now, so its records are brought in
                // line with the disk and the player.
                startCacheSync();
            } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // Download and play: the track is played once its file is in the cache.
                if (playlist != null && intent.getBooleanExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUTOPLAY", false)) {
                    // A FROM_URI not found in this list, such as one from another screen, gives -1
                    // and nothing plays.
                    int index = playlist.indexOfUri(intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI"));
                    if (index != -1) {
                        playTrack(index);
                    }
                }
            }
            // Every cache change redraws the rows.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs a new CacheSyncTask, cancelling one that still runs.
     */
    private void startCacheSync() {
        if (cacheSyncTask != null) {
            // cancel(true) may interrupt the old run, and its loop also checks isCancelled before
            // each item, so an old sync stops between items.
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        // The task reads the activity's fields through this reference, so it is set before
        // execute.
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided against the old list, before playlist is replaced below: true when a
                // service exists and has no list or one matching the old list, so it should follow
                // the new one. Example: a service playing another screen's list gives false, and
                // that playback is left alone.
                boolean serviceUsesPlaylist = true;
                if (audioService == null ||
                        audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
                    serviceUsesPlaylist = false;
                }
                // The modes come from preferences and override the loaded list's own fields.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audio263631_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    // The cache was synced when it connected, before this list arrived.
                    startCacheSync();
                    updateShuffleAndRepeatIndicators();

                    // Save the playlist to local storage.
                    savePlaylist();

                    if (serviceUsesPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    // Update UI.
                    updateSeekBar();
                    // Blinks the time for a paused player once the list matches, as
                    // onServiceConnected does.
                    if (audioService != null && isPlaybackActive()) {
                        if (audioService.getState() == AudioService.AudioState.Paused) {
                            if (blinkHelper != null) {
                                blinkHelper.start();
                            }
                        }
                    }
                }
            } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so expand it again.
                expandPlaylist();
            } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean serviceUsesPlaylist = true;
                if (audioService == null ||
                        audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
                    serviceUsesPlaylist = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audio263631_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Only an expanded list is shuffled here; the loaded-list branch does not
                    // reshuffle.
                    if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                        playlist.shuffle();
                    }
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    // The cache was synced when it connected, before this list arrived.
                    startCacheSync();
                    updateShuffleAndRepeatIndicators();
                    if (serviceUsesPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // Runs whether or not a list came back, so the refresh progress stops either way.
                hideRefreshAction();
            } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String status = intent.getStringExtra(
                        "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws for a STATUS that is not a PlaylistStatus name; a null status
                    // is skipped above.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING: {
                            hideRefreshAction();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the playlist off the UI thread and brings each item's cache record in line: clears
     * downloaded when the file check fails, starts queued downloads when queue resume is on, stops
     * stale PLAYING or STREAMING records and marks the service's current item. The result says
     * whether anything changed, and onPostExecute redraws only then.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio263631 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Assigned on every path below, so a Boolean is always returned.
            boolean changed;
            if (activity.playlist != null && activity.cacheService != null) {
                // Bring the cache state of the playlist items up to date.
                boolean autoClearCache = CacheSettings.isCacheCheckEnabled();
                boolean autoDownload = CacheSettings.isQueueResumeEnabled();
                if (activity.audioService != null) {
                    // Only when the service plays this list is its current item compared;
                    // otherwise AudioItem.empty() is compared against each item.
                    boolean knowActiveItem = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem activeItem = (knowActiveItem ? activity.audioService.getCurrentItem() : AudioItem.empty());
                    int itemCount = activity.playlist.size();
                    changed = false;
                    // The loop checks isCancelled before each item, so a cancelled sync ends
                    // between items.
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String id = item.uri;
                            boolean isActiveItem = item.isSameTrack(activeItem);
                            if (activity.cacheService.contains(id)) {
                                CacheItem cacheItem = activity.cacheService.getItem(id);
                                // The downloaded flag is cleared when the cache check is off
                                // (isCacheCheckEnabled false) or when the file is no longer on disk.
                                if (cacheItem.downloaded && !(autoClearCache && activity.cachedFileExists(id))) {
                                    activity.cacheService.setDownloaded(id, false);
                                    changed = true;
                                }
                                CacheItem.Status status = cacheItem.status;
                                // Example: with queue resume on, a QUEUED downloadable non-live
                                // item gets startDownload(uri, false, false); a QUEUED live stream
                                // stays queued.
                                if (autoDownload && status == CacheItem.Status.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.cacheService.startDownload(item.uri,
                                                false,
                                                false);
                                    }
                                } else if ((status == CacheItem.Status.PLAYING ||
                                        status == CacheItem.Status.STREAMING) &&
                                        (!knowActiveItem || !isActiveItem)) {
                                    activity.cacheService.setStatus(id, CacheItem.Status.STOPPED);
                                    changed = true;
                                }
                            }
                            // Only the active item's status is set from the service, even when it
                            // has no cache record yet; a stopped service leaves it unchanged.
                            if (knowActiveItem) {
                                if (isActiveItem) {
                                    if (activity.audioService.isPlaying()) {
                                        if (activity.audioService.isStreaming()) {
                                            activity.cacheService.setStatus(id, CacheItem.Status.STREAMING);
                                            changed = true;
                                        } else {
                                            activity.cacheService.setStatus(id, CacheItem.Status.PLAYING);
                                            changed = true;
                                        }
                                    } else if (activity.audioService.isPaused()) {
                                        activity.cacheService.setStatus(id, CacheItem.Status.PAUSED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // With no service bound, only the downloaded flags are checked and statuses
                    // are left as they are.
                    int itemCount = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String id = item.uri;
                            if (activity.cacheService.contains(id)
                                    && activity.cacheService.getItem(id).downloaded
                                    && !(autoClearCache && activity.cachedFileExists(id))) {
                                activity.cacheService.setDownloaded(id, false);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                changed = false;
            }
            // Boxed because the raw AsyncTask passes results to onPostExecute as Object.
            return Boolean.valueOf(changed);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The rows are redrawn only for a run that changed something and was not cancelled.
            boolean changed = ((Boolean) result).booleanValue();
            if (!isCancelled() && changed) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(int trackIndex) {
        // A negative index is ignored.
        if (trackIndex >= 0) {
            playTrack(trackIndex);
            getEventKey();
            getActivityTitleForAnalytics();
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int trackIndex) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);

                // Add menu entries.
                menu.add(6, trackIndex, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching setTrackAsSound's refusal on a
            // device without it.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, trackIndex, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, trackIndex, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, trackIndex, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareTrackEnabled) {
                menu.add(4, trackIndex, 0,
                        R.string.audio_context_menu_share);
            }
            if (audioItem != null) {
                // The offline cache and player entries (groups 11 to 19), as they apply to this row.
                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                    // A cached file wins: it offers delete; a running download offers cancel; a
                    // QUEUED item offers nothing; anything else offers download and play, and
                    // download.
                    CacheItem.Status status = (cacheService != null ? cacheService.getStatus(audioItem.uri) : null);
                    if (cacheService != null && cacheService.isCached(audioItem.uri)) {
                        menu.add(19, trackIndex, 0, R.string.audio_context_menu_delete);
                    } else if (status == CacheItem.Status.DOWNLOADING) {
                        menu.add(13, trackIndex, 0, R.string.audio_context_menu_cancel_download);
                    } else if (status != CacheItem.Status.QUEUED) {
                        menu.add(11, trackIndex, 0, R.string.audio_context_menu_download_and_play);
                        menu.add(12, trackIndex, 0, R.string.audio_context_menu_download);
                    }
                }
                // current needs isPlaybackActive, which requires a non-null audioService, so the
                // branches that test current can call the service.
                boolean current = isPlaybackActive() && playlist.isCurrentIndex(trackIndex);
                if (current && audioService.isPlaying()) {
                    menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
                } else if (current && audioService.isPaused()) {
                    menu.add(15, trackIndex, 0, R.string.audio_context_menu_resume);
                } else {
                    menu.add(14, trackIndex, 0, R.string.audio_context_menu_play);
                }
                if (current && !audioService.isStopped()) {
                    menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
                }
                // Rewind appears for the current row, or for a row with a cache record while a
                // service is set, since case 18 also resets the record's progress.
                if (current || (audioService != null && cacheService != null && cacheService.contains(audioItem.uri))) {
                    menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && permissionTrackIndex != -1) {
                    setTrackAsSoundWithPermission(permissionRequestCode, permissionTrackIndex);
                }
            } else {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio263631_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Play does nothing until the playback service has connected and a list exists.
                if (audioService != null && playlist != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent ipcIntent =
                            new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    ipcIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    ipcIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.PLAYER_TYPE", 0);
                    startService(ipcIntent);
                    getEventKey();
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
                if (isPlaybackActive()) {
                    startService(new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    android.support.v7.widget.RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaybackActive()) {
                    startService(new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    android.support.v7.widget.RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // An unknown mode falls to default and changes nothing.
                switch (repeatMode) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled;

        // The item id is the track index set in onCreateContextMenu; -1 goes straight to the
        // superclass.
        final int index = item.getItemId();
        if (index != -1) {
            int group = item.getGroupId();
            switch (group) {
                case 1: {
                    // Write-settings comes first; only with it granted does the storage step run,
                    // where request code 1 maps to a ringtone.
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            setTrackAsSoundWithPermission(1, index);
                        } else {
                            requestWriteSettingsPermission(1, index);
                        }
                    }
                    break;
                }
                case 2: {
                    if (notificationSoundEnabled) {
                        if (canWriteSettings()) {
                            setTrackAsSoundWithPermission(2, index);
                        } else {
                            requestWriteSettingsPermission(2, index);
                        }
                    }
                    break;
                }
                case 3: {
                    if (alarmSoundEnabled) {
                        if (canWriteSettings()) {
                            setTrackAsSoundWithPermission(3, index);
                        } else {
                            requestWriteSettingsPermission(3, index);
                        }
                    }
                    break;
                }
                case 4: {
                    if (shareTrackEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String text = buildListeningText(audioItem);
                                // An empty share text falls back to the default from AppLabel.
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, AppLabel.getTitle(this, labelRes));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: {
                    // Track info.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.type.isLiveStream();
                            // Stored before showDialog(3) because onPrepareDialog reads
                            // pendingTrackInfoItem to choose and start the fetch.
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }
                case 11: {
                    // Download and play.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // A bound cache service gets startDownload with true as its last
                            // argument, where download-only passes false; without one, an intent
                            // starts AudioCacheService with AUTOPLAY true, and
                            // AudioCacheServiceReceiver plays the track on the DOWNLOADED or
                            // ALREADY_IN_CACHE broadcast.
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.uri, false, true);
                            } else {
                                Intent ipcIntent = new Intent(
                                        "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                ipcIntent.putExtra(
                                        "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI",
                                        audioItem.uri);
                                ipcIntent.putExtra(
                                        "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUTOPLAY",
                                        true);
                                startService(ipcIntent);
                            }
                            getEventKey();
                            getActivityTitleForAnalytics();
                        }
                    }
                    break;
                }
                case 12: {
                    // Download only.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.uri, false, false);
                                // break leaves the switch and skips the intent path, and handled
                                // is still set to true after it.
                                break;
                            }
                            Intent ipcIntent = new Intent(
                                    "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            ipcIntent.putExtra(
                                    "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI",
                                    audioItem.uri);
                            ipcIntent.putExtra(
                                    "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUTOPLAY",
                                    false);
                            startService(ipcIntent);
                        }
                    }
                    break;
                }
                case 13: {
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                }
                case 14: {
                    // Resume reuses playTrack for the same index, like play.
                    playTrack(index);
                    getEventKey();
                    getActivityTitleForAnalytics();
                    break;
                }
                case 15: {
                    playTrack(index);
                    getEventKey();
                    getActivityTitleForAnalytics();
                    break;
                }
                case 16: {
                    // Pause the current track.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                case 17: {
                    // Stop the current track.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                case 18: {
                    // Rewind the track to its start.
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // For the current track the player seeks to 0 and the cache progress
                        // resets; for any other row only the cache progress resets. With neither a
                        // match nor a cache service nothing changes and no redraw happens.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.startPosition = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    // Delete the cached file.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.uri);
                                break;
                            }
                            Intent ipcIntent = new Intent(
                                    "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            ipcIntent.putExtra(
                                    "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI",
                                    audioItem.uri);
                            startService(ipcIntent);
                        }
                    }
                    break;
                }
                default: {
                    // Returning here skips handled = true, so the superclass answer is returned
                    // unchanged.
                    return super.onContextItemSelected(item);
                }
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Audio263631_activity_title);

        // Inflate controls.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root with the id its own layout gives it.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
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
        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        // Initialize recycler view.
        recyclerView = (android.support.v7.widget.RecyclerView) findViewById(R.id.recycler);
        // Tells RecyclerView that row changes do not change its own size, so it can skip relayout
        // of the list itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new android.support.v7.widget.LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (labelRes == -1) {
            labelRes = AppLabel.resolve(this);
        }

        boolean trackInfoPending;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadUri = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // An info fetch or dialog open when the old screen went away counts as pending.
            trackInfoPending = (pendingTrackInfoItem != null || showingTrackInfo);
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
        } else {
            trackInfoPending = false;
        }
        // Autoplay starts off on every creation.
        pendingAutoPlay = false;

        // isLoading keeps a recreated screen from starting a second load while the manager is
        // still at work.
        if (!Audio263631_PlaylistManager.isLoading(this)) {
            playlistExpandable =
                    Playlist.isExpandable(
                            this,
                            R.array.Audio263631_track_types,
                            R.array.Audio263631_track_files);
            if (playlistExpandable) {
                // Only expandable lists get the refresh entry in the menu.
                needRefreshAction = true;
                long maxAgeMillis = 0;
                // When a track-info dialog is to be restored, 0 is passed instead of the one-day
                // limit.
                if (!showingTrackInfo && !trackInfoPending) {
                    maxAgeMillis = DateUtils.DAY_IN_MILLIS;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                Playlist.Builder builder = new Playlist.Builder(this);
                builder.id = "Audio263631/playlist_745312_647135_263631";
                builder = builder.fromResources(
                        this,
                        R.array.Audio263631_track_files,
                        R.array.Audio263631_track_titles,
                        R.array.Audio263631_track_descriptions,
                        R.array.Audio263631_track_types);
                builder.loadMode = Playlist.LoadMode.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.activityClassName = getClass().getName();
                // A resource list is ready at once, so the rows fill now; an expandable one fills
                // on PLAYLIST_LOADED or PLAYLIST_EXPANDED.
                playlist = builder.build();
                refreshPlaylistView();
            }
        } else {
            // Only a fresh start recomputes expandability; a recreated screen keeps the values it
            // restored.
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Audio263631_track_types,
                                R.array.Audio263631_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion shows the refresh progress, deferred through
            // startProgressWhenReady until the menu exists.
            if (Audio263631_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // The hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, adLayout);

        android.view.Display display = ((android.view.WindowManager)
                getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastDisplayRotation = display.getRotation();
        }

        // -1 makes applyThemeColor read the colours from the toolbar theme; onToolbarSwatchReady
        // later passes a contrast colour.
        applyThemeColor(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2: {
                // Track info dialog.
                final LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
                // dialog's child views.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                android.support.v7.app.AlertDialog.Builder builder =
                        new android.support.v7.app.AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(
                            DialogInterface dialog,
                            int which) {
                        // OK and cancel both clear showingTrackInfo, so a closed dialog is not
                        // restored after recreation.
                        showingTrackInfo = false;
                    }
                });
                builder.setOnCancelListener(
                        new android.content.DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(
                                    DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = builder.create();
                break;
            }
            case 3: {
                // Progress dialog while the track info is read.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                // Only a running fetch is cancelled, and the dialog is removed so
                                // the next showDialog(3) builds a new one and fetches again.
                                if (trackInfoTask != null) {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                    pendingTrackInfoItem = null;
                                    removeDialog(3);
                                }
                            }
                        });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    @Override
    protected boolean isParentReachable() {
        // navigationHelper is set in the static initializer before any instance exists.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final android.view.MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            // Enable menu item.
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            // Kept for showRefreshAction and hideRefreshAction to expand and collapse.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The visible row is saved first so refreshPlaylistView scrolls back to it when
                // the expanded list arrives.
                savePlaylistPosition();
                expandPlaylist();
                getEventKey();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.share: {
                // The share text prefers the service's now-playing text plus a remote item's uri,
                // then the current playlist item, then AppLabel's default.
                String text = "";
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    // Example: now-playing "Song" and a current item with sharable uri U give the
                    // listening_to text for "Song", a space, then U.
                    if (nowPlaying != null && nowPlaying.length() > 0 &&
                            !nowPlaying.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasSharableUrl()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem playlistItem = playlist.getCurrentItem();
                    text = buildListeningText(playlistItem);
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppLabel.getTitle(this, labelRes));
                }
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }
            default: {
                break;
            }
        }
        if (handled) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        savePlaylistPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: {
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty title shows the track_has_no_title string instead.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // Each section below follows one rule: non-empty text shows heading, divider
                    // and text; empty text hides all three.
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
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
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the new text is laid out;
                                // scrolling at once would be limited by the old content height.
                                Runnable task = new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                };
                                scrollView.post(task);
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
                break;
            }
            case 3: {
                AudioItem audioItem = pendingTrackInfoItem;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        // Live stream, read its metadata.
                        if (isDifferentFromLastBad(audioItem.uri)) {
                            pendingTrackInfoItem = audioItem;
                            MetadataTask.Callback shoutcastTaskCallbacks =
                                    new Audio263631$16(this, audioItem);
                            trackInfoTask = new MetadataTask(shoutcastTaskCallbacks);
                            // The task receives the uri as its single parameter.
                            trackInfoTask.execute(new String[]{audioItem.uri});
                        } else {
                            showTrackInfo(audioItem, ShoutcastInfo.empty());
                        }
                    } else {
                        pendingTrackInfoItem = audioItem;

                        // Get track info.
                        TrackInfoTask.Callback taskCallbacks = new Audio263631$17(this, audioItem);
                        if (audioItem.isAsset()) {
                            // Inside assets.
                            AssetInfoTask trackTask = new AssetInfoTask(taskCallbacks);
                            trackInfoTask = trackTask;
                            try {
                                // The asset path is folder/uri when the playlist has a non-empty
                                // folder, else the uri alone. Example: folder "music" and uri
                                // "a.mp3" open "music/a.mp3".
                                String folder = playlist.folder;
                                String path = audioItem.uri;
                                if (folder != null) {
                                    if (!"".equals(folder)) {
                                        path = folder + "/" + path;
                                    }
                                }
                                trackTask.execute(new AssetFileDescriptor[]{
                                        getAssets().openFd(path)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Audio263631$18(this, audioItem));
                                }
                            }
                        } else {
                            // Not an asset.
                            StreamInfoTask trackTask = new StreamInfoTask(taskCallbacks);
                            trackInfoTask = trackTask;
                            trackTask.execute(new String[]{audioItem.uri});
                        }
                    }
                } else {
                    // With no item there is nothing to fetch, so the progress dialog is removed
                    // right after it shows.
                    if (handler != null) {
                        handler.post(
                                new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(3);
                                    }
                                });
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        // Set shuffle mode check.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            android.view.SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int itemId = -1;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    itemId = R.id.shuffle_mode_off;
                } else {
                    itemId = R.id.shuffle_mode_on;
                }
                MenuItem shuffleModeItem = subMenu.findItem(itemId);
                if (shuffleModeItem != null) {
                    shuffleModeItem.setChecked(true);
                }
            }
        }

        // Set repeat mode check.
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            android.view.SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int itemId = -1;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF: {
                        itemId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        itemId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        itemId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        itemId = R.id.repeat_mode_off;
                        break;
                    }
                }
                MenuItem repeatModeItem = subMenu.findItem(itemId);
                if (repeatModeItem != null) {
                    repeatModeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The track index comes from the pending pair, since the permission result
                    // carries none.
                    setTrackAsSound(permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(permissionTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(
                        requestCode, permissions, grantResults);
                break;
            }
        }
        // Cleared after every result, granted or not, and for every code.
        permissionRequestCode = -1;
        permissionTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdBannerLoader.refresh();
            PlaylistStatus playlistStatus = Audio263631_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadUri);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View dialogContentView = trackInfoView.findViewById(R.id.scrollview);
                if (dialogContentView != null) {
                    // Read from the view now because the dialog is rebuilt after recreation;
                    // onPrepareDialog scrolls back to it.
                    trackInfoScrollY = dialogContentView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio playback service.
        if (!serviceBound) {
            if (!serviceStartRequested) {
                serviceStartRequested = true;
                // BIND_AUTO_CREATE creates the service if it is not running; the START action and
                // PLAYER_TYPE 0 travel on the bind intent.
                Intent ipcIntent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.audio.action.START",
                        null, this, AudioService.class);
                ipcIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.PLAYER_TYPE", 0);
                bindService(ipcIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // Bind to the cache service; on connection it loads this screen's cache file.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Register AudioCacheService receiver.
        if (audioCacheServiceReceiver == null) {
            IntentFilter audioCacheIntentFilter = new IntentFilter();
            audioCacheIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.LOADED");
            audioCacheIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.STATUS_CHANGE");
            audioCacheIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.DOWNLOADING");
            audioCacheIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.DOWNLOADED");
            audioCacheIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
            audioCacheIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.DELETED");
            audioCacheIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.ERROR");
            // An intent carrying CATEGORY_DEFAULT matches only filters that list it, so each
            // filter here adds it.
            audioCacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            registerReceiver(audioCacheServiceReceiver, audioCacheIntentFilter);
        }

        // Register AudioService broadcast receiver.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceIntentFilter = new IntentFilter(
                    "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.STATE_CHANGED");
            audioServiceIntentFilter.addAction(
                    "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.POSITION_CHANGED");
            audioServiceIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.TRACK_CHANGED");
            audioServiceIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.ERROR");
            audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceIntentFilter);
            }
        }

        // Register SetRingtoneService receiver.
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneServiceIntentFilter = new IntentFilter(
                    "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.RINGTONE_SET");
            setRingtoneServiceIntentFilter.addAction(
                    "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.ERROR");
            setRingtoneServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneServiceIntentFilter);
            }
        }

        // Register PlaylistManager receiver.
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerIntentFilter = new IntentFilter(
                    "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerIntentFilter.addAction(
                    "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerIntentFilter.addAction(
                    "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerIntentFilter.addAction(
                    "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerIntentFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.broadcast.ERROR");
            playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
            }
        }

        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audio263631_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbind from the playback service.
        if (serviceBound || serviceStartRequested) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceStartRequested = false;
        }

        // Unbind from the cache service.
        unbindService(cacheConnection);
        cacheServiceBound = false;
        cacheService = null;

        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Both views are looked up again on next use; updateSeekBar looks the bar up on every
        // call.
        trackTitleView = null;
        seekBar = null;
        // onServiceConnected starts the blinking again for a paused player.
        if (blinkHelper != null && currentTimeView != null) {
            blinkHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }

        hideRefreshAction();
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onToolbarSwatchReady(
            @android.support.annotation.ColorInt int swatchColor,
            @android.support.annotation.ColorInt int contrastColor) {
        if (swatchColor != -1) {
            controlsBackgroundColor = swatchColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyThemeColor(contrastColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Expands the refresh entry's action view, or records the request until onCreateOptionsMenu
     * finds the entry.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Always clears the recorded request, so a later menu build does not start the progress.
     */
    void hideRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * The bar is enabled only while the service plays this screen's list: it sets the max to the
     * duration, shows position and total as text (0:00 for -1), restarts the one-second updater if
     * playing and wires user seeks. Otherwise the bar is disabled and left as it is.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaybackActive()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int musicPosition = audioService.getCurrentPosition();
                    if (musicPosition != -1) {
                        seekBar.setProgress(musicPosition);
                        setCurrentTimeText(TimeFormatter.format(musicPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTimeText(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener replaces the previous one on every call.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(
                            SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user seek; setProgress calls from the updater and the
                        // receivers arrive with fromUser false and are ignored.
                        if (fromUser) {
                            if (Audio263631.this.audioService != null) {
                                if (isPlaybackActive()) {
                                    Audio263631.this.audioService.seekTo(progress);
                                }
                                setCurrentTimeText(TimeFormatter.format(progress));
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Gives the manager the current list through its static slot, then starts SAVE for the same
     * JSON file loadPlaylist reads.
     */
    private void savePlaylist() {
        // Hand the playlist to the PlaylistManager service to save it to local storage.
        Intent saveIntent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.action.SAVE",
                null, this, Audio263631_PlaylistManager.class);
        saveIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILENAME",
                "Audio263631_playlist.json");
        Audio263631_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    private void updateShuffleAndRepeatIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * themeColor becomes the given colour, or the toolbar theme's primary text colour for -1;
     * iconColor becomes the theme's secondary text colour derived from it, or themeColor without a
     * theme. Opaque white, 0xFFFFFFFF, is -1 as an int, so passing it selects the theme lookup.
     */
    private void applyThemeColor(@android.support.annotation.ColorInt int themeColor) {
        if (themeColor == -1) {
            // Obtain theme icon color.
            int toolbarTheme = ThemeUtils.resolveAttributeResId(this, R.attr.toolbar_theme);
            // A resolved id of 0 means no toolbar theme, and themeColor keeps its current value.
            if (toolbarTheme != 0) {
                this.themeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
            }
        } else {
            this.themeColor = themeColor;
        }

        this.iconColor = this.themeColor;

        // Obtain theme color.
        int toolbarTheme = ThemeUtils.resolveAttributeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.iconColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.createThemedContext(this, toolbarTheme), this.themeColor);
        }

        ImageView button = (ImageView) findViewById(R.id.play);
        if (button != null) {
            button.setColorFilter(this.themeColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.pause);
        if (button != null) {
            button.setColorFilter(this.themeColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.themeColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.themeColor);
        }
        button = (ImageView) findViewById(R.id.prev);
        if (button != null) {
            button.setColorFilter(this.themeColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.next);
        if (button != null) {
            button.setColorFilter(this.themeColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setColorFilter(this.iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setColorFilter(this.iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(this.themeColor);
        }
    }

    static {
        // Created once when the class loads and shared by every instance.
        navigationHelper = new NavigationHelper();
    }
}
