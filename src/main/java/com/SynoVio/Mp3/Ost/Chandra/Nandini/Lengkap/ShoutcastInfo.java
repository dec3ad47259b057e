/*
 * Plain holder for the counts and song title parsed from a Shoutcast status page; a new instance
 * has every count at 0 and an empty title, and that state is what empty() stands for.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

/**
 * The status of a Shoutcast stream as its 7.html page gives it, read by MetadataTask.
 */
public class ShoutcastInfo {
    private static final ShoutcastInfo EMPTY = new ShoutcastInfo();

    public int currentListeners;
    /** Non-zero while the stream is online. */
    public int status;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    /** In kbit/s. */
    public int bitrate;
    String songTitle = "";

    /** The one instance that stands for "no stream info"; callers compare it by reference. */
    public static ShoutcastInfo empty() {
        return EMPTY;
    }

    /** The title of the song playing now; empty, never null, when there is none. */
    public String getSongTitle() {
        return songTitle;
    }
}
