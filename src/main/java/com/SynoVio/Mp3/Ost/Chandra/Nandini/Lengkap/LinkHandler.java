package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.net.URISyntaxException;

/**
 * Opens links outside the screens: web and store addresses in another app, and the special
 * "intent:" links of the pages, which name the intent to launch (for example another screen of
 * this app with its NAVIGATION_PAGE extra).
 */
public final class LinkHandler {

    private LinkHandler() {
    }

    // Opens the address in the app that views it; throws ActivityNotFoundException when none does.
    public static void openUrl(Context context, String url) {
        context.startActivity(viewIntent(context, url));
    }

    public static boolean isSpecialUrl(String url) {
        // Only the prefix is checked; whether the rest can be parsed is left to handleSpecialUrl.
        return url.startsWith("intent:");
    }

    // Launches the intent that the link names; false when it cannot be read or nothing handles it.
    public static boolean handleSpecialUrl(Activity activity, String url) {
        try {
            // URI_INTENT_SCHEME parses the link in the intent: format, restoring the action,
            // target and extras it encodes.
            activity.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
            return true;
        } catch (URISyntaxException | ActivityNotFoundException e) {
            return false;
        }
    }

    // Amazon's devices take store links through the Amazon store.
    public static boolean isAmazonAvailable() {
        // Compares the device maker string case-insensitively, so any capitalisation matches.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    // "details?id=PKG" gives Amazon's "android?p=PKG"; any other link gives "".
    public static String getAmazonId(String link) {
        // Everything after the prefix is kept, so "details?id=a.b&hl=en" gives
        // "android?p=a.b&hl=en".
        return link.startsWith("details?id=") ? "android?p=" + link.substring("details?id=".length()) : "";
    }

    // This build sends store links through market:// (Market224800's last branch).
    public static boolean isPlayStoreAvailable() {
        return false;
    }

    // The market:// address of the link when a store app takes it, else null.
    public static String resolveLink(Context context, String link) {
        String uri = "market://" + link;
        return viewIntent(context, uri).resolveActivity(context.getPackageManager()) != null ? uri : null;
    }

    // Opens the first address, else the fallback, else says that the store link cannot be opened.
    public static void openLink(Context context, String uri, String fallbackUrl) {
        try {
            openUrl(context, uri);
        } catch (ActivityNotFoundException e) {
            try {
                openUrl(context, fallbackUrl);
            } catch (ActivityNotFoundException fallbackError) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static Intent viewIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a service or application context needs a new task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
