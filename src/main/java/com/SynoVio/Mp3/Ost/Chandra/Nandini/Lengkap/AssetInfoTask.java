/*
 * Opens the asset's byte range in a MediaMetadataRetriever on a worker thread, reads its tags
 * through readTags, and passes the AudioItem, or null when the data can't be read, to the callback
 * through deliver. Only the first descriptor given to execute is used, and the task owns it: the
 * retriever is released and the descriptor closed on every path.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags (artist, album, year) of a track packaged in the app's assets, from the
 * AssetFileDescriptor it is executed with. The descriptor is closed when the task is done.
 */
public class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor, AudioItem> {
    private final Callback callback;

    public AssetInfoTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected AudioItem doInBackground(AssetFileDescriptor... params) {
        AssetFileDescriptor fd = params[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The offset and length select this asset's bytes within the package file that the
            // descriptor points into.
            retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            // setDataSource throws for data that is no media file it can read.
            return null;
        } finally {
            release(retriever);
            try {
                fd.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }

    @Override
    protected void onPostExecute(AudioItem tags) {
        deliver(callback, tags);
    }
}
