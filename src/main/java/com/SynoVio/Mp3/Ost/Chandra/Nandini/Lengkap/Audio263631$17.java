/*
 * Tag-lookup callback for one item. On success it clears the pending dialog and the refresh
 * action, takes title and description from the item and artist, album and year from the returned
 * tags (empty when null), updates the views, then shows the info dialog. Errors go to the
 * activity.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

final class Audio263631$17 implements TrackInfoTask.Callback {

	final Audio263631 audio;
	final AudioItem item;
	
	Audio263631$17(Audio263631 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onTagsLoaded(AudioItem info) {
		audio.removeDialog(3);
		audio.hideRefreshAction();
		audio.trackInfoTitle = item.title;

		if (info != null) {
			audio.trackInfoArtist = info.artist;
			audio.trackInfoAlbum = info.album;
			audio.trackInfoYear = info.year;
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		audio.updateTrackInfoViews();
		audio.showingTrackInfo = true;
		audio.refreshPlaylistView();
		audio.showDialog(2);
	}

	@Override
	public final void onError() {
		audio.showTrackInfoError();
	}
}
