/*
 * Opens the store link kept in the Market224800_sublink string, picking the target store from what
 * LinkHandler reports as available.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.content.Context;
import android.widget.Toast;

public class Market224800 {
    public void runIntent(Context context) {
        String link = context.getApplicationContext().getResources().getString(R.string.Market224800_sublink);

        if (LinkHandler.isAmazonAvailable()) {
            String id = LinkHandler.getAmazonId(link);
            // An empty Amazon id cannot form a link, so a toast is shown instead.
            if (id.length() > 0) {
                LinkHandler.openLink(
                        context,
                        "amzn://apps/" + id,
                        "http://www.amazon.com/gp/mas/dl/" + id
                );
            } else {
                Toast.makeText(
                        context,
                        R.string.unable_to_open_market_link,
                        Toast.LENGTH_SHORT
                ).show();
            }
        } else if (LinkHandler.isPlayStoreAvailable()) {
            String resolvedLink = LinkHandler.resolveLink(context, link);
            // A null or empty resolved link opens nothing.
            if (resolvedLink != null && !resolvedLink.equals(""))
                LinkHandler.openLink(context, resolvedLink, resolvedLink);
        } else {
            LinkHandler.openLink(
                    context,
                    "market://" + link,
                    (link.startsWith("details?") || link.startsWith("developer?")) ?
                            "http://play.google.com/store/apps/" + link :
                            (link.startsWith("dev?") ?
                                    "https://play.google.com/store/apps/" + link :
                                    "http://play.google.com/store/" + link
                            )
            );
        }
    }
}
