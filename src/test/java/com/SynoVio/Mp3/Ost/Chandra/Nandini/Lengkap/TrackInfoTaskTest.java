/*
 * Runs StreamInfoTask against Robolectric's ShadowMediaMetadataRetriever, which returns tags or
 * throws according to what was registered for each data source. The test records which
 * TrackInfoTask.Callback method the task calls. run drives the AsyncTask to completion
 * synchronously, feedTags registers an artist, album and year for a URL, and assertTags checks
 * that those values came back with no error.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** StreamInfoTask with Robolectric's metadata retriever fed a track's tags. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {

    /**
     * Holds whatever the task reports; tags stays null and error stays false until a callback
     * fires.
     */
    static class Result implements TrackInfoTask.Callback {
        AudioItem tags;
        boolean error;

        @Override
        public void onTagsLoaded(AudioItem tags) {
            this.tags = tags;
        }

        @Override
        public void onError() {
            error = true;
        }
    }

    @SafeVarargs
    static <P> Result run(TrackInfoTask<P, ?> task, Result result, P... params) {
        PausedExecutorService executor = new PausedExecutorService();
        // Background work waits in the paused executor until runAll. Idling the main looper after
        // that delivers the posted result to the callback, so swapping these two steps would leave
        // the callback unrun.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        task.execute(params);
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Tags are keyed by data source, so the URL given here must be the same string the task later
     * reads.
     */
    static void feedTags(DataSource source) {
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_YEAR, "2014");
    }

    static void assertTags(Result result) {
        assertFalse(result.error);
        assertEquals("Artist", result.tags.artist);
        assertEquals("Album", result.tags.album);
        assertEquals("2014", result.tags.year);
    }

    @Test
    public void streamInfoTaskReadsTheTagsOrReportsAnUnreadableFile() {
        feedTags(DataSource.toDataSource("http://localhost/track.mp3"));
        Result result = new Result();
        assertTags(run(new StreamInfoTask(result), result, "http://localhost/track.mp3"));

        // Registering an exception makes reading this URL throw. The assertions below expect
        // onError from the task and no tags.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("http://localhost/missing.mp3"),
                new IllegalArgumentException());
        result = new Result();
        run(new StreamInfoTask(result), result, "http://localhost/missing.mp3");
        assertTrue(result.error);
        assertNull(result.tags);
    }
}
