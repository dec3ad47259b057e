/*
 * Tests the three playlist managers, each an IntentService whose onHandleIntent is called directly
 * on the test thread. send clears the record of broadcasts first, so the list it returns holds
 * only what that one intent caused. Each manager class keeps its current playlist as static state:
 * it is set before EXPAND or SAVE and read after LOAD or EXPAND. getStatus and readStatus return
 * the stored status through the app. Saved files live in the app's files directory under their
 * names, so a test can age or cut one between calls. The M3U server binds a fixed port and is
 * closed after each test so the next test can bind it.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The three playlist managers, started with the intents their screens send, answering with the
 * broadcasts their screens listen for. The expandable entry of Audio263374's data is an M3U file
 * that a server started here on 127.0.0.1:18080 (the address in the data) serves.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	private static final String P = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.";
	/**
	 * All managers share this prefix for extras, while actions and broadcasts carry the screen's
	 * name.
	 */
	private static final String X = P + "PlaylistManager.extra.";
	/**
	 * An M3U list with a titled relative entry and an absolute URL; the first must come back
	 * resolved against the server's address, with its EXTINF title.
	 */
	private static final String M3U = "#EXTM3U\n#EXTINF:60,First Remote\nAudio263374_remote_1.mp3\n\n"
			+ "http://127.0.0.1:18080/Audio263374_remote_2.mp3\n";

	private Application app;
	private ServerSocket server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws IOException {
		if (server != null) {
			// Closing the socket makes the serving thread's accept throw, which ends the thread.
			server.close();
		}
	}

	/** Serves the M3U file at /Audio263374.m3u, or the given status for every path. */
	private void serve(final String status) throws Exception {
		// Another test may still hold the port; retries every 200 ms and rethrows after 51 failed
		// tries, about 10 s.
		for (int tries = 0; server == null; tries++) {
			try {
				server = new ServerSocket(18080, 10, InetAddress.getByName("127.0.0.1"));
			} catch (BindException e) {
				if (tries > 50) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		final ServerSocket s = server;
		Thread thread = new Thread(() -> {
			try {
				while (true) {
					try (Socket socket = s.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
						String request = in.readLine();
						for (String line = request; line != null && !line.isEmpty(); line = in.readLine()) {
						}
						// With no status, only the M3U path is served and any other path gets 404;
						// with a status, every request gets that status, which is how the expand
						// is made to fail.
						String answer = status == null && request.startsWith("GET /Audio263374.m3u ")
								? "HTTP/1.0 200 OK\r\nContent-Type: audio/x-mpegurl\r\n\r\n" + M3U
								: "HTTP/1.0 " + (status == null ? "404 Not Found" : status) + "\r\n\r\n";
						OutputStream out = socket.getOutputStream();
						out.write(answer.getBytes(StandardCharsets.UTF_8));
						out.flush();
					}
				}
			} catch (IOException e) {
				// closed: the test is over
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** Hands the intent to the manager as its worker thread would, and returns the broadcasts sent. */
	private List<Intent> send(IntentService manager, String action, String screen) {
		// Actions are named per screen: prefix, screen, .PlaylistManager.action., then the action.
		return send(manager, new Intent(P + screen + ".PlaylistManager.action." + action));
	}

	private List<Intent> send(IntentService manager, Intent intent) {
		shadowOf(app).clearBroadcastIntents();
		// The cast to the concrete class is needed because IntentService.onHandleIntent is
		// protected, and this test shares the managers' package, not android.app.
		if (manager instanceof Audio263374_PlaylistManager) {
			((Audio263374_PlaylistManager) manager).onHandleIntent(intent);
		} else if (manager instanceof Audio263631_PlaylistManager) {
			((Audio263631_PlaylistManager) manager).onHandleIntent(intent);
		} else {
			((Audio265167_PlaylistManager) manager).onHandleIntent(intent);
		}
		return shadowOf(app).getBroadcastIntents();
	}

	private static Intent load(String screen, long maxAge) {
		Intent i = new Intent(P + screen + ".PlaylistManager.action.LOAD");
		i.putExtra(X + "FILENAME", screen + "_playlist.json");
		// Maximum age in milliseconds; 86400000 is one day.
		i.putExtra(X + "MAX_AGE_MILLISECS", maxAge);
		return i;
	}

	private static Intent save(String screen) {
		Intent i = new Intent(P + screen + ".PlaylistManager.action.SAVE");
		i.putExtra(X + "FILENAME", screen + "_playlist.json");
		return i;
	}

	private static void assertBroadcast(List<Intent> sent, String screen, String name, String status) {
		// Only the last broadcast is checked, so sent must not be empty.
		Intent last = sent.get(sent.size() - 1);
		assertEquals(P + screen + ".PlaylistManager.broadcast." + name, last.getAction());
		assertTrue(last.hasCategory(Intent.CATEGORY_DEFAULT));
		if (status != null) {
			// STATUS holds a PlaylistStatus name.
			assertEquals(status, last.getStringExtra(X + "STATUS"));
		}
	}

	/** The base playlist that Audio263374.expandPlaylist hands over before EXPAND. */
	private Playlist base263374() {
		Playlist.Builder builder = new Playlist.Builder(app);
		builder.id = "Audio263374/playlist_745312_647135_263374";
		builder.loadMode = Playlist.LoadMode.AUTOMATIC;
		builder.activityClassName = P + "Audio263374";
		return builder.build();
	}

	private static Intent expand263374() {
		Intent i = new Intent(P + "Audio263374.PlaylistManager.action.EXPAND");
		i.putExtra(X + "FILES_RES_ID", R.array.Audio263374_track_files);
		i.putExtra(X + "TITLES_RES_ID", R.array.Audio263374_track_titles);
		i.putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Audio263374_track_descriptions);
		i.putExtra(X + "TRACK_TYPES_RES_ID", R.array.Audio263374_track_types);
		i.putExtra(X + "FILENAME", "Audio263374_playlist.json");
		i.putExtra(X + "SAVE_AFTER_EXPANDING", true);
		return i;
	}

	@Test
	public void expandsTheRemotePlaylistSavesItAndLoadsItBack() throws Exception {
		serve(null);
		Audio263374_PlaylistManager manager = Robolectric.buildIntentService(Audio263374_PlaylistManager.class).create().get();
		// The data holds an entry that can be expanded, so EXPAND has remote work to do.
		assertTrue(Playlist.isExpandable(app, R.array.Audio263374_track_types, R.array.Audio263374_track_files));

		// First start: no saved file, so the screen is told to expand.
		assertBroadcast(send(manager, load("Audio263374", 86400000L)), "Audio263374", "PLAYLIST_NOT_LOADED", "NOT_FOUND");

		// EXPAND works on the list already set as current, here the base list from the data.
		Audio263374_PlaylistManager.setCurrentPlaylist(base263374());
		List<Intent> sent = send(manager, expand263374());
		// Two broadcasts, expanded then saved, because the intent asks to save after expanding.
		assertEquals(2, sent.size());
		assertEquals(P + "Audio263374.PlaylistManager.broadcast.PLAYLIST_EXPANDED", sent.get(0).getAction());
		assertEquals("Audio263374/playlist_745312_647135_263374", sent.get(0).getStringExtra(X + "PLAYLIST_ID"));
		assertBroadcast(sent, "Audio263374", "PLAYLIST_SAVED", null);
		assertEquals(PlaylistStatus.SAVED, Audio263374_PlaylistManager.getStatus(app));

		Playlist expanded = Audio263374_PlaylistManager.getCurrentPlaylist();
		// Four items; the asset track comes first, then the M3U's first entry, resolved against
		// the server's address and titled from its EXTINF line.
		assertEquals(4, expanded.size());
		assertEquals("Audio263374_1.mp3", expanded.getItem(0).uri);
		assertTrue(expanded.getItem(0).isAsset());
		assertEquals("http://127.0.0.1:18080/Audio263374_remote_1.mp3", expanded.getItem(1).uri);
		assertEquals("First Remote", expanded.getItem(1).title);
		assertTrue(expanded.getItem(1).isDownloadable());
		assertEquals("More Themes", expanded.getItem(2).title);

		// The screen restores its modes, then the saved file comes back as the same list.
		expanded.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		expanded.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		expanded.shuffle();
		expanded.setCurrentIndex(2);
		assertBroadcast(send(manager, save("Audio263374")), "Audio263374", "PLAYLIST_SAVED", null);
		// Cleared so the following LOAD must read the file instead of keeping the list in memory.
		Audio263374_PlaylistManager.setCurrentPlaylist(null);
		assertBroadcast(send(manager, load("Audio263374", 86400000L)), "Audio263374", "PLAYLIST_LOADED", null);
		Playlist loaded = Audio263374_PlaylistManager.getCurrentPlaylist();
		assertTrue(loaded.matches(expanded));
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
		assertEquals(Playlist.ShuffleMode.SHUFFLE, loaded.shuffleMode);
		assertEquals(2, loaded.getCurrentIndex());
		assertEquals(expanded.size(), loaded.size());
		for (int i = 0; i < loaded.size(); i++) {
			assertTrue(loaded.getItem(i).isSameTrack(expanded.getItem(i)));
			assertEquals(expanded.getItem(i).type, loaded.getItem(i).type);
		}
		// Three manual steps on both lists land on the same indices only if the shuffled order was
		// saved along with the items.
		for (int i = 0; i < 3; i++) {
			expanded.next(Playlist.AdvanceReason.MANUAL);
			loaded.next(Playlist.AdvanceReason.MANUAL);
			assertEquals("the shuffled order is kept", expanded.getCurrentIndex(), loaded.getCurrentIndex());
		}
	}

	@Test
	public void aStaleOrUnreadableFileIsNotLoaded() throws Exception {
		Audio263631_PlaylistManager manager = Robolectric.buildIntentService(Audio263631_PlaylistManager.class).create().get();
		Playlist.Builder builder = new Playlist.Builder(app);
		builder.id = "Audio263631/playlist_745312_647135_263631";
		Audio263631_PlaylistManager.setCurrentPlaylist(builder.fromResources(app, R.array.Audio263631_track_files,
				R.array.Audio263631_track_titles, R.array.Audio263631_track_descriptions, R.array.Audio263631_track_types).build());
		assertBroadcast(send(manager, save("Audio263631")), "Audio263631", "PLAYLIST_SAVED", null);

		File file = app.getFileStreamPath("Audio263631_playlist.json");
		// 25 hours old, one more than the one-day maximum, so LOAD answers STALE.
		assertTrue(file.setLastModified(System.currentTimeMillis() - 25L * 3600L * 1000L));
		assertBroadcast(send(manager, load("Audio263631", 86400000L)), "Audio263631", "PLAYLIST_NOT_LOADED", "STALE");
		// A maximum age of 0 turns the age check off.
		assertBroadcast(send(manager, load("Audio263631", 0L)), "Audio263631", "PLAYLIST_LOADED", null);

		try (FileOutputStream out = new FileOutputStream(file)) {
			// A cut-off JSON object, so parsing fails, the answer is ERROR_LOADING and that status
			// is also stored.
			out.write("{\"id\": ".getBytes(StandardCharsets.UTF_8));
		}
		assertBroadcast(send(manager, load("Audio263631", 0L)), "Audio263631", "PLAYLIST_NOT_LOADED", "ERROR_LOADING");
		assertEquals(PlaylistStatus.ERROR_LOADING, Audio263631_PlaylistManager.readStatus(app));
	}

	@Test
	public void expandFailuresAndCancelAreReportedAsErrors() throws Exception {
		// Every request gets 500, so fetching the M3U fails.
		serve("500 Internal Server Error");
		Audio263374_PlaylistManager manager = Robolectric.buildIntentService(Audio263374_PlaylistManager.class).create().get();
		Playlist base = base263374();
		Audio263374_PlaylistManager.setCurrentPlaylist(base);
		assertBroadcast(send(manager, expand263374()), "Audio263374", "ERROR", "ERROR_EXPANDING");
		// Same instance: a failed expand leaves the current list in place.
		assertTrue("the base list stays", Audio263374_PlaylistManager.getCurrentPlaylist() == base);

		Audio263374_PlaylistManager.setCurrentPlaylist(null);
		// With no current list, EXPAND and SAVE fail too, and the saving flag is cleared
		// afterwards.
		assertBroadcast(send(manager, expand263374()), "Audio263374", "ERROR", "ERROR_EXPANDING");
		assertBroadcast(send(manager, save("Audio263374")), "Audio263374", "ERROR", "ERROR_SAVING");
		assertFalse(Audio263374_PlaylistManager.isSaving(app));

		Audio263374_PlaylistManager.setCurrentPlaylist(base);
		// CANCEL goes to onStartCommand rather than onHandleIntent, so it is seen before the
		// following EXPAND is handled.
		manager.onStartCommand(new Intent(P + "Audio263374.PlaylistManager.action.CANCEL"), 0, 1);
		List<Intent> sent = send(manager, expand263374());
		// The first broadcast reports the cancel, and the base list stays current.
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING.name(), sent.get(0).getStringExtra(X + "STATUS"));
		assertTrue(Audio263374_PlaylistManager.getCurrentPlaylist() == base);

		// A cancel that comes before the expand is handled is its one answer.
		Audio263631_PlaylistManager manager631 = Robolectric.buildIntentService(Audio263631_PlaylistManager.class).create().get();
		Audio263631_PlaylistManager.setCurrentPlaylist(base);
		manager631.onStartCommand(new Intent(P + "Audio263631.PlaylistManager.action.CANCEL"), 0, 1);
		// An EXPAND with no extras; the pending cancel answers it with a single error broadcast
		// and stores CANCELLED_EXPANDING as the status.
		sent = send(manager631, "EXPAND", "Audio263631");
		assertEquals(1, sent.size());
		assertBroadcast(sent, "Audio263631", "ERROR", "CANCELLED_EXPANDING");
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio263631_PlaylistManager.readStatus(app));
	}

}
