/*
 * Does its work on the IntentService worker thread, one intent at a time. The track is opened as a
 * stream, the sound type picks the shared folder and media store flags, the bytes are copied
 * through a media store stream or a plain file, and the new row becomes the default for that type.
 * Any exception in the try block leaves the action at ERROR, so a failure after the extras are
 * read still ends in exactly one broadcast.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies a track's audio into the shared folder of its sound type, registers it with the media
 * store as a ringtone, notification or alarm sound and makes it the default of that type. It
 * broadcasts RINGTONE_SET when done, or ERROR when it cannot.
 */
public class SetRingtoneService extends IntentService {
	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.AUDIO_ITEM");
		String folder = intent.getStringExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.AUDIO_FOLDER");
		// A missing type means TYPE_RINGTONE; any value other than the three known types gets the
		// ringtones folder with all three flags false.
		int type = intent.getIntExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		// Stays ERROR until a default has actually been set, so every early exit reports failure.
		String action = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.ERROR";
		// Asset tracks are read from the playlist's asset folder, any other track from its address.
		try (InputStream in = item.isAsset()
				? getAssets().open(folder == null || folder.length() == 0 ? item.uri : folder + "/" + item.uri)
				: new URL(item.uri).openStream()) {
			String directory = Environment.DIRECTORY_RINGTONES;
			if (type == RingtoneManager.TYPE_NOTIFICATION)
				directory = Environment.DIRECTORY_NOTIFICATIONS;
			else if (type == RingtoneManager.TYPE_ALARM)
				directory = Environment.DIRECTORY_ALARMS;
			// Both the file name and the title fallback come from the uri's last path segment,
			// e.g. sounds/evening.mp3 gives evening.mp3.
			String name = Uri.parse(item.uri).getLastPathSegment();
			String mimeType = URLConnection.guessContentTypeFromName(name);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.title != null && item.title.length() > 0 ? item.title : name);
			// When the extension yields no known type, audio/mpeg is stored.
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			// From Android 10 the media store makes the file in the shared folder and hands out a
			// stream to it; before, the file is written there and then registered by its path.
			Uri soundUri = null;
			OutputStream out;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				soundUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				out = getContentResolver().openOutputStream(soundUri);
			}
			else {
				File dir = Environment.getExternalStoragePublicDirectory(directory);
				// The mkdirs result is ignored; a folder that still does not exist makes the
				// FileOutputStream below throw, which ends in ERROR.
				dir.mkdirs();
				File file = new File(dir, name);
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				out = new FileOutputStream(file);
			}
			// Copies in 8 KB chunks until read returns -1; the output is closed before the row is
			// registered or set as default, so the stored file is complete by then.
			try (OutputStream output = out) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; )
					output.write(buffer, 0, n);
			}
			// On the pre-Android 10 path soundUri is still null here, so the written file is
			// registered now by its DATA path.
			if (soundUri == null)
				soundUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			// A null insert result sets no default and leaves the broadcast at ERROR.
			if (soundUri != null) {
				RingtoneManager.setActualDefaultRingtoneUri(this, type, soundUri);
				action = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.SetRingtoneService.RINGTONE_SET";
			}
		}
		catch (Exception e) {
			// reported as ERROR below
		}
		final Intent resultIntent = new Intent(action);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(resultIntent);
	}
}
