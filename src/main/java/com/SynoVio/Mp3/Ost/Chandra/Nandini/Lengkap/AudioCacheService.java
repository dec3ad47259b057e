/*
 * Keeps an in-memory map of URI-keyed audio cache entries, answers CacheStore calls by delegating
 * to it, and drives three helper services through intents: a downloader, a saver and a loader.
 * Their results return as broadcasts caught by three inner receivers registered in onCreate; these
 * update the map and rebroadcast under this service's own AudioCache action names. Switching cache
 * files is save-then-load: the new name waits in pendingFileName while the current file is saved,
 * and the saver receiver starts the load once the save ends. Status changes reported by the map go
 * out both as STATUS_CHANGE broadcasts and to an optional in-process listener.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Bound clients get this instance through the LocalBinder returned by onBind and call its methods
 * directly; started clients send action intents handled in onStartCommand.
 */
public class AudioCacheService extends Service implements CacheStore {
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * Name of the file the current map came from; stays empty until the first LOADED reply, and
	 * requestCache treats empty as nothing loaded yet, so it loads directly instead of saving
	 * first.
	 */
	private String cacheFileName = "";
	/**
	 * File to load once the running save finishes; empty means no switch is queued.
	 */
	private String pendingFileName = "";
	/**
	 * Names of the save and load now in flight; replies carrying any other name are dropped, and
	 * startSave/startLoad refuse to start the same name twice.
	 */
	private String savingFileName;
	private String loadingFileName;
	/**
	 * Set to true when a helper is started and back to false on any matching reply, in onCreate
	 * and in onDestroy.
	 */
	private boolean saving;
	private boolean loading;
	/**
	 * Replaced wholesale when a LOADED reply arrives and set to null in onDestroy, which is why
	 * every delegating method checks for null first.
	 */
	private CacheStore cacheMap = new AudioCacheMap();
	private CacheStore.StatusListener listener;
	private final Handler handler = new Handler();
	
	/**
	 * All three saver outcomes release the save slot the same way and then start any queued load,
	 * so a file switch still goes ahead when the save failed or was cancelled.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String name = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILENAME");
				// A reply for a different file than savingFileName (for example one from an
				// earlier save) is ignored.
				if (name != null && name.equals(savingFileName)) {
					broadcastSaved(name);
					saving = false;
					savingFileName = "";
					// Clearing the queued name after starting its load keeps the next saver reply
					// from starting the same load again.
					if (pendingFileName != null && pendingFileName.length() > 0) {
						startLoad(pendingFileName);
						pendingFileName = "";
					}
				}
			}
			else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String name = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILENAME");
				if (name != null && name.equals(savingFileName)) {
					// The no-argument error broadcast sends an empty FILE extra, so receivers
					// cannot tell which save failed.
					broadcastError();
					saving = false;
					savingFileName = "";
					if (pendingFileName != null && pendingFileName.length() > 0) {
						startLoad(pendingFileName);
						pendingFileName = "";
					}
				}
			}
			else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String name = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILENAME");
				if (name != null && name.equals(savingFileName)) {
					broadcastCancelled(name);
					saving = false;
					savingFileName = "";
					if (pendingFileName != null && pendingFileName.length() > 0) {
						startLoad(pendingFileName);
						pendingFileName = "";
					}
				}
			}
		}
	}
	
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String name = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILENAME");
				// Only the reply for the load this service started is accepted; a late reply for
				// another file would otherwise overwrite the map.
				if (name != null && name.equals(loadingFileName)) {
					cacheFileName = name;
					// The map carried in the reply replaces the whole in-memory map, so the status
					// listener attached in onCreate belonged to the old object and has to be
					// attached again below.
					cacheMap = (AudioCacheMap) intent.getParcelableExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUDIO_CACHE");
					// If the loaded file was also the queued one, the queue is cleared so a later
					// save reply does not load it a second time.
					if (name.equals(pendingFileName))
						pendingFileName = "";
					cacheMap.setListener(new CacheStore.StatusListener() {
						@Override
						public void onStatusChanged(String uri, CacheItem.Status status) {
							broadcastStatusChange(uri, status);
							if (listener != null)
								listener.onStatusChanged(uri, status);
						}
					});
					broadcastLoaded(name);
					loading = false;
					loadingFileName = "";
				}
			}
			else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String name = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILENAME");
				// On a failed load cacheFileName and cacheMap are left unchanged, so the previous
				// map stays in use.
				if (name != null && name.equals(loadingFileName)) {
					broadcastError();
					loading = false;
					loadingFileName = "";
				}
			}
			else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String name = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILENAME");
				if (name != null && name.equals(loadingFileName)) {
					broadcastCancelled(name);
					loading = false;
					loadingFileName = "";
				}
			}
		}
	}

	/**
	 * Mirrors downloader progress into the map; events for an empty URI or a URI the map does not
	 * contain are ignored.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && cacheMap.contains(fromUri)) {
					String toPath = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.TO_PATH");
					cacheMap.setStatus(fromUri, CacheItem.Status.DOWNLOADING);
					broadcastDownloading(fromUri, toPath);
				}
			}
			else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String fromUri = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && cacheMap.contains(fromUri)) {
					String toPath = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.TO_PATH");
					// The item is marked downloaded before its status becomes DOWNLOADED; AUTOPLAY
					// defaults to false when the broadcast lacks it.
					cacheMap.setDownloaded(fromUri, true);
					cacheMap.setStatus(fromUri, CacheItem.Status.DOWNLOADED);
					boolean autoPlay = intent.getBooleanExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUTOPLAY", false);
					broadcastDownloaded(fromUri, toPath, autoPlay);
				}
			}
			else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && cacheMap.contains(fromUri)) {
					// A cancelled download only changes the item's status; no AudioCache-level
					// CANCELLED broadcast is sent for it.
					cacheMap.setStatus(fromUri, CacheItem.Status.CANCELLED);
				}
			}
			else if ("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && cacheMap.contains(fromUri)) {
					cacheMap.setStatus(fromUri, CacheItem.Status.ERROR);
					String error = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.ERROR_MESSAGE");
					// With a message the error broadcast carries ERROR_MESSAGE and the URI as
					// FILE; without one it falls back to the generic error with an empty FILE.
					if (error != null && error.length() > 0)
						broadcastError(fromUri, error);
					else
						broadcastError();
				}
			}
		}
	}
	
	public AudioCacheService() {
	}

	/**
	 * Hands the whole map to AudioCacheSaver as a parcelable extra together with the target file
	 * name. It does nothing for an empty name or a null map, or when a save of that same name is
	 * already running. For example, onDestroy calls this with cacheFileName, so when nothing was
	 * ever loaded (name still empty) no save starts.
	 */
	private void startSave(String fileName) {
		if (fileName != null && fileName.length() > 0 && cacheMap != null && !fileName.equals(savingFileName)) {
			final Intent srvIntent = new Intent(this, AudioCacheSaver.class);
			srvIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUDIO_CACHE", (AudioCacheMap)cacheMap);
			srvIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILENAME", fileName);
			saving = true;
			savingFileName = fileName;
			startService(srvIntent);
		}
	}

	@Override
	public CacheItem getItem(String uri) {
		// After onDestroy the map is null and an empty item is returned instead.
		if (cacheMap != null)
			return cacheMap.getItem(uri);
		else
			return CacheItem.empty();
	}

	@Override
	public String getCacheDirectory() {
		if (cacheMap != null)
			return cacheMap.getCacheDirectory();
		else
			return "";
	}

	@Override
	public void setListener(CacheStore.StatusListener listener) {
		this.listener = listener;
	}

	@Override
	public void setProgress(String uri, int progress) {
		// The delegating setters silently do nothing once the map is null.
		if (cacheMap != null)
			cacheMap.setProgress(uri, progress);
	}

	@Override
	public void setStatusAndProgress(String uri, int progress, CacheItem.Status status) {
		if (cacheMap != null)
			cacheMap.setStatusAndProgress(uri, progress, status);
	}

	@Override
	public void setStatus(String uri, CacheItem.Status status) {
		if (cacheMap != null)
			cacheMap.setStatus(uri, status);
	}

	@Override
	public void setPath(String uri, String path) {
		if (cacheMap != null)
			cacheMap.setPath(uri, path);
	}

	@Override
	public void setDownloaded(String uri, boolean isDownloaded) {
		if (cacheMap != null)
			cacheMap.setDownloaded(uri, isDownloaded);
	}

	/**
	 * Returns true when the request was handled, either by reporting a cached file or by starting
	 * the downloader, and false for a null map, an empty URI or unwritable storage. For example,
	 * with overwrite false, a cached URI whose file still exists gets status READY and an
	 * ALREADY_IN_CACHE broadcast, and no download is started.
	 */
	public boolean startDownload(final String fromUri, final boolean overwrite, final boolean autoplay) {
		if (cacheMap == null || fromUri == null || fromUri.length() <= 0)
			return false;
		if (!overwrite && cacheMap.isCached(fromUri)) {
			final String path = cacheMap.getPath(fromUri);
			// A cached entry whose file is gone falls through and is downloaded again.
			if ((new File(path)).exists()) {
				cacheMap.setStatus(fromUri, CacheItem.Status.READY);
				broadcastAlreadyInCache(fromUri, path, autoplay);
				return true;
			}
		}
		// The storage check comes after the cache check, so files already cached are still
		// reported when storage is not writable.
		if (!CacheSettings.isStorageWritable())
			return false;
		// The path is stored in the map before the intent is built because TO_PATH is read back
		// from the map; mkdirs makes sure the cache directory exists for the downloader to write
		// into.
		cacheMap.setStatus(fromUri, CacheItem.Status.QUEUED);
		(new File(cacheMap.getCacheDirectory())).mkdirs();
		cacheMap.setPath(fromUri, cacheMap.createPath(fromUri));
		final Intent srvIntent = new Intent(this, FileDownloader.class);
		srvIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI", fromUri);
		srvIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.TO_PATH", cacheMap.getPath(fromUri));
		srvIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.ACCEPT_HEADER", "audio/*");
		srvIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUTOPLAY", autoplay);
		srvIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.OVERWRITE", false);
		ArrayList<String> unacceptables = new ArrayList<>();
		unacceptables.add("text/html");
		srvIntent.putStringArrayListExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.UNACCEPTABLE_MIME_TYPES", unacceptables);
		startService(srvIntent);
		return true;
	}

	/**
	 * Every outgoing notice uses an AudioCache.broadcast action with the DEFAULT category, the
	 * category the receivers in this service also filter on.
	 */
	void broadcastLoaded(String filename) {
		final Intent loadedIntent = new Intent();
		loadedIntent.setAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.LOADED");
		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		loadedIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILENAME", filename);
		sendBroadcast(loadedIntent);
	}

	void broadcastError() {
		broadcastError("");
	}

	/**
	 * This overload puts its argument under the FILE extra, not FILENAME.
	 */
	void broadcastError(String filename) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILE", filename);
		sendBroadcast(errorIntent);
	}

	void broadcastSaved(String filename) {
		final Intent savedIntent = new Intent();
		savedIntent.setAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.SAVED");
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILENAME", filename);
		sendBroadcast(savedIntent);
	}

	void broadcastCancelled(String filename) {
		final Intent cancelledIntent = new Intent();
		cancelledIntent.setAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.CANCELLED");
		cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
		cancelledIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILENAME", filename);
		sendBroadcast(cancelledIntent);
	}

	void broadcastStatusChange(String uri, CacheItem.Status status) {
		final Intent statusChangeIntent = new Intent();
		statusChangeIntent.setAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.STATUS_CHANGE");
		statusChangeIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as the enum constant's name rather than as the enum itself.
		statusChangeIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.STATUS", status.name());
		statusChangeIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILE", uri);
		sendBroadcast(statusChangeIntent);
	}

	void broadcastDownloading(String from, String to) {
		final Intent downloadingIntent = new Intent();
		downloadingIntent.setAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.DOWNLOADING");
		downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
		downloadingIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI", from);
		downloadingIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.TO_PATH", to);
		sendBroadcast(downloadingIntent);
	}

	void broadcastDownloaded(String from, String to, boolean autoplay) {
		final Intent downloadedIntent = new Intent();
		downloadedIntent.setAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.DOWNLOADED");
		downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		downloadedIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI", from);
		downloadedIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.TO_PATH", to);
		downloadedIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUTOPLAY", autoplay);
		sendBroadcast(downloadedIntent);
	}

	/**
	 * Carries the same extras as the DOWNLOADED broadcast, so a receiver can handle a cache hit
	 * like a finished download.
	 */
	void broadcastAlreadyInCache(String from, String to, boolean autoplay) {
		final Intent alreadyInCacheIntent = new Intent();
		alreadyInCacheIntent.setAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
		alreadyInCacheIntent.addCategory(Intent.CATEGORY_DEFAULT);
		alreadyInCacheIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI", from);
		alreadyInCacheIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.TO_PATH", to);
		alreadyInCacheIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUTOPLAY", autoplay);
		sendBroadcast(alreadyInCacheIntent);
	}

	@Override
	public boolean contains(String uri) {
		// The query methods fall back to false, NONE or an empty string once the map is null.
		if (cacheMap != null)
			return cacheMap.contains(uri);
		else
			return false;
	}

	@Override
	public boolean isCached(String uri) {
		if (cacheMap != null)
			return cacheMap.isCached(uri);
		else
			return false;
	}

	@Override
	public CacheItem.Status getStatus(String uri) {
		if (cacheMap != null)
			return cacheMap.getStatus(uri);
		else
			return CacheItem.Status.NONE;
	}

	@Override
	public String getPath(String uri) {
		if (cacheMap != null)
			return cacheMap.getPath(uri);
		else
			return "";
	}

	@Override
	public String getTempPath(String uri) {
		if (cacheMap != null)
			return cacheMap.getTempPath(uri);
		else
			return "";
	}

	@Override
	public String createPath(String uri) {
		if (cacheMap != null)
			return cacheMap.createPath(uri);
		else
			return "";
	}

	/**
	 * Only the file name is sent; the loaded map comes back in the loader's LOADED broadcast. A
	 * second request for the name already loading is ignored, and a name equal to the queued one
	 * also clears the queue.
	 */
	void startLoad(String fileName) {
		if (fileName != null && fileName.length() > 0 && cacheMap != null && !fileName.equals(loadingFileName)) {
			final Intent srvIntent = new Intent(this, AudioCacheLoader.class);
			srvIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILENAME", fileName);
			loading = true;
			loadingFileName = fileName;
			startService(srvIntent);
			if (fileName.equals(pendingFileName))
				pendingFileName = "";
		}
	}

	// Switching to another cache file saves the current one first and loads the new one afterwards.
	public void requestCache(String fileName) {
		if (fileName.length() <= 0)
			return;
		// When nothing is loaded yet the file is loaded directly, since there is no current map
		// worth saving.
		if (cacheFileName == null || cacheFileName.length() == 0)
			startLoad(fileName);
		else if (!fileName.equals(cacheFileName)) {
			pendingFileName = fileName;
			startSave(cacheFileName);
		}
		else
			pendingFileName = "";
	}

	/**
	 * Only a download whose status is DOWNLOADING gets a CANCEL request; the item's status changes
	 * later, when the downloader's CANCELLED broadcast arrives.
	 */
	public void cancelDownload(String fromUri) {
		if (cacheMap == null || fromUri == null || fromUri.length() <= 0)
			return;
		CacheItem.Status status = cacheMap.getStatus(fromUri);
		if (status == CacheItem.Status.QUEUED) {
			// queued downloads are not cancelled
		}
		else if (status == CacheItem.Status.DOWNLOADING) {
			// The cancel intent names FileDownloader explicitly and carries its CANCEL action with
			// no data URI.
			final Intent srvIntent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
			srvIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI", fromUri);
			startService(srvIntent);
		}
	}

	/**
	 * Returns false for a null map, an empty URI, unwritable storage or an item that is not
	 * cached, and true otherwise. The file is deleted asynchronously, so true means the deletion
	 * started; its outcome arrives as a DELETED or ERROR broadcast.
	 */
	public boolean deleteItem(final String fromUri) {
		if (cacheMap == null || fromUri == null || fromUri.length() <= 0 || !CacheSettings.isStorageWritable() || !cacheMap.isCached(fromUri))
			return false;
		final String path = cacheMap.getPath(fromUri);
		// An empty stored path counts as success without touching the map.
		if (path == null || path.length() <= 0)
			return true;
		if ((new File(path)).exists()) {
			final FileDeleteTask fileDeleteTask = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
				@Override
				public void onDeleteResult(boolean isSuccessful) {
					if (isSuccessful) {
						// After a successful delete the entry stays in the map with downloaded
						// false and status READY.
						cacheMap.setDownloaded(fromUri, false);
						cacheMap.setStatus(fromUri, CacheItem.Status.READY);
						broadcastDeleted(fromUri, path);
					}
					else {
						broadcastError(fromUri, getString(R.string.unable_to_delete_file, path));
					}
				}
			});
			fileDeleteTask.execute(path);
		}
		else {
			// If the file is already gone the entry is reset the same way, but no DELETED
			// broadcast is sent.
			cacheMap.setDownloaded(fromUri, false);
			cacheMap.setStatus(fromUri, CacheItem.Status.READY);
		}
		return true;
	}

	/**
	 * Unlike the single-argument overload, this one also carries ERROR_MESSAGE alongside the URI
	 * in FILE.
	 */
	private void broadcastError(String fromUri, String errorMsg) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.ERROR_MESSAGE", errorMsg);
		errorIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILE", fromUri);
		sendBroadcast(errorIntent);
	}

	private void broadcastDeleted(String fromUri, String toPath) {
		final Intent deletedIntent = new Intent();
		deletedIntent.setAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.broadcast.DELETED");
		deletedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		deletedIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI", fromUri);
		deletedIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.TO_PATH", toPath);
		sendBroadcast(deletedIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder<>(this);
	}

	@Override
	public void onCreate() {
		// An EMPTY sentinel map is swapped for a fresh one so that the listener is attached to a
		// real instance.
		if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY)
			cacheMap = new AudioCacheMap();
		// Status changes are broadcast first and then passed to the in-process listener, if one is
		// set.
		cacheMap.setListener(new CacheStore.StatusListener() {
			@Override
			public void onStatusChanged(String uri, CacheItem.Status status) {
				broadcastStatusChange(uri, status);
				if (listener != null)
					listener.onStatusChanged(uri, status);
			}
		});
		// Each receiver is created and registered only while its field is null; onDestroy
		// unregisters them and sets the fields back to null.
		if (downloaderReceiver == null) {
			final IntentFilter downloaderFilter = new IntentFilter("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.FileDownloader.broadcast.DOWNLOADING");
			downloaderFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null)
				registerAppReceiver(downloaderReceiver, downloaderFilter);
		}
		if (saverReceiver == null) {
			final IntentFilter saverFilter = new IntentFilter("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCacheSaver.broadcast.SAVED");
			saverFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCacheSaver.broadcast.CANCELLED");
			saverFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCacheSaver.broadcast.ERROR");
			saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, saverFilter);
				saving = false;
				savingFileName = "";
			}
		}
		if (loaderReceiver == null) {
			final IntentFilter loaderFilter = new IntentFilter("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCacheLoader.broadcast.LOADED");
			loaderFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCacheLoader.broadcast.CANCELLED");
			loaderFilter.addAction("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCacheLoader.broadcast.ERROR");
			loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, loaderFilter);
				loading = false;
				loadingFileName = "";
			}
		}
	}

	/**
	 * On API 33 and later receivers are registered with RECEIVER_NOT_EXPORTED, so broadcasts from
	 * other apps are not delivered to them.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again after all have
		// unbound.
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Dispatches on the intent action; START and SET_ITEM only make sure the service is
		// running and change nothing.
		String action = intent.getAction();
		if (action.equals("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.action.START")) {
			// nothing to do
		}
		else if (action.equals("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.action.SAVE_CACHE")) {
			String fileName = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILENAME");
			// A missing or empty file name falls back to the default cache file name, the same for
			// saving and loading.
			if (fileName == null || fileName.length() == 0)
				fileName = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap_cache.dat";
			startSave(fileName);
		}
		else if (action.equals("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILENAME");
			if (fileName == null || fileName.length() == 0)
				fileName = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap_cache.dat";
			startLoad(fileName);
		}
		else if (action.equals("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.action.SET_ITEM")) {
			// nothing to do
		}
		else if (action.equals("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.action.DOWNLOAD")) {
			final String fromUri = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI");
			final boolean overwrite = intent.getBooleanExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.OVERWRITE", false);
			final boolean autoplay = intent.getBooleanExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUTOPLAY", false);
			startDownload(fromUri, overwrite, autoplay);
		}
		else if (action.equals("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCache.action.DELETE")) {
			final String fromUri = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI");
			deleteItem(fromUri);
		}
		// START_NOT_STICKY: if the process is killed, the service is not restarted unless new
		// intents are sent.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Receivers are unregistered first, so no reply arriving after this point reaches this
		// instance.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		// The save starts before cacheMap is set to null because startSave needs the map; its
		// SAVED reply will not reach this instance, since the saver receiver is already
		// unregistered.
		startSave(cacheFileName);
		if (cacheMap != null)
			cacheMap.setListener(null);
		cacheMap = null;
	}
}
