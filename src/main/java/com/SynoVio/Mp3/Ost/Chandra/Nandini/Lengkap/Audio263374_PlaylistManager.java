/*
 * Background service that loads, expands and saves one shared playlist, handling one intent at a
 * time and reporting each outcome as a broadcast. LOAD reads a file through a PlaylistLoader and
 * refuses it if it is older than a maximum age. EXPAND rebuilds the current playlist with tracks
 * from string-array resources and can save it afterwards. SAVE writes the current playlist. Every
 * status change goes through setStatus, which also stores it in private preferences, so the static
 * isLoading, isSaving and isExpanding checks work from any context; CANCEL is acted on in
 * onStartCommand.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio263374_PlaylistManager extends IntentService {
	/**
	 * Volatile because onStartCommand, on the main thread, cancels these objects while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by CANCEL and never cleared in this class, so it affects every later intent this
	 * instance handles.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status, read by the broadcasts; the static checks read the
	 * persisted copy instead.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the playlist outlives each service instance; it is replaced after a successful
	 * load or expand.
	 */
	private static Playlist currentPlaylist;
	
	public Audio263374_PlaylistManager() {
		super("Audio263374_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the playlist only when the file opens without being cancelled or failing and its
	 * stored timestamp is within maxAge. Otherwise it returns null after recording STALE,
	 * NOT_FOUND or ERROR_LOADING, and after a cancel or failure it records nothing. For example, a
	 * one-day maxAge and a file stamped two days ago give STALE without reading the body.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		long age = 0;
		
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();
				
				loader.open(this, filename);
				
				if (!loader.isCancelled() && !loader.isFailed()) {
					age = now - loader.timestamp;
																		
					// A maxAge of 0 or less turns the age check off; a negative age (a timestamp
					// in the future) counts as stale.
					if (maxAge > 0L && (age < 0L || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						result = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	static PlaylistStatus getStatus(ContextWrapper c) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = c.getSharedPreferences("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// valueOf throws IllegalArgumentException if the stored text is not a constant
				// name.
				result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return result;
	}
	
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
	
	/**
	 * On success it broadcasts PLAYLIST_SAVED with the filename and returns early. A null
	 * playlist, an empty or null name, or an IOException each end in ERROR_SAVING plus an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent i = new Intent();
					i.setAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.broadcast.PLAYLIST_SAVED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILENAME", filename);

					sendBroadcast(i);
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * commit() writes synchronously, so the static checks see the new status as soon as this
	 * returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();

			if (ed != null) {
				ed.putString("STATUS", status.name());
				ed.commit();
			}
		}
	}

	/**
	 * Carries the current status name so receivers can tell which failure happened; the filename
	 * and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String pid) {
		Intent i = new Intent();
		i.setAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null) {
			i.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILENAME", filename);
		}
		
		if (pid != null) {
			i.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.PLAYLIST_ID", pid);
		}
		
		sendBroadcast(i);
	}
	
	static boolean isExpanding(ContextWrapper c) {
		return PlaylistStatus.EXPANDING == getStatus(c);
	}
	
	static boolean isLoading(ContextWrapper c) {
		PlaylistStatus result = getStatus(c);
		// EXPANDING counts as both loading and saving, so both checks report busy during an
		// expansion.
		return PlaylistStatus.LOADING == result || PlaylistStatus.EXPANDING == result;
	}
	
	static boolean isSaving(ContextWrapper c) {
		PlaylistStatus result = getStatus(c);
		return PlaylistStatus.SAVING == result || PlaylistStatus.EXPANDING == result;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
		
	@Override
	public void onDestroy() {
		// While the status is SAVING the loader is left alone, so a save already under way runs to
		// the end; otherwise an active read or write is marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null) {						
			if (loader.isReading() || loader.isWriting()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.action.LOAD".equals(action)) {
				Playlist p = null;
				String file = null;
				// Defaults to one day.
				final long maxAge = intent.getLongExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				
				// Set before reading, so isLoading reports true for the whole read.
				setStatus(PlaylistStatus.LOADING);
				file = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILENAME");
				
				if (file != null && !"".equals(file)) {
					p = loadPlaylist(file, maxAge);
					
					// Cancellation is checked before the result, so a playlist read just before a
					// CANCEL is thrown away as CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(file, null);
					}
					else if (p != null) {
						if (p != null) {
							Intent i = new Intent();
							i.setAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.broadcast.PLAYLIST_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast goes out, so receivers that call
							// getCurrentPlaylist get the new playlist.
							currentPlaylist = p;
							i.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILENAME", file);
							sendBroadcast(i);
						}
					}
					else {					
						// The status extra gives the reason, such as STALE or NOT_FOUND.
						Intent i = new Intent();
						i.setAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.STATUS", status.name());
						i.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILENAME", file);
						sendBroadcast(i);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(file, null);
				}
			}
			else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist expandedPlaylist = null;
				int filesRes = 0;
				int titlesRes = 0;
				int descriptionsRes = 0;
				int trackTypesRes = 0;
				String[] files = null;
				String[] titles = null;
				String[] descriptions = null;
				String[] trackTypes = null;
				String file = "";
				boolean save = false;
				Resources r = null;
				String expandedPid = "";
				
				// Expanding needs a playlist already loaded; without one the result is
				// ERROR_EXPANDING with no ids.
				if (currentPlaylist != null) {
					expandedPid = currentPlaylist.id;
					filesRes = intent.getIntExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesRes = intent.getIntExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsRes = intent.getIntExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesRes = intent.getIntExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					file = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILENAME");
					// A null filename also passes this test; savePlaylist then reports
					// ERROR_SAVING.
					save = (!"".equals(file)) ? intent.getBooleanExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;
					
					if (!cancelled) {
						if (currentPlaylist != null) {
							r = getResources();
							
							if (r != null) {
								expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
								
								if (expander != null) {
									// The four resource ids default to 0 when their extras are
									// missing, and the arrays are handed to addTracks as parallel
									// lists.
									files = r.getStringArray(filesRes);
									titles = r.getStringArray(titlesRes);
									descriptions = r.getStringArray(descriptionsRes);
									trackTypes = r.getStringArray(trackTypesRes);							
									expander.description = currentPlaylist.description;
									expander.author = currentPlaylist.author;
									expander.category = currentPlaylist.category;
									expander.extras = currentPlaylist.extras;
									expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					else {
						// Cancelled before any work started, so it returns at once and skips the
						// checks below.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					}
					
					// The expander's own cancel flag wins over a built result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandedPid);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null) {
							Intent i = new Intent();
							i.setAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Made current before the broadcast; the optional save afterwards
							// moves the status on to SAVING and SAVED.
							currentPlaylist = expandedPlaylist;
							i.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
							sendBroadcast(i);
						}
						
						if (save) {
							savePlaylist(expandedPlaylist, file);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, expandedPid);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever playlist is current; a null playlist ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String file = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, file);
			}
			else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, unlike onHandleIntent, so CANCEL takes
	 * effect while an earlier LOAD or EXPAND is still running. The superclass still queues the
	 * intent, where it does nothing, and stopSelf leads to onDestroy.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		if (intent != null) {
			if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.Audio263374.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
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
		
		return super.onStartCommand(intent, flags, startId);
	}
}
