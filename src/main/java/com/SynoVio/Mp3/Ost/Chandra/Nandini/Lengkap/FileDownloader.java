/*
 * Downloads track files one intent at a time and reports each stage by broadcast. onStartCommand
 * runs on the main thread as each intent arrives and may raise the volatile cancelled flag for the
 * address in currentUri. onHandleIntent runs the queued download intents on the worker thread. The
 * copy loop checks that flag between reads, and currentUri is set only while a transfer is in
 * progress, so a CANCEL that arrives between downloads does nothing.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * IntentService that downloads FROM_URI to TO_PATH, one request at a time, and broadcasts
 * DOWNLOADING, then DOWNLOADED (echoing AUTOPLAY), CANCELLED or ERROR (with ERROR_MESSAGE). The
 * file is written beside TO_PATH with ".part" added and renamed once complete. Without OVERWRITE an
 * existing TO_PATH is kept and reported as downloaded. A response of an UNACCEPTABLE_MIME_TYPES
 * type is an error. CANCEL is acted on in onStartCommand, so it reaches the running download; it
 * stops only that one.
 */
public class FileDownloader extends IntentService {
	/**
	 * Address of the transfer now running, read by onStartCommand on the main thread; null between
	 * transfers.
	 */
	private volatile String currentUri;
	/**
	 * Reset at the start of each transfer so that an earlier cancel cannot stop a new one.
	 */
	private volatile boolean cancelled;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			String fromUri = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI");
			// Only a cancel naming the running address counts; a cancel for a queued or finished
			// download is dropped.
			if (fromUri != null && fromUri.equals(currentUri))
				cancelled = true;
		}
		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents with any action, such as CANCEL, are skipped here; download requests carry no
		// action.
		if (intent == null || intent.getAction() != null)
			return;
		final String fromUri = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI");
		final String toPath = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.TO_PATH");
		final String accept = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.ACCEPT_HEADER");
		final boolean autoplay = intent.getBooleanExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUTOPLAY", false);
		final boolean overwrite = intent.getBooleanExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.OVERWRITE", false);
		final ArrayList<String> unacceptables = intent.getStringArrayListExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.UNACCEPTABLE_MIME_TYPES");
		// Without both addresses the request ends silently, with no broadcast at all.
		if (fromUri == null || toPath == null)
			return;
		final File target = new File(toPath);
		// An existing target counts as done without a network request, so DOWNLOADING is never
		// sent in this case.
		if (!overwrite && target.exists()) {
			broadcastDownloaded(fromUri, toPath, autoplay);
			return;
		}
		currentUri = fromUri;
		cancelled = false;
		final Intent downloadingIntent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.FileDownloader.broadcast.DOWNLOADING");
		downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
		downloadingIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI", fromUri);
		downloadingIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.TO_PATH", toPath);
		sendBroadcast(downloadingIntent);
		// Writing to a .part sibling means a half-written file never sits at TO_PATH; the rename
		// at the end publishes it.
		final File temp = new File(toPath + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			if (accept != null)
				connection.setRequestProperty("Accept", accept);
			final int code = connection.getResponseCode();
			// Any status outside 200–299 becomes an error whose message is, for example, "404 Not
			// Found".
			if (code < 200 || code >= 300)
				throw new IOException(code + " " + connection.getResponseMessage());
			final String type = connection.getContentType();
			// Parameters and case are dropped before the lookup: "Audio/MPEG; charset=x" is
			// checked as "audio/mpeg", so the list entries must be lower case to match.
			if (type != null && unacceptables != null && unacceptables.contains(type.split(";")[0].trim().toLowerCase(Locale.ROOT)))
				throw new IOException("Unacceptable content type " + type);
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
				final byte[] buffer = new byte[8192];
				int n;
				// cancelled is tested before each read, so a cancel stops the copy after at most
				// one more 8192-byte chunk, and try-with-resources still closes both streams.
				while (!cancelled && (n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
			}
			// The partial .part file is removed before CANCELLED is sent, and no ERROR follows.
			if (cancelled) {
				temp.delete();
				final Intent cancelledIntent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.FileDownloader.broadcast.CANCELLED");
				cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
				cancelledIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI", fromUri);
				sendBroadcast(cancelledIntent);
			}
			else if (temp.renameTo(target))
				broadcastDownloaded(fromUri, toPath, autoplay);
			else
				throw new IOException("Unable to write " + toPath);
		}
		catch (IOException e) {
			// Reached on connection, status, content-type, write and rename failures; the .part
			// file is removed so a retry starts fresh.
			temp.delete();
			final Intent errorIntent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.FileDownloader.broadcast.ERROR");
			errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
			errorIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI", fromUri);
			// Falls back to toString when the exception has no message, so ERROR_MESSAGE is never
			// null.
			errorIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.ERROR_MESSAGE", e.getMessage() != null ? e.getMessage() : e.toString());
			sendBroadcast(errorIntent);
		}
		finally {
			if (connection != null)
				connection.disconnect();
			// Cleared on every path, including errors, so a late CANCEL for this address is
			// ignored.
			currentUri = null;
		}
	}

	/**
	 * Used both for a fresh download and for an existing file that was kept, so receivers cannot
	 * tell the two apart.
	 */
	private void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		final Intent downloadedIntent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.FileDownloader.broadcast.DOWNLOADED");
		downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		downloadedIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FROM_URI", fromUri);
		downloadedIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.TO_PATH", toPath);
		downloadedIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUTOPLAY", autoplay);
		sendBroadcast(downloadedIntent);
	}
}
