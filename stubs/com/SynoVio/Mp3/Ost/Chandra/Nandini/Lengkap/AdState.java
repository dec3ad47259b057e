// Stand-in for the ad service's ad states; without the service an ad stays NOT_LOADED.
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

public final class AdState {
    public static final int NOT_LOADED = 0;
    public static final int LOADING = 1;
    public static final int LOADED = 2;
    public static final int SHOWN = 3;

    private AdState() {
    }
}
