/*
 * Fixed switches for the offline cache. One checks that external storage is mounted for writing,
 * and two constant flags tell a cache sync to keep downloaded flags and to resume queued
 * downloads.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.os.Environment;

/**
 * The offline cache's fixed settings.
 */
public final class CacheSettings {
	private CacheSettings() {
	}

	// The cache lives on external storage, so it needs that mounted.
	public static boolean isStorageWritable() {
		// Any state other than mounted, including read-only, counts as not writable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// A record keeps its downloaded flag through a cache sync while its file is still there.
	public static boolean isCacheCheckEnabled() {
		return true;
	}

	// A cache sync starts the downloads again that were still queued.
	public static boolean isQueueResumeEnabled() {
		return true;
	}
}
