/*
 * A mutable record whose public fields AudioCacheMap fills and writes to its cache file; the
 * defaults are status NONE, not downloaded, an empty path and position 0, so a fresh record can be
 * written without null values.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

/**
 * One record of the offline cache. progress is the stored playback position, not the download's.
 */
public class CacheItem {
	/**
	 * Sent by name in the AudioCache STATUS_CHANGE broadcast, so the names are part of that
	 * protocol.
	 */
	public enum Status {
		NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED
	}

	public Status status = Status.NONE;
	public boolean downloaded;
	public String path = "";
	public int progress;

	// A record for an address that the cache does not hold.
	public static CacheItem empty() {
		// A new instance on each call, so a caller may change it without touching any other
		// record.
		return new CacheItem();
	}
}
