/*
 * resolve picks the application's declared label resource, falling back to R.string.app_name when
 * labelRes is 0; getTitle reads a positive resource id, and for 0 or below asks the package
 * manager for the application label.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.content.Context;

/**
 * The app's own title, used where no other text is at hand (e.g. "Listening to ..." when no
 * track is named).
 */
public final class AppLabel {

    private AppLabel() {
    }

    // The string resource of the app's label.
    public static int resolve(Context context) {
        int labelRes = context.getApplicationInfo().labelRes;
        return labelRes != 0 ? labelRes : R.string.app_name;
    }

    public static String getTitle(Context context, int titleRes) {
        return titleRes > 0 ? context.getString(titleRes)
                : context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
