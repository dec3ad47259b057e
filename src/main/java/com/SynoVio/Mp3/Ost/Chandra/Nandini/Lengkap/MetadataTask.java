/*
 * Fetches a stream server's status page on a background thread, parses it into a ShoutcastInfo and
 * reports the result on the main thread. doInBackground stores the address and a status code in
 * fields. onPostExecute reads those fields and calls onError before onInfoLoaded whenever nothing
 * was parsed. The status field holds the HTTP code first, then -3 once the body has been read, so
 * a parse that returns null is reported as -3 and a thrown IOException as -1.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the status of a live Shoutcast stream from its 7.html page, on the host and port of the
 * stream address it is executed with. The page's body holds seven comma-separated values: current
 * listeners, status, peak listeners, max listeners, unique listeners, bitrate and the song title.
 */
public class MetadataTask extends TrackInfoTask<String, ShoutcastInfo> {
    /** Time allowed to connect, and to wait for data, in milliseconds. */
    private static final int TIMEOUT = 10000;

    /** Receives the stream's status on the main thread; nothing is delivered once cancelled. */
    public interface Callback {

        /** @param info the stream's status, or null when its status page could not be fetched or read */
        void onInfoLoaded(ShoutcastInfo info);

        /**
         * Tells why the status could not be had, just before onInfoLoaded(null).
         * @param uri the address of the stream whose status page failed
         * @param status the page's HTTP status code, or -1 when the page could not be fetched (no
         *            connection, a time-out or a read error), or -3 when the page holds no status
         */
        void onError(String uri, int status);
    }

    private final Callback callback;
    /** The stream address the task was executed with. */
    private String uri;
    /** Why doInBackground gave no status; see Callback.onError. */
    private int status;

    public MetadataTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected ShoutcastInfo doInBackground(String... params) {
        HttpURLConnection connection = null;
        // Stored before anything can fail, so onError always has the address.
        uri = params[0];
        try {
            URL stream = new URL(params[0]);
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) page.openConnection();
            // A Shoutcast server answers a client that is not a browser with the stream itself.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            status = connection.getResponseCode();
            // A code other than 200, such as 404, stays in status and reaches onError unchanged.
            if (status != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // Set before parsing so that a null parse result is reported as -3; a successful parse
            // leaves the value unused.
            status = -3;
            return parse(body.toString("UTF-8"));
        } catch (IOException e) {
            // Covers a malformed address, connect or read time-outs and read errors.
            status = -1;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(ShoutcastInfo info) {
        if (info == null) {
            callback.onError(uri, status);
        }
        callback.onInfoLoaded(info);
    }

    /**
     * Reads a 7.html page. The song title is all that follows the sixth comma, so it may hold
     * commas itself.
     * @return the values, or null when the page does not hold six numbers and a title
     */
    static ShoutcastInfo parse(String html) {
        // Tags are stripped first: "<body>5,1,9,100,4,128,Artist - Song</body>" becomes seven
        // fields, the last being "Artist - Song".
        String[] values = html.replaceAll("<[^>]*>", "").trim().split(",", 7);
        // Fewer than six commas means that some value is missing.
        if (values.length < 7) {
            return null;
        }
        ShoutcastInfo info = new ShoutcastInfo();
        try {
            info.currentListeners = Integer.parseInt(values[0].trim());
            info.status = Integer.parseInt(values[1].trim());
            info.peakListeners = Integer.parseInt(values[2].trim());
            info.maxListeners = Integer.parseInt(values[3].trim());
            info.uniqueListeners = Integer.parseInt(values[4].trim());
            info.bitrate = Integer.parseInt(values[5].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        // The title is not trimmed, so a space after the sixth comma is kept.
        info.songTitle = values[6];
        return info;
    }
}
