/*
 * An IntentService that loads, expands and saves one playlist held in a static field. It handles
 * queued intents one at a time on a worker thread, choosing a branch in onHandleIntent by the
 * intent's action: EXPAND builds a new playlist from the current one plus four string-array
 * resources, LOAD reads a file through a Playlist.PlaylistLoader and rejects it when it is too
 * old, and SAVE writes the current playlist. Each step records a PlaylistStatus both in a volatile
 * field and in private shared preferences, so other components can read progress through the
 * static helpers. Results go out as broadcasts that carry the filename, the playlist id or the
 * status name. CANCEL is acted on in onStartCommand, on the calling thread, and flags the loader
 * and expander that are in flight.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio265167_PlaylistManager extends IntentService {

	/**
	 * status of the playlist manager
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * the currently loaded or imported/parsed playlist
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * object to load or save playlists
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	/**
	 * object to expand playlists
	 */
	private volatile Playlist.PlaylistExpander expander = null;
	/**
	 * flag indicating a cancelled task
	 */
	private volatile boolean cancelled = false;

	/**
	 * These are the keys clients must use. Action strings select the branch in onHandleIntent,
	 * EXTRA_* name the intent extras read there, and BROADCAST_* are the actions of the result
	 * intents, each sent with CATEGORY_DEFAULT.
	 */
	public static final String EXTRA_PREFIX = 
			"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.", 
			BROADCAST_PREFIX = 
				  "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager.broadcast.", 
			SHARED_PREFS_NAME = 
					  "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager", 
			PREF_STATUS = "STATUS", 
			EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME", 
			EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID", 
			EXTRA_STATUS = EXTRA_PREFIX + "STATUS", 
			EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", 
			EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID", 
			EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID", 
			EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 
			EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 
			EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS", 
			ACTION_EXPAND = 
							  "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager.action.EXPAND", 
			ACTION_LOAD = 
							  "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager.action.LOAD", 
			ACTION_SAVE = 
							  "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager.action.SAVE", 
			ACTION_CANCEL = 
			"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio265167.PlaylistManager.action.CANCEL", 
			BROADCAST_PLAYLIST_LOADED =  
				BROADCAST_PREFIX + "PLAYLIST_LOADED", 
			BROADCAST_PLAYLIST_NOT_LOADED = 
				BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED", 
			BROADCAST_PLAYLIST_EXPANDED = 
				BROADCAST_PREFIX + "PLAYLIST_EXPANDED", 
			BROADCAST_PLAYLIST_SAVED = 
				BROADCAST_PREFIX + "PLAYLIST_SAVED", 
			BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	
		/**
		 * The name passed to the superclass names the worker thread that IntentService creates.
		 */
		public Audio265167_PlaylistManager() {
		
			super("Audio265167_PlaylistManager");
		}

		/**
		 * The field is static, so the playlist outlives any one service instance and is shared
		 * within the process; EXPAND and SAVE read it, and successful LOAD and EXPAND replace it.
		 */
		static Playlist getCurrentPlaylist() {
			return currentPlaylist;
		}
		
		/**
		 * Lets callers supply the playlist that a later EXPAND or SAVE intent acts on.
		 */
		static void setCurrentPlaylist(Playlist aPlaylist) {
			currentPlaylist = aPlaylist;
		}
		
		/**
		 * Reads the status persisted by setStatus and returns UNKNOWN when the key has never been
		 * written; valueOf throws IllegalArgumentException if the stored string is not a
		 * PlaylistStatus constant name.
		 */
		static PlaylistStatus getStatus(ContextWrapper context) {
			PlaylistStatus result = PlaylistStatus.UNKNOWN;

			SharedPreferences prefs = context.getSharedPreferences(
					SHARED_PREFS_NAME, MODE_PRIVATE);
			if (prefs != null && prefs.contains(PREF_STATUS) ) {
				result = PlaylistStatus.valueOf(
						prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
			
			return result;
		}
		
		static boolean isExpanding(ContextWrapper context) {
			return getStatus(context) == PlaylistStatus.EXPANDING;
		}

		/**
		 * EXPANDING counts as loading here and as saving in isSaving, so while an expansion runs
		 * both helpers return true.
		 */
		static boolean isLoading(ContextWrapper context) {
			final PlaylistStatus PLAYLIST_MANAGER_STATUS = getStatus(context);
			
			return PLAYLIST_MANAGER_STATUS == PlaylistStatus.LOADING 
				   || PLAYLIST_MANAGER_STATUS == PlaylistStatus.EXPANDING;
		}

	
		static boolean isSaving(ContextWrapper context) {
			final PlaylistStatus PLAYLIST_MANAGER_STATUS = getStatus(context);
			
			return PLAYLIST_MANAGER_STATUS == PlaylistStatus.SAVING 
					|| PLAYLIST_MANAGER_STATUS == PlaylistStatus.EXPANDING;
		}

		/**
		 * Updates the volatile field, then persists the name with commit(), which writes
		 * synchronously, so getStatus in another component sees the new value once this returns.
		 */
		private void setStatus(PlaylistStatus aStatus) {
			status = aStatus;			
			SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor prefsEditor = prefs.edit();
				if (prefsEditor != null) {
					prefsEditor.putString(PREF_STATUS, aStatus.name());
					prefsEditor.commit();
				}
			}						
		}

		@Override
		public void onCreate() {
			super.onCreate();
		}
		
		/**
		 * A read or write in progress is marked cancelled unless the status is SAVING, which
		 * leaves a save to finish; a pending or running expansion is cancelled in every case.
		 */
		@Override
		public void onDestroy() {
			if (status != PlaylistStatus.SAVING 
					&& loader != null && (loader.isReading() || loader.isWriting())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if (expander != null && (expander.isPending() || expander.isRunning())) {
				expander.cancel();
			}

			super.onDestroy();
		}

		
		/**
		 * Runs on the main thread for each startService call, before the intent is queued, so
		 * CANCEL takes effect while another intent is still being handled on the worker thread.
		 */
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			if (intent != null) {
				final String ACTION = intent.getAction();

				if (ACTION_CANCEL.equals(ACTION)) {
					cancelled = true;
					
					if (loader != null) {
						loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
					}
					if (expander != null) {
						expander.cancel();
					}
					
					stopSelf();
				}
			}

			// The CANCEL intent is still passed on and queued, and onHandleIntent does nothing
			// with it.
			return super.onStartCommand(intent, flags, startId);
		}

		
		/**
		 * Runs on the worker thread, one intent at a time, in arrival order; each branch sets a
		 * starting status, then a final status, then sends a broadcast.
		 */
		@Override
		protected void onHandleIntent(Intent intent) {

			if (intent != null) {
				final String ACTION = intent.getAction();

				if (ACTION_EXPAND.equals(ACTION)) {
					setStatus(PlaylistStatus.EXPANDING);

					// A local copy of the static field fixes which playlist is expanded even if
					// setCurrentPlaylist is called meanwhile.
					Playlist aPlaylist = currentPlaylist;
					if (aPlaylist != null) {
						String expandedPlaylistId = aPlaylist.id;
						// A missing resource id defaults to 0, which is never a valid resource id,
						// so getStringArray below throws Resources.NotFoundException for it.
						final int FILES_RES_ID = 
										intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
								TITLES_RES_ID = 
										intent.getIntExtra(EXTRA_TITLES_RES_ID, 0), 
								DESCRIPTIONS_RES_ID = 
										intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
								TYPES_RES_ID = 
										intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
						final String SAVE_TO_FILENAME = intent.getStringExtra(EXTRA_FILENAME);
						// Saving needs the flag and a filename other than the empty string; a null
						// filename passes this test, but savePlaylist then reports ERROR_SAVING.
						final boolean SAVE_AFTER_EXPANDING = 	
								!"".equals(SAVE_TO_FILENAME) 
								&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
						
						Playlist loadedAndExpandedPlaylist = null;
						
						// A cancel received before expansion starts ends the request with
						// CANCELLED_EXPANDING and an error broadcast carrying the playlist id.
						if (cancelled) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, aPlaylist.id);
							return;
						} else if (aPlaylist != null) {
							final Resources RESOURCES = getResources();
							if (RESOURCES != null) {
								expander = new Playlist.PlaylistExpander(aPlaylist.id, aPlaylist.title);
								if (expander != null) {
									String[] files = RESOURCES.getStringArray(FILES_RES_ID);
									String[] titles = RESOURCES.getStringArray(TITLES_RES_ID);
									String[] descriptions = RESOURCES.getStringArray(DESCRIPTIONS_RES_ID);
									String[] types = RESOURCES.getStringArray(TYPES_RES_ID);
									Playlist.PlaylistExpander playlistExpander = expander;
									// copy the playlist's properties to the expander
									playlistExpander.author = aPlaylist.author;
									playlistExpander.category = aPlaylist.category;
									playlistExpander.description = aPlaylist.description;
									playlistExpander.imageUri = aPlaylist.imageUri;
									// addTracks receives the four arrays read above, and build
									// yields the playlist that replaces currentPlaylist on
									// success.
									loadedAndExpandedPlaylist = 
										playlistExpander.addTracks(files, titles, descriptions, types)
										.build();
								}
							}							
						}
						
						// if playlist expansion was cancelled in the meantime, don't update current playlist,
						// broadcast a notification and avoid changing pref status
						if (expander != null && expander.isCancelled()) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, expandedPlaylistId);
						} else if (loadedAndExpandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (loadedAndExpandedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced only on this path, so a cancelled or
								// failed expansion keeps the previous playlist.
								currentPlaylist = loadedAndExpandedPlaylist;
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, 
													loadedAndExpandedPlaylist.id);
								sendBroadcast(broadcastIntent);							
							}
							// The save runs after the EXPANDED broadcast, so receivers learn that
							// expansion finished before they see SAVING and the save result.
							if (SAVE_AFTER_EXPANDING) {
								savePlaylist(loadedAndExpandedPlaylist, SAVE_TO_FILENAME);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, expandedPlaylistId);
						}
					} else {
						// With no current playlist, the error broadcast carries neither a filename
						// nor an id.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, null);
					}
				} else if (ACTION_LOAD.equals(ACTION)) {
					setStatus(PlaylistStatus.LOADING);

					Playlist loadedPlaylist = null;
					final String FILENAME = intent.getStringExtra(EXTRA_FILENAME);
					// The default maximum age is one day; a value of 0 or less turns off the age
					// check in loadPlaylist.
					long playlistMaxAgeMillisecs = 
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
								DateUtils.DAY_IN_MILLIS);
					
					if (FILENAME == null || "".equals(FILENAME)) {						
						setStatus(PlaylistStatus.ERROR_LOADING);
						broadcastError(FILENAME, null);
					}	else {
						loadedPlaylist = 
							loadPlaylist(FILENAME, playlistMaxAgeMillisecs);
						
						// if playlist loading was cancelled in the meantime, broadcast a notification 
						// 	and avoid changing pref status
						if (cancelled 
								|| (loader != null && loader.isCancelled())
								|| (expander != null && expander.isCancelled())) {
							setStatus(PlaylistStatus.CANCELLED_LOADING);
							broadcastError(FILENAME, null);
						} else if (loadedPlaylist == null) {
							// Reaching here without cancellation, status holds whatever
							// loadPlaylist last set, for example STALE or NOT_FOUND, or still
							// LOADING when the loader reported failure; that name travels in
							// EXTRA_STATUS.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, 
											status.name()); 
							broadcastIntent.putExtra(EXTRA_FILENAME, FILENAME);
							sendBroadcast(broadcastIntent);							
						} else if (loadedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The LOADED broadcast carries only the filename, and receivers obtain
							// the playlist through getCurrentPlaylist.
							currentPlaylist = loadedPlaylist;
							broadcastIntent.putExtra(EXTRA_FILENAME, FILENAME);
							sendBroadcast(broadcastIntent);
						}
					}
				} else if (ACTION_SAVE.equals(ACTION)) {
					setStatus(PlaylistStatus.SAVING);
					
					final String FILENAME = intent.getStringExtra(EXTRA_FILENAME);

					// SAVE writes whatever currentPlaylist holds when this intent is handled; a
					// null playlist, or a null or empty filename, gives ERROR_SAVING.
					savePlaylist(currentPlaylist, FILENAME);
				} else if (ACTION_CANCEL.equals(ACTION)) {
					// cancelling is handled in onStartCommand()
				}
			}
		}

	/**
	 * Opens the file, compares the loader's timestamp with the current time, and reads the tracks
	 * only when the file is fresh. NOW is taken before open, so time spent opening is not counted
	 * in the age.
	 */
	private Playlist loadPlaylist(String filename, long playlistMaxAgeMillisecs) {
		Playlist loadedPlaylist = null;
		
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				/**
				 * getting current time to check if loaded playlist has gone stale
				 */
				final long NOW = System.currentTimeMillis();
  
				loader.open(this, filename);
  				
				// if playlist loading was cancelled in the meantime, can't use the loaded playlist 
				if (!loader.isCancelled() && !loader.isFailed()) { 							
					final long PLAYLIST_AGE = NOW - loader.timestamp;
					// Example: with a maximum age of 86400000 and a timestamp 90000000 ms old, the
					// age exceeds the limit, so the status is STALE and null is returned; a
					// timestamp in the future gives a negative age and is also STALE.
					if (playlistMaxAgeMillisecs > 0 
							&& (PLAYLIST_AGE < 0 || PLAYLIST_AGE > playlistMaxAgeMillisecs) ) {
						setStatus(PlaylistStatus.STALE);
					} else {
						loadedPlaylist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException excF) {
				// FileNotFoundException is caught before its superclass IOException, so a missing
				// file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException excIO) {
				excIO.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}
	
	/**
	 * saved starts as the precondition check and is cleared on IOException, so both invalid
	 * arguments and a write failure end in ERROR_SAVING and an error broadcast carrying the
	 * filename.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		boolean saved = (playlistToSave != null && filename != null && !"".equals(filename));
		
		if (saved) {
			setStatus(PlaylistStatus.SAVING);
			
			// Replacing loader lets onDestroy see this writer, and while the status is SAVING it
			// does not cancel it.
			loader = new Playlist.PlaylistLoader(playlistToSave);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException ioExc) {
					saved = false;
					ioExc.printStackTrace();
				}
			}
		}
		
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * The broadcast reports the current status name, so callers set the failure status first; the
	 * filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		sendBroadcast(broadcastIntent);
	}
}
