/*
 * Keeps one CacheItem per track address, creating a record on its first write, while reads of an
 * unknown address get a fresh empty record and add nothing. write and read give the byte form: a
 * record count, then each record's address, status name, downloaded flag, path and progress, and
 * the Parcelable form wraps the same bytes in one byte array. createPath and getTempPath name a
 * track's local files under getCacheDirectory.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache records of one screen, keyed by track address. It travels to AudioCacheSaver and back
 * from AudioCacheLoader as a Parcelable, and write/read give the form of its cache file. The
 * listener is neither parcelled nor saved. Cache syncs change records from a worker thread, so
 * every access is synchronized.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * LinkedHashMap keeps insertion order, so write emits records in the order they were first
	 * created and read rebuilds that order.
	 */
	private final Map<String, CacheItem> items = new LinkedHashMap<>();
	private CacheStore.StatusListener listener;

	public AudioCacheMap() {
	}

	// The record of an address, created when it is not there yet.
	private CacheItem item(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public synchronized CacheItem getItem(String uri) {
		CacheItem item = items.get(uri);
		// An unknown address gets a new unstored record on each call, so changing the returned
		// record leaves the map as it was.
		return item != null ? item : CacheItem.empty();
	}

	// The app's own directory on external storage, the one Context.getExternalCacheDir names.
	@Override
	public String getCacheDirectory() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap/cache").getPath();
	}

	@Override
	public synchronized void setListener(CacheStore.StatusListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void setProgress(String uri, int progress) {
		item(uri).progress = progress;
	}

	@Override
	public synchronized void setStatusAndProgress(String uri, int progress, CacheItem.Status status) {
		// Progress is set first, so a listener that reads the record when told of the status
		// change already finds the new position.
		setProgress(uri, progress);
		setStatus(uri, status);
	}

	// The listener hears only a real change, so setting the same status again sends nothing.
	@Override
	public synchronized void setStatus(String uri, CacheItem.Status status) {
		CacheItem item = item(uri);
		if (item.status != status) {
			item.status = status;
			// The listener runs on the caller's thread while this map's lock is held.
			if (listener != null)
				listener.onStatusChanged(uri, status);
		}
	}

	@Override
	public synchronized void setPath(String uri, String path) {
		item(uri).path = path;
	}

	@Override
	public synchronized void setDownloaded(String uri, boolean isDownloaded) {
		item(uri).downloaded = isDownloaded;
	}

	@Override
	public synchronized boolean contains(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public synchronized boolean isCached(String uri) {
		// Goes through getItem, so an address without a record reads as not cached.
		return getItem(uri).downloaded;
	}

	@Override
	public synchronized CacheItem.Status getStatus(String uri) {
		return getItem(uri).status;
	}

	@Override
	public synchronized String getPath(String uri) {
		return getItem(uri).path;
	}

	@Override
	public String getTempPath(String uri) {
		// The partial file sits beside the final one, e.g. "<hash>_b.mp3.part" next to
		// "<hash>_b.mp3".
		return createPath(uri) + ".part";
	}

	// The file name keeps the address's last segment, behind its hash so that two addresses
	// ending alike get two files.
	@Override
	public String createPath(String uri) {
		String name = Uri.parse(uri).getLastPathSegment();
		name = (name == null) ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
		return new File(getCacheDirectory(), Integer.toHexString(uri.hashCode()) + "_" + name).getPath();
	}

	/**
	 * writeUTF does not accept null, so every record needs a status and a path; new records start
	 * with NONE and an empty path.
	 */
	synchronized void write(DataOutputStream out) throws IOException {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.status.name());
			out.writeBoolean(item.downloaded);
			out.writeUTF(item.path);
			out.writeInt(item.progress);
		}
	}

	static AudioCacheMap read(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		// A count of zero or below gives an empty map; an address that appears twice updates one
		// record, the later values winning.
		for (int n = in.readInt(); n > 0; n--) {
			CacheItem item = map.item(in.readUTF());
			// An unknown status name makes valueOf throw IllegalArgumentException out of read.
			item.status = CacheItem.Status.valueOf(in.readUTF());
			item.downloaded = in.readBoolean();
			item.path = in.readUTF();
			item.progress = in.readInt();
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// The Parcel carries the cache file's form.
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// write takes this map's lock, so the bytes are one consistent snapshot even while a
			// sync is changing records.
			write(new DataOutputStream(bytes));
		} catch (IOException e) {
			// Writing to memory does not fail.
		}
		// Written as a length-prefixed array, which createFromParcel reads back with
		// createByteArray.
		dest.writeByteArray(bytes.toByteArray());
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel source) {
			try {
				return read(new DataInputStream(new ByteArrayInputStream(source.createByteArray())));
			} catch (IOException e) {
				// A byte stream that ends early gives an empty map rather than a partial one.
				return new AudioCacheMap();
			}
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
