/*
 * Holds a track list with its metadata, a current display index and a permutation that sets the
 * play order in SHUFFLE mode. Navigation converts between play positions and display indexes
 * through at and position, so shuffling changes only the order and never currentIndex. Builder
 * fills the list at once from four parallel resource arrays. PlaylistExpander does the same from
 * given arrays and fetches M3U entries over the network. PlaylistLoader saves and restores the
 * full state, order and current index included, as JSON in the app's private files.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An ordered list of AudioItems with a current track and a play order. getItem and the current
 * index follow the display order; next and previous follow the shuffled order in SHUFFLE mode.
 * Two copies with the same id are the same list (matches).
 */
public class Playlist {
	public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

	public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

	public enum LoadMode { AUTOMATIC }

	public enum AdvanceReason { MANUAL, TRACK_ENDED }

	public String id;
	public String title;
	public String description;
	public String author;
	public String category;
	public String imageUri;
	public Map<String, String> extras = new HashMap<String, String>();
	/** Asset sub-folder of the asset tracks; null or empty for the assets' root. */
	public String folder;
	public String activityClassName;
	public LoadMode loadMode = LoadMode.AUTOMATIC;
	public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	public RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * PlaylistLoader never saves this field, so a restored playlist starts Stopped.
	 */
	public AudioService.AudioState playerState = AudioService.AudioState.Stopped;

	private final List<AudioItem> items;
	/**
	 * A permutation of 0..size-1: order[pos] is the display index played at position pos in
	 * SHUFFLE mode. It starts as the identity.
	 */
	private int[] order;
	/**
	 * Display index of the current track; it is -1 only for an empty list.
	 */
	private int currentIndex;

	Playlist(List<AudioItem> items) {
		// The passed list is kept as is, not copied.
		this.items = items;
		order = new int[items.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		// An empty list has no current track, so getCurrentItem returns null.
		currentIndex = items.isEmpty() ? -1 : 0;
	}

	/**
	 * True when any track of the two arrays must be expanded in the background (a remote playlist).
	 */
	public static boolean isExpandable(Context c, int typesRes, int filesRes) {
		String[] types = c.getResources().getStringArray(typesRes);
		String[] files = c.getResources().getStringArray(filesRes);
		for (int i = 0; i < files.length; i++) {
			// A types array shorter than the files array passes a null type id for the remaining
			// files.
			if (AudioItem.Type.of(i < types.length ? types[i] : null, files[i]) == AudioItem.Type.PLAYLIST) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hook called before a playlist is handed to the service; it has nothing to check.
	 */
	public static void prepare() {
	}

	public int size() {
		return items.size();
	}

	public AudioItem getItem(int i) {
		return isValidIndex(i) ? items.get(i) : null;
	}

	public String getItemUri(int i) {
		AudioItem item = getItem(i);
		return item == null ? null : item.uri;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * An index outside the list is ignored.
	 */
	public void setCurrentIndex(int i) {
		if (isValidIndex(i)) {
			currentIndex = i;
		}
	}

	public boolean isCurrentIndex(int i) {
		return i == currentIndex;
	}

	public boolean isValidIndex(int i) {
		return i >= 0 && i < items.size();
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			// Compares by identity, so an equal but separate AudioItem is not found.
			if (items.get(i) == item) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// The first match wins when an address appears twice, and a null uri argument never
			// matches.
			if (items.get(i).uri != null && items.get(i).uri.equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The same list: an equal, non-null id.
	 */
	public boolean matches(Playlist p) {
		// Two lists with null ids match only when they are the same object.
		return p != null && (p == this || (id != null && id.equals(p.id)));
	}

	/**
	 * The very same instance.
	 */
	public boolean sameAs(Object o) {
		return this == o;
	}

	/**
	 * Makes a new random play order. The current track stays current.
	 */
	public void shuffle() {
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < order.length; i++) {
			positions.add(i);
		}
		// Shuffling 0..n-1 and copying the result keeps order a permutation. currentIndex is
		// untouched, so the current track keeps playing while its place in the play order moves.
		Collections.shuffle(positions);
		for (int i = 0; i < order.length; i++) {
			order[i] = positions.get(i);
		}
	}

	/**
	 * Takes the play order of the same list; false, and nothing copied, for another list.
	 */
	public boolean copyOrderFrom(Playlist p) {
		// Requiring equal sizes keeps a copied order from pointing past this list's items.
		if (!matches(p) || p.size() != size()) {
			return false;
		}
		// Cloned so that a later shuffle of either list does not change the other.
		order = p.order.clone();
		return true;
	}

	/**
	 * Moves to the next track of the play order. A MANUAL advance always moves, wrapping at the
	 * end; a track that ended repeats in ONE_TRACK, wraps in ALL_TRACKS and stops at the end in
	 * OFF. Returns false when there is no next track.
	 */
	public boolean next(AdvanceReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		// ONE_TRACK repeats only a track that ended; a manual skip still moves on.
		if (reason != AdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
			return true;
		}
		// In SHUFFLE with order {2,0,1} and currentIndex 0, position() gives 1, pos becomes 2, and
		// the new current index is order[2] = 1.
		int pos = position() + 1;
		// Past the end, for example pos 3 of 3 tracks, OFF stops after an ended track, while a
		// MANUAL advance or ALL_TRACKS wraps to position 0.
		if (pos >= items.size()) {
			if (reason != AdvanceReason.MANUAL && repeatMode == RepeatMode.OFF) {
				return false;
			}
			pos = 0;
		}
		currentIndex = at(pos);
		return true;
	}

	/**
	 * Moves to the previous track of the play order, wrapping at the start.
	 */
	public boolean previous() {
		if (items.isEmpty()) {
			return false;
		}
		// From position 0 this wraps to the last position whatever the repeat mode.
		int pos = position() - 1;
		currentIndex = at(pos < 0 ? items.size() - 1 : pos);
		return true;
	}

	private int at(int pos) {
		// In SEQUENTIAL mode a position and a display index are the same number.
		return shuffleMode == ShuffleMode.SHUFFLE ? order[pos] : pos;
	}

	private int position() {
		// A linear search for currentIndex in order; if it is absent the result is -1, so next
		// starts at position 0.
		if (shuffleMode == ShuffleMode.SHUFFLE) {
			for (int pos = 0; pos < order.length; pos++) {
				if (order[pos] == currentIndex) {
					return pos;
				}
			}
			return -1;
		}
		return currentIndex;
	}

	private static void addTrack(List<AudioItem> list, String file, String title, String description, String typeId) {
		list.add(new AudioItem(file, title, description, AudioItem.Type.of(typeId, file)));
	}

	private static String get(String[] array, int i) {
		// Handles a missing or short parallel array: an index past its end gives null.
		return array != null && i < array.length ? array[i] : null;
	}

	/**
	 * Builds a playlist from the four parallel track arrays, at once.
	 */
	public static class Builder {
		public String id;
		public String title;
		public String description;
		public String author;
		public String category;
		public String imageUri;
		public Map<String, String> extras = new HashMap<String, String>();
		public String activityClassName;
		public LoadMode loadMode = LoadMode.AUTOMATIC;
		public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		public RepeatMode repeatMode = RepeatMode.OFF;
		final List<AudioItem> items = new ArrayList<AudioItem>();

		/**
		 * The context is not kept; the arrays are read later by fromResources.
		 */
		public Builder(Context c) {
		}

		Builder(String id, String title) {
			this.id = id;
			this.title = title;
		}

		/**
		 * Tracks are appended, so a second call adds another set. Only the files array sets the
		 * count, and shorter arrays leave nulls.
		 */
		public Builder fromResources(Context c, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
			Resources r = c.getResources();
			String[] files = r.getStringArray(filesRes);
			String[] titles = r.getStringArray(titlesRes);
			String[] descriptions = r.getStringArray(descriptionsRes);
			String[] types = r.getStringArray(typesRes);
			for (int i = 0; i < files.length; i++) {
				addTrack(items, files[i], get(titles, i), get(descriptions, i), get(types, i));
			}
			return this;
		}

		public Playlist build() {
			// Items and extras are copied, so later changes to the builder do not reach the built
			// playlist.
			Playlist p = new Playlist(new ArrayList<AudioItem>(items));
			p.id = id;
			p.title = title;
			p.description = description;
			p.author = author;
			p.category = category;
			p.imageUri = imageUri;
			p.extras = new HashMap<String, String>(extras);
			p.activityClassName = activityClassName;
			p.loadMode = loadMode;
			p.shuffleMode = shuffleMode;
			p.repeatMode = repeatMode;
			return p;
		}
	}

	/**
	 * Builds a playlist from the four track arrays on a worker thread, replacing each remote
	 * playlist entry (an M3U file) by the tracks it lists. cancel may come from another thread.
	 */
	public static class PlaylistExpander extends Builder {
		private enum State { PENDING, RUNNING, DONE, FAILED }

		private volatile State state = State.PENDING;
		private volatile boolean cancelled;

		public PlaylistExpander(String id, String title) {
			super(id, title);
		}

		public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
			// The whole expansion, network requests included, runs inside this call, which blocks
			// until it ends.
			state = State.RUNNING;
			try {
				// A cancel stops before the next entry, but state still becomes DONE, so build
				// returns the tracks gathered so far.
				for (int i = 0; i < files.length && !cancelled; i++) {
					String typeId = get(types, i);
					if (AudioItem.Type.of(typeId, files[i]) == AudioItem.Type.PLAYLIST) {
						expand(files[i], get(titles, i), get(descriptions, i));
					}
					else {
						addTrack(items, files[i], get(titles, i), get(descriptions, i), typeId);
					}
				}
				state = State.DONE;
			}
			catch (IOException e) {
				e.printStackTrace();
				state = State.FAILED;
			}
			return this;
		}

		/**
		 * Adds the entries of an M3U file; an #EXTINF line gives the next entry's title.
		 */
		private void expand(String address, String title, String description) throws IOException {
			URL base = new URL(address);
			HttpURLConnection connection = (HttpURLConnection) base.openConnection();
			try {
				// Only 200 is accepted; any other code throws and marks the whole expansion
				// FAILED.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
				}
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				String line;
				String entryTitle = null;
				while ((line = in.readLine()) != null && !cancelled) {
					line = line.trim();
					if (line.startsWith("#EXTINF:")) {
						int comma = line.indexOf(',');
						// For "#EXTINF:215,Artist - Song" the title is "Artist - Song"; a line
						// without a comma clears it.
						entryTitle = comma >= 0 ? line.substring(comma + 1).trim() : null;
					}
					else if (line.length() > 0 && !line.startsWith("#")) {
						String file = new URL(base, line).toString();
						// A null type id lets AudioItem.Type.of type the entry by its address;
						// without an #EXTINF title, the playlist row's own title is used.
						addTrack(items, file, entryTitle != null ? entryTitle : title, description, null);
						// Each #EXTINF title applies to one entry only.
						entryTitle = null;
					}
				}
			}
			finally {
				connection.disconnect();
			}
		}

		/**
		 * Null when the expansion failed.
		 */
		@Override
		public Playlist build() {
			// PENDING, RUNNING and FAILED all give null.
			return state == State.DONE ? super.build() : null;
		}

		public void cancel() {
			cancelled = true;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public boolean isPending() {
			return state == State.PENDING;
		}

		public boolean isRunning() {
			return state == State.RUNNING;
		}
	}

	/**
	 * Reads and writes a playlist as JSON in a file of the app's private files. open reads the
	 * file and its age (timestamp, the file's modification time); read then makes the playlist.
	 */
	public static class PlaylistLoader {
		public enum LoaderState { PENDING, READING, WRITING, DONE, FAILED, CANCELLED }

		/**
		 * Public and volatile, so another thread may change it; open and read only proceed while
		 * it stays READING.
		 */
		public volatile LoaderState state = LoaderState.PENDING;
		/**
		 * Milliseconds since the epoch, set by open; File.lastModified gives 0 when the file
		 * cannot be read.
		 */
		public long timestamp;
		private Playlist playlist;
		private JSONObject json;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/**
		 * On success the state stays READING, which read requires, so call read next.
		 */
		public void open(Context c, String filename) throws IOException {
			state = LoaderState.READING;
			InputStream in;
			try {
				in = c.openFileInput(filename);
			}
			catch (FileNotFoundException e) {
				state = LoaderState.FAILED;
				throw e;
			}
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// Reading stops early when another thread changes state, and the method then
				// returns without parsing.
				for (int n; (n = in.read(buffer)) > 0 && state == LoaderState.READING; ) {
					bytes.write(buffer, 0, n);
				}
				if (state != LoaderState.READING) {
					return;
				}
				json = new JSONObject(bytes.toString("UTF-8"));
				timestamp = c.getFileStreamPath(filename).lastModified();
			}
			catch (JSONException e) {
				state = LoaderState.FAILED;
				throw new IOException(filename + ": " + e.getMessage());
			}
			finally {
				in.close();
			}
		}

		public Playlist read(Context c) throws IOException {
			// Only open sets json, and save moves the state to WRITING, so this works only right
			// after a successful open.
			if (json == null || state != LoaderState.READING) {
				return null;
			}
			try {
				List<AudioItem> items = new ArrayList<AudioItem>();
				JSONArray itemsJson = json.getJSONArray("items");
				for (int i = 0; i < itemsJson.length(); i++) {
					JSONObject itemJson = itemsJson.getJSONObject(i);
					// A missing type key, or a name that is not an AudioItem.Type constant, throws
					// and fails the load.
					AudioItem item = new AudioItem(string(itemJson, "uri"), string(itemJson, "title"), string(itemJson, "description"),
							AudioItem.Type.valueOf(itemJson.getString("type")));
					item.artist = string(itemJson, "artist");
					item.album = string(itemJson, "album");
					item.year = string(itemJson, "year");
					items.add(item);
				}
				Playlist p = new Playlist(items);
				p.id = string(json, "id");
				p.title = string(json, "title");
				p.description = string(json, "description");
				p.author = string(json, "author");
				p.category = string(json, "category");
				p.imageUri = string(json, "imageUri");
				// extras, loadMode, shuffleMode, repeatMode, order and currentIndex are required;
				// a file missing any of them fails as a bad playlist.
				JSONObject extras = json.getJSONObject("extras");
				for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
					String key = keys.next();
					p.extras.put(key, extras.getString(key));
				}
				p.folder = string(json, "folder");
				p.activityClassName = string(json, "activityClassName");
				p.loadMode = LoadMode.valueOf(json.getString("loadMode"));
				p.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
				p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
				JSONArray order = json.getJSONArray("order");
				// A saved order of the wrong length is ignored, and the identity order from the
				// constructor is kept.
				if (order.length() == p.order.length) {
					for (int i = 0; i < order.length(); i++) {
						p.order[i] = order.getInt(i);
					}
				}
				// An out-of-range saved index is dropped by setCurrentIndex, which leaves 0, or -1
				// for an empty list.
				p.setCurrentIndex(json.getInt("currentIndex"));
				state = LoaderState.DONE;
				return p;
			}
			catch (JSONException | IllegalArgumentException e) {
				state = LoaderState.FAILED;
				throw new IOException("Bad playlist: " + e.getMessage());
			}
		}

		/**
		 * Needs a playlist given to the constructor; the no-argument loader has nothing to save.
		 */
		public void save(Context c, String filename) throws IOException {
			state = LoaderState.WRITING;
			try {
				JSONObject playlistJson = new JSONObject();
				playlistJson.put("id", playlist.id);
				playlistJson.put("title", playlist.title);
				playlistJson.put("description", playlist.description);
				playlistJson.put("author", playlist.author);
				playlistJson.put("category", playlist.category);
				playlistJson.put("imageUri", playlist.imageUri);
				playlistJson.put("extras", new JSONObject(playlist.extras));
				playlistJson.put("folder", playlist.folder);
				playlistJson.put("activityClassName", playlist.activityClassName);
				playlistJson.put("loadMode", playlist.loadMode.name());
				playlistJson.put("shuffleMode", playlist.shuffleMode.name());
				playlistJson.put("repeatMode", playlist.repeatMode.name());
				// The raw field is written, so an empty list stores -1, which read later ignores.
				playlistJson.put("currentIndex", playlist.currentIndex);
				JSONArray order = new JSONArray();
				for (int i : playlist.order) {
					order.put(i);
				}
				playlistJson.put("order", order);
				JSONArray items = new JSONArray();
				for (AudioItem item : playlist.items) {
					JSONObject itemJson = new JSONObject();
					itemJson.put("uri", item.uri);
					itemJson.put("title", item.title);
					itemJson.put("description", item.description);
					itemJson.put("type", item.type.name());
					itemJson.put("artist", item.artist);
					itemJson.put("album", item.album);
					itemJson.put("year", item.year);
					items.put(itemJson);
				}
				playlistJson.put("items", items);
				// MODE_PRIVATE replaces any earlier file of the same name.
				OutputStream out = c.openFileOutput(filename, Context.MODE_PRIVATE);
				try {
					out.write(playlistJson.toString().getBytes("UTF-8"));
				}
				finally {
					out.close();
				}
				state = LoaderState.DONE;
			}
			catch (JSONException e) {
				state = LoaderState.FAILED;
				throw new IOException("Bad playlist: " + e.getMessage());
			}
		}

		private static String string(JSONObject o, String key) {
			// An absent key or a JSON null gives null rather than the text "null".
			return o.isNull(key) ? null : o.optString(key, null);
		}

		public boolean isCancelled() {
			return state == LoaderState.CANCELLED;
		}

		public boolean isFailed() {
			return state == LoaderState.FAILED;
		}

		public boolean isReading() {
			return state == LoaderState.READING;
		}

		public boolean isWriting() {
			return state == LoaderState.WRITING;
		}
	}
}
