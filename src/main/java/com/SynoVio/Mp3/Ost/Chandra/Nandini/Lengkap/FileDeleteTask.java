/*
 * Runs one File.delete on a background thread and hands its boolean outcome to the caller's
 * DeleteCallback on the main thread.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path off the main thread and reports the result on the main
 * thread.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	interface DeleteCallback {
		void onDeleteResult(boolean isSuccessful);
	}

	private final DeleteCallback callback;

	public FileDeleteTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		// Only the first path is used; the result is false when the file is missing or cannot be
		// removed.
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean isSuccessful) {
		callback.onDeleteResult(isSuccessful);
	}
}
