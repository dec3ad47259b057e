/*
 * Receives the result of a TrackInfoTask for one AudioItem and shows it on the Audio265167 it was
 * made for, closing dialog 3, refreshing the list and opening dialog 2; errors go to
 * showTrackInfoError.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

final class Audio265167$17 implements TrackInfoTask.Callback {

    final Audio265167 this$0;
    final AudioItem val$item;

    Audio265167$17(Audio265167 audio265167, AudioItem item) {

        super();
        this.this$0 = audio265167;
        this.val$item = item;
    }

    @Override
    public final void onTagsLoaded(AudioItem trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.stopRefreshAnimation();
        this.this$0.trackInfoTitle = this.val$item.title;
        // Without tags the artist, album and year are blanked, so values from an earlier item are
        // not shown; title and description always come from the item, and the Shoutcast field is
        // always cleared.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.updateTrackInfoViews();
        this.this$0.showingTrackInfo = true;
        this.this$0.refreshList();
        this.this$0.showDialog(2);
    }

    @Override
    public final void onError() {
        this.this$0.showTrackInfoError();
    }
}
