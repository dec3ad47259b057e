package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports in a long toast that track info is unavailable.
 */
final class Audio263631$19 implements Runnable {

	final Audio263631 audio;

	Audio263631$19(Audio263631 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
