/*
 * Holds the pieces the tag tasks share. readTags fills a blank AudioItem from a retriever whose
 * source is set, release frees the retriever, and deliver routes a result to the callback. A
 * subclass reads in doInBackground and calls deliver from onPostExecute, which AsyncTask replaces
 * with onCancelled for a cancelled task.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Base of the tasks that fetch a track's details for the track info dialog: MetadataTask for a
 * live stream, AssetInfoTask and StreamInfoTask for the tags of a file. The audio screens keep the
 * running task in one field, so that cancelling the progress dialog can cancel it.
 */
public abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    /**
     * Receives the tags read by AssetInfoTask or StreamInfoTask, on the main thread. Nothing is
     * delivered once the task is cancelled.
     */
    public interface Callback {

        /**
         * @param tags an item that holds the artist, album and year of the file's tags (each null
         *            when the file has no such tag)
         */
        void onTagsLoaded(AudioItem tags);

        /** The file could not be read. */
        void onError();
    }

    /**
     * Reads artist, album and year from a retriever whose data source is set, into an item that
     * holds only those.
     */
    static AudioItem readTags(MediaMetadataRetriever retriever) {
        // All four constructor arguments are null, so only the three tag fields set below carry
        // anything.
        AudioItem tags = new AudioItem(null, null, null, null);
        tags.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        tags.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        tags.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        return tags;
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            // On newer platform versions release declares IOException, which must be caught here.
            retriever.release();
        } catch (IOException e) {
            // Nothing is left to free.
        }
    }

    /** Hands tags read by doInBackground to the callback; null tags mean the file was unreadable. */
    static void deliver(Callback callback, AudioItem tags) {
        // Exactly one of the two callback methods runs for each result delivered.
        if (tags != null) {
            callback.onTagsLoaded(tags);
        } else {
            callback.onError();
        }
    }
}
