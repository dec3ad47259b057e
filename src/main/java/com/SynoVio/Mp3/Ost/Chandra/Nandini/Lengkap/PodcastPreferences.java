/*
 * Maps the stored name back to a PlayerType constant; STREAM is returned when nothing is stored or
 * the name matches no constant.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's playback preferences.
 */
public class PodcastPreferences {
	static final String PREF_PLAYER_TYPE = "PLAYER_TYPE";

	public static PlayerType getPlayerType(Context c) {
		String name = PreferenceManager.getDefaultSharedPreferences(c).getString(PREF_PLAYER_TYPE, null);
		for (PlayerType t : PlayerType.values()) {
			if (t.name().equals(name)) {
				return t;
			}
		}
		return PlayerType.STREAM;
	}
}
