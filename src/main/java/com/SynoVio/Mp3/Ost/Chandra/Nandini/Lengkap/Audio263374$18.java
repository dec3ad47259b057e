/*
 * Shows track info for an item without any tag data: it clears the pending dialog and the refresh
 * action, fills title and description from the item, leaves every other field empty, and opens the
 * info dialog.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

final class Audio263374$18 implements Runnable
{
	final Audio263374 audio;
	final AudioItem item;

	Audio263374$18(Audio263374 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.hideRefreshAction();
		audio.refreshPlaylistView();
		audio.trackInfoTitle = item.title;
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		audio.updateTrackInfoViews();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
