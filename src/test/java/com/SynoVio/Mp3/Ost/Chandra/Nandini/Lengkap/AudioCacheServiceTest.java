/*
 * Tests AudioCacheService by binding it directly, loading a cache file, and driving downloads from
 * a local HttpServer on a free port. The server serves a good track, a 404 and an HTML page.
 * Services the cache starts are taken from the shadow application's started-service queue and
 * built from those exact intents. A receiver registered in setUp records every cache broadcast,
 * and await idles the main looper so they arrive. A test stops the service so its map is saved,
 * then binds a fresh one to check what loads back.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The offline cache driven as the audio screens drive it: bound, requestCache with a screen's file
 * name, its members and its DOWNLOAD and DELETE intents. The services it starts are run from the
 * intents it sent; tracks come from a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Package prefix for every action and extra name the cache services use.
	 */
	static final String P = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.";
	/**
	 * Filled with 7 in setUp so a downloaded file can be compared byte for byte with what the
	 * server sent.
	 */
	static final byte[] TRACK = new byte[50000];

	final Application app = RuntimeEnvironment.getApplication();
	final List<Intent> broadcasts = new ArrayList<>();
	HttpServer server;
	String base;
	ServiceController<AudioCacheService> controller;
	AudioCacheService service;

	@Before
	public void setUp() throws Exception {
		Arrays.fill(TRACK, (byte) 7);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 picks a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/track.mp3", x -> {
			x.getResponseHeaders().set("Content-Type", "audio/mpeg");
			x.sendResponseHeaders(200, TRACK.length);
			try (OutputStream out = x.getResponseBody()) { out.write(TRACK); }
		});
		// 404 with length -1 sends no body.
		server.createContext("/missing.mp3", x -> { x.sendResponseHeaders(404, -1); x.close(); });
		// Answers 200 but with an HTML content type and body, which the test expects to end in
		// ERROR just like the 404.
		server.createContext("/page.mp3", x -> {
			x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			x.sendResponseHeaders(200, 6);
			try (OutputStream out = x.getResponseBody()) { out.write("<html>".getBytes()); }
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		IntentFilter filter = new IntentFilter();
		// Records the listed cache broadcasts and the saver's SAVED broadcast. They are delivered
		// on the main looper, which is why await idles it.
		for (String a : new String[] {"LOADED", "ERROR", "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED"})
			filter.addAction(P + "AudioCache.broadcast." + a);
		filter.addAction(P + "AudioCacheSaver.broadcast.SAVED");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@After
	public void tearDown() {
		// stop(0) closes the server at once without waiting for open exchanges.
		server.stop(0);
	}

	/** Idles the main looper until the condition holds; the started services work on their own threads. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Fails with an assertion after 10 s. It idles before the first check and again after
		// every 5 ms sleep.
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	Intent received(String action) {
		// Searches from the newest broadcast back, so the latest matching one is returned, or null
		// when none matches.
		for (int i = broadcasts.size() - 1; i >= 0; i--)
			if ((P + action).equals(broadcasts.get(i).getAction()))
				return broadcasts.get(i);
		return null;
	}

	/** Runs the service that the cache service has just started, from the intent it sent. */
	<T extends Service> ServiceController<T> runStarted(Class<T> type) {
		// Takes the next intent from the started-service queue and checks that it targets the
		// given class. It then builds that service with the intent and calls create and one
		// startCommand with flags 0 and start id 1.
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	/** Binds the cache service as a screen does and loads that screen's cache file. */
	void bindAndLoad() throws Exception {
		controller = Robolectric.buildService(AudioCacheService.class).create();
		// onBind returns a LocalBinder whose service reference yields the instance. Broadcasts are
		// then cleared so a LOADED from an earlier load cannot end the wait.
		service = (AudioCacheService) ((LocalBinder) controller.get().onBind(new Intent(app, AudioCacheService.class))).serviceReference.get();
		broadcasts.clear();
		service.requestCache("Audio263374_cache.dat");
		runStarted(AudioCacheLoader.class);
		await(() -> received("AudioCache.broadcast.LOADED") != null);
	}

	/** Stops the cache service, which saves its map, and binds a new one that loads it again. */
	void stopAndReload() throws Exception {
		// Destroying the service starts AudioCacheSaver. Waiting for SAVED before binding again
		// makes sure the loader reads the saved map.
		controller.destroy();
		runStarted(AudioCacheSaver.class);
		await(() -> received("AudioCacheSaver.broadcast.SAVED") != null);
		bindAndLoad();
	}

	ServiceController<FileDownloader> download(String uri, boolean autoplay) throws Exception {
		// startDownload must accept the request. The FileDownloader it starts is run, and the wait
		// ends on either DOWNLOADED or ERROR, so failing URLs return too.
		assertTrue(service.startDownload(uri, false, autoplay));
		ServiceController<FileDownloader> downloader = runStarted(FileDownloader.class);
		await(() -> received("AudioCache.broadcast.DOWNLOADED") != null || received("AudioCache.broadcast.ERROR") != null);
		return downloader;
	}

	@Test
	public void downloadLandsInTheCacheAndItsFileLoadsBack() throws Exception {
		String uri = base + "/track.mp3";
		bindAndLoad();
		download(uri, true);
		Intent downloaded = received("AudioCache.broadcast.DOWNLOADED");
		// The DOWNLOADED broadcast carries the source URL, the autoplay flag and the cached path.
		// That path lies in the cache directory and holds the served bytes.
		assertEquals(uri, downloaded.getStringExtra(P + "extra.FROM_URI"));
		assertTrue(downloaded.getBooleanExtra(P + "extra.AUTOPLAY", false));
		String path = service.getPath(uri);
		assertEquals(path, downloaded.getStringExtra(P + "extra.TO_PATH"));
		assertEquals(new File(service.getCacheDirectory()), new File(path).getParentFile());
		assertTrue(Arrays.equals(TRACK, Files.readAllBytes(new File(path).toPath())));
		assertTrue(service.getItem(uri).downloaded);
		assertEquals(CacheItem.Status.DOWNLOADED, service.getItem(uri).status);

		// After a save and reload, the entry, its downloaded flag and its path are unchanged.
		stopAndReload();
		assertTrue(service.contains(uri));
		assertTrue(service.getItem(uri).downloaded);
		assertEquals(path, service.getPath(uri));
	}

	@Test
	public void aTrackAlreadyCachedIsAnsweredFromTheCache() throws Exception {
		String uri = base + "/track.mp3";
		bindAndLoad();
		download(uri, false);
		// A second DOWNLOAD intent, start id 2, for a cached URL is answered with ALREADY_IN_CACHE
		// carrying the path and the autoplay flag. No service is started: the queue is empty
		// because the first download's intent was already taken.
		controller.withIntent(new Intent(P + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class)
				.putExtra(P + "extra.FROM_URI", uri).putExtra(P + "extra.AUTOPLAY", true)).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		Intent answer = received("AudioCache.broadcast.ALREADY_IN_CACHE");
		assertEquals(service.getPath(uri), answer.getStringExtra(P + "extra.TO_PATH"));
		assertTrue(answer.getBooleanExtra(P + "extra.AUTOPLAY", false));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aServerErrorOrAnHtmlPageEndsInError() throws Exception {
		bindAndLoad();
		for (String name : new String[] {"/missing.mp3", "/page.mp3"}) {
			String uri = base + name;
			// Cleared for each URL so the ERROR found belongs to this download.
			broadcasts.clear();
			download(uri, false);
			Intent error = received("AudioCache.broadcast.ERROR");
			assertNotNull(name, error);
			assertEquals(uri, error.getStringExtra(P + "extra.FILE"));
			assertNotNull(error.getStringExtra(P + "extra.ERROR_MESSAGE"));
			// A failed download leaves status ERROR, the URL not cached and no file at its path.
			assertEquals(CacheItem.Status.ERROR, service.getStatus(uri));
			assertFalse(service.isCached(uri));
			assertFalse(new File(service.getPath(uri)).exists());
		}
	}
}
