// Stand-in for the ad service's banner loader: the ad service is not part of this build, so no
// banner is loaded and the container stays empty.
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBannerLoader {

    private AdBannerLoader() {
    }

    public static void load(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
    }

    public static void load(Activity activity, LinearLayout layout) {
        load(activity, layout, AdConfig.Placement.CONTENT);
    }

    public static void refresh() {
    }
}
