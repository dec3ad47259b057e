/*
 * Saving runs on the IntentService worker thread, one request at a time, so two saves of the same
 * file never interleave, and MODE_PRIVATE opens the file for replacement rather than appending.
 * Neither result broadcast carries the map back.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * IntentService that writes the AudioCacheMap of the AUDIO_CACHE extra to the app's private file
 * named by FILENAME (a screen's AudioNNNNNN_cache.dat), then broadcasts SAVED or ERROR with that
 * name.
 */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		final String fileName = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILENAME");
		final AudioCacheMap map = intent.getParcelableExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.AUDIO_CACHE");
		String action = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCacheSaver.broadcast.ERROR";
		// A missing or empty name, or a missing map, skips writing and reports ERROR.
		if (fileName != null && fileName.length() > 0 && map != null) {
			try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)))) {
				map.write(out);
				// Set only once write has returned, so a failure inside write leaves ERROR.
				action = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.AudioCacheSaver.broadcast.SAVED";
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		final Intent resultIntent = new Intent();
		resultIntent.setAction(action);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.FILENAME", fileName);
		sendBroadcast(resultIntent);
	}
}
