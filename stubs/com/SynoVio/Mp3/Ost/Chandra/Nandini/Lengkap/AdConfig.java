// Stand-in for the ad service's settings: the one placement the screens ask for, the banner in
// their contentAdLayout.
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

public final class AdConfig {

    private AdConfig() {
    }

    public enum Placement {
        CONTENT
    }
}
