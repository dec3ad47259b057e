/*
 * Contract for the offline cache's per-address records, shared by code that reads track state and
 * code that reacts to downloads. Because every setter may create a record, callers need not check
 * contains before writing. Status changes are reported to the single listener given to
 * setListener.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

/**
 * The offline cache's records, keyed by track address (AudioItem.uri). Each record holds the
 * local file path, whether the file is downloaded, a CacheItem.Status and the stored playback
 * position ("progress"). A setter called for an address not yet known creates its record.
 */
public interface CacheStore {
	/**
	 * Told of each change of a record's status.
	 */
	interface StatusListener {
		void onStatusChanged(String uri, CacheItem.Status status);
	}

	CacheItem getItem(String uri);

	String getCacheDirectory();

	// A null listener clears it.
	void setListener(CacheStore.StatusListener listener);

	void setProgress(String uri, int progress);

	void setStatusAndProgress(String uri, int progress, CacheItem.Status status);

	void setStatus(String uri, CacheItem.Status status);

	void setPath(String uri, String path);

	void setDownloaded(String uri, boolean isDownloaded);

	/**
	 * True for any address a setter has touched, even when its file was never downloaded; isCached
	 * tells the two cases apart.
	 */
	boolean contains(String uri);

	// True when the record's file has been downloaded.
	boolean isCached(String uri);

	CacheItem.Status getStatus(String uri);

	// "" for an address without a path.
	String getPath(String uri);

	// Where a download of the address is written before it is complete.
	String getTempPath(String uri);

	// The path in the cache directory that a download of the address goes to.
	String createPath(String uri);
}
