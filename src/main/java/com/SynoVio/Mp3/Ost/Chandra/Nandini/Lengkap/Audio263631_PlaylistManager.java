/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast carrying the filename or playlist id. LOAD reads a local
 * playlist file through Playlist.PlaylistLoader only if it is younger than a maximum age. EXPAND
 * rebuilds the loaded playlist with tracks from string-array resources through
 * Playlist.PlaylistExpander, and can then save it. SAVE writes the current playlist, so EXPAND and
 * SAVE depend on an earlier LOAD or setCurrentPlaylist. Progress is persisted as a PlaylistStatus
 * so other components can query it, and CANCEL is handled on the main thread.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio263631_PlaylistManager extends IntentService {

	/**
	 * Name of the shared-preferences file holding only the STATUS key, read by readStatus and
	 * written by setStatus.
	 */
	static final String PREFERENCES_FILENAME = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager";
	private static final String PREFERENCE_STATUS			= "STATUS";
	
	static final String ACTION_LOAD 						=
		"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND						=
		"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE							=
		"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL						=
		"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.action.CANCEL";
	
	public static final String EXTRA_FILENAME = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILENAME";
	static final String EXTRA_STATUS = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_MAX_AGE_MILLISECS =
		"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String BROADCAST_PLAYLIST_LOADED =
		"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
		"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED =
		"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
		"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_ERROR =
		"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263631.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Static, so the playlist outlives each service instance and is visible to other classes
	 * through the accessors below; EXPAND and SAVE read it, and a successful LOAD or EXPAND
	 * replaces it.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because onHandleIntent writes these on the worker thread while onStartCommand and
	 * onDestroy read them on the main thread; status mirrors the persisted preference and is the
	 * value broadcastError sends.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;
	private volatile boolean cancelled = false;

	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

	public Audio263631_PlaylistManager() {
		super("Audio263631_PlaylistManager");
	}

	// Returns the current persisted playlist status (or PlaylistStatus.UNKNOWN)
	static PlaylistStatus readStatus(ContextWrapper app) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = app.getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(PREFERENCE_STATUS)) { // If prefs includes status, return it...
			// A stored name that matches no PlaylistStatus constant makes valueOf throw
			// IllegalArgumentException.
			result = PlaylistStatus.valueOf(prefs.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	/**
	 * EXPANDING counts both here and in isSaving, so a caller sees an expand as busy under either
	 * check.
	 */
	static boolean isLoading(ContextWrapper app) {
		PlaylistStatus status = readStatus(app);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	static boolean isExpanding(ContextWrapper app) {
		return (readStatus(app) == PlaylistStatus.EXPANDING);
	}
	static boolean isSaving(ContextWrapper app) {
		PlaylistStatus status = readStatus(app);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Updates the in-memory field first so a following broadcast carries the new value, then
	 * persists it with commit(), which blocks until written, so readStatus sees it once this
	 * returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFERENCE_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends BROADCAST_PLAYLIST_ERROR with the current status, so callers set the failure status
	 * before calling; a null filename or id is left out of the extras.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent=new Intent();
		intent.setAction(BROADCAST_PLAYLIST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, so cancellation reaches a load or expand still running in
		// onHandleIntent; the CANCEL intent is still queued by super and ignored there.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) { // Cancel loading or expanding...
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf(); // ...and then stop when current loading/expanding completes
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Avoid cancelling the loader while saving, but cancel any loading or expanding:
		if (status != PlaylistStatus.SAVING) {
			// Only a loader that is still reading or writing is marked cancelled; the expander is
			// cancelled whatever the status.
			if ((loader != null) && (loader.isReading() || loader.isWriting())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename, playlistId;
		Playlist playlist = null;

		if (intent != null) {
			final String action = intent.getAction();

			// LOAD with a non-empty filename checks cancellation first, then success; a null
			// playlist otherwise reports NOT_LOADED with the status loadPlaylist left, such as
			// STALE, NOT_FOUND or ERROR_LOADING.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Example: with no extra, 1000 * 60 * 60 * 24 = 86,400,000 ms; a value of 0 or
				// less turns the age check off in loadPlaylist.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L); // Default: 1 day
				if ((filename != null) && (!"".equals(filename))) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// On success the status stays FRESH as set by loadPlaylist, and the
							// loaded playlist replaces currentPlaylist before the broadcast is
							// sent.
							currentPlaylist = playlist;
				
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				// The status is set before the current playlist is checked, so a missing playlist
				// ends as ERROR_EXPANDING with neither filename nor id in the error.
				setStatus(PlaylistStatus.EXPANDING);
				// There must be a loaded currentPlaylist to expand:
				Playlist unexpanded = currentPlaylist;
				if (unexpanded != null) {
					playlistId = unexpanded.id;
					int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the SAVE_AFTER_EXPANDING extra and a filename other than the
					// empty string; the filename is checked again in savePlaylist.
					boolean saveAfterExpanding = (!"".equals(filename))
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A CANCEL that arrived before this point returns here without building
					// anything.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpanded.id);
						return;
					} else {
						playlist = null;
						if (unexpanded != null) {
							Resources res = getResources();
							if (res != null) {
								// Stored in the field so onStartCommand and onDestroy can cancel
								// it while addTracks runs; it takes the id, title, description,
								// author, category and image uri of the loaded playlist.
								expander = new Playlist.PlaylistExpander(unexpanded.id, unexpanded.title);
								if (expander != null) {
									String[] filenames = res.getStringArray(filesId);
									String[] titles = res.getStringArray(titlesId);
									String[] descriptions = res.getStringArray(descriptionsId);
									String[] trackTypeIds = res.getStringArray(trackTypesId);
									expander.description = unexpanded.description;
									expander.author = unexpanded.author;
									expander.category = unexpanded.category;
									expander.imageUri = unexpanded.imageUri;
									playlist = expander.addTracks(filenames, titles, descriptions, trackTypeIds).build();
								}
							}
						}
					}
					// Cancellation during addTracks is checked before the result, so a built
					// playlist is discarded if the expander was cancelled.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
				
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							sendBroadcast(broadcastIntent);
						}
						// The expanded broadcast goes out before saving, so listeners get
						// PLAYLIST_EXPANDED and then PLAYLIST_SAVED or an error, while the status
						// moves on from EXPANDED to SAVING and its outcome.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// Writes whatever currentPlaylist holds; with none loaded, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// No action: Cancellation will be handled in onStartCommand(...)
			}
		}
	}
	/**
	 * Writes the playlist through a new loader and broadcasts PLAYLIST_SAVED; a null playlist, a
	 * null or empty filename, or an IOException falls through to ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			// SAVING keeps onDestroy from cancelling this loader while it writes.
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcastIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	// Loads from local file
	private Playlist loadPlaylist(final String filename, long maxAgeMillisecs) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Check whether playlist file has been modified recently...
				long nowMillisecs = System.currentTimeMillis();
				loader.open(this, filename); // Sets PlaylistLoader.timestamp
				// If open leaves the loader cancelled or failed, nothing is read and the status
				// stays LOADING.
				if (!loader.isCancelled() && !loader.isFailed()) {
					// Example: with a one-day limit, a file stamped two days ago gives 172,800,000
					// > 86,400,000 and is STALE; a timestamp ahead of the clock gives a negative
					// age and is also STALE.
					long ageMillisecs = (nowMillisecs - loader.timestamp); // File age in millisecs
					if ((maxAgeMillisecs > 0L) && ((ageMillisecs < 0L) || (ageMillisecs > maxAgeMillisecs))) { // File is older than max age...
						setStatus(PlaylistStatus.STALE);
					} else { // File has been recently modified, load it:
						result = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) { // File not found
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) { // File IO error
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
}
