/*
 * A mutable track record: the constructor sets address, title, description and type, artist, album
 * and year are filled in later, and all seven fields go through a Parcel in a fixed order. Type.of
 * turns a configured type id, or failing that the file's form, into the kind that decides whether
 * the player opens an asset, a cached download or a network source. Two items are the same track
 * when address and title both match, whatever their other fields.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a Playlist. It travels in intents and saved state, so every field is parcelled.
 * The uri is a file name under the playlist's asset folder, or a remote address; it is also the
 * key of the track in the audio cache.
 */
public class AudioItem implements Parcelable {
	/**
	 * The kind of a track, parsed from the entries of R.array.AudioNNNNNN_track_types. The ids are
	 * the constant names in lower case; an empty or unknown id is worked out from the file.
	 */
	public enum Type {
		ASSET, REMOTE, STREAM, PLAYLIST;

		static Type of(String typeId, String file) {
			for (Type t : values()) {
				// Matching ignores case and surrounding spaces, so " Remote " selects REMOTE; a
				// null id acts as empty and matches no constant.
				if (t.name().equalsIgnoreCase(typeId == null ? "" : typeId.trim())) {
					return t;
				}
			}
			if (file == null || !file.contains("://")) {
				return ASSET;
			}
			return file.toLowerCase().endsWith(".m3u") ? PLAYLIST : REMOTE;
		}

		public boolean isLiveStream() {
			return this == STREAM;
		}
	}

	private static final AudioItem EMPTY = new AudioItem("", "", "", Type.ASSET);

	public String uri;
	public String title;
	public String description;
	public String artist;
	public String album;
	public String year;
	public Type type;

	public AudioItem(String uri, String title, String description, Type type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	/**
	 * A shared item that no real track matches.
	 */
	public static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * Null-safe: two nulls are the same, a null and an item are not.
	 */
	public static boolean areSame(AudioItem a, AudioItem b) {
		return a == b || (a != null && a.isSameTrack(b));
	}

	public boolean isSameTrack(AudioItem other) {
		// Description, tags and type are ignored, so an item from a reloaded list matches the
		// playing one when address and title agree.
		return other != null && equal(uri, other.uri) && equal(title, other.title);
	}

	public boolean isAsset() {
		return type == Type.ASSET;
	}

	/**
	 * A remote file that the audio cache may download; a live stream never is.
	 */
	public boolean isDownloadable() {
		return type == Type.REMOTE;
	}

	/**
	 * True when the uri is an address worth adding to a shared text.
	 */
	public boolean hasSharableUrl() {
		// STREAM and PLAYLIST items with a scheme count too; an asset never does, whatever its
		// name holds.
		return type != Type.ASSET && uri != null && uri.contains("://");
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order here must match createFromParcel exactly, since Parcel values carry no names.
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(type == null ? null : type.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the three reads take uri, title and
			// description in that order.
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			String type = in.readString();
			// A null type comes back as null; a name this enum lacks would make valueOf throw.
			item.type = type == null ? null : Type.valueOf(type);
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
