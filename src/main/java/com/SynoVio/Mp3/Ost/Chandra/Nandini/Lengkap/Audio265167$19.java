package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.widget.Toast;

final class Audio265167$19 implements Runnable {

    final Audio265167 this$0;

    Audio265167$19(Audio265167 audio265167) {
        super();
        this.this$0 = audio265167;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0,
                R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
