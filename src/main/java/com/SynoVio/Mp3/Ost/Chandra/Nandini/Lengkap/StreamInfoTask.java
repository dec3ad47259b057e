/*
 * Runs on the AsyncTask worker thread. A MediaMetadataRetriever is pointed at the address in
 * params[0], its tags are read through TrackInfoTask.readTags, and the retriever is released in
 * every case. onPostExecute then hands the tags, or null on failure, to the callback through
 * deliver.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags (artist, album, year) of a track that is neither a live stream nor an asset, from
 * the web address it is executed with.
 */
public class StreamInfoTask extends TrackInfoTask<String, AudioItem> {
    private final Callback callback;

    public StreamInfoTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected AudioItem doInBackground(String... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(params[0], new HashMap<String, String>());
            return readTags(retriever);
        } catch (RuntimeException e) {
            // setDataSource throws for an address it cannot open or read as media.
            return null;
        } finally {
            release(retriever);
        }
    }

    @Override
    protected void onPostExecute(AudioItem tags) {
        deliver(callback, tags);
    }
}
