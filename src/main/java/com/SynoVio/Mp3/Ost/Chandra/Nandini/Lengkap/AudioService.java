package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AudioService extends Service {
	public enum AudioState {Preparing, Playing, Paused, Stopped}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
