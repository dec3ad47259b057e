package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

final class Audio263631$16 implements MetadataTask.Callback
{
	final Audio263631 audio;
	final AudioItem item;

	Audio263631$16(Audio263631 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(ShoutcastInfo info)
	{
		audio.showTrackInfo(item, info);
	}

	@Override
	public final void onError(String uri, int status)
	{
		// Only statuses -3 and -1 keep the stream's uri on the activity; other errors are dropped.
		switch (status)
		{
		case -3:
		case -1:
			audio.lastBadUri = uri;
			break;
		default:
			break;
		}
	}
}
