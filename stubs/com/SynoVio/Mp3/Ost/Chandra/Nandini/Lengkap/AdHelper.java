// Stand-in for the ad service's helper: no ad is ever held, so there is nothing to release.
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

public final class AdHelper {

    private AdHelper() {
    }

    public static void releaseAd() {
    }
}
