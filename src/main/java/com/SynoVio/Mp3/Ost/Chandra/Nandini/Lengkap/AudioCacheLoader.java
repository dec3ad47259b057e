/*
 * Loading runs on the IntentService worker thread, one request at a time, and the result only
 * comes back as a broadcast in the default category, so a caller must listen for both LOADED and
 * ERROR and tell requests apart by the FILENAME extra.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that reads the app's private file named by FILENAME into an AudioCacheMap and
 * broadcasts LOADED with the name and the map (AUDIO_CACHE), or ERROR with the name. A file not
 * written yet loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		final String fileName = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILENAME");
		AudioCacheMap map = null;
		// A missing or empty name skips reading, leaves map null and so ends in ERROR.
		if (fileName != null && fileName.length() > 0) {
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)))) {
				map = AudioCacheMap.read(in);
			}
			catch (FileNotFoundException e) {
				map = new AudioCacheMap();
			}
			catch (IOException | IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		final Intent resultIntent = new Intent();
		resultIntent.setAction(map != null ? "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCacheLoader.broadcast.LOADED" : "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCacheLoader.broadcast.ERROR");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The name is echoed even when null, so a listener can match the answer to its request.
		resultIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILENAME", fileName);
		if (map != null)
			resultIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUDIO_CACHE", map);
		sendBroadcast(resultIntent);
	}
}
