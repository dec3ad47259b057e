/*
 * Drives one MediaPlayer through a Playlist shared with the screens: play releases any previous
 * player and prepares the chosen track asynchronously, onPrepared seeks to startPosition and
 * starts it, and onCompletion advances the playlist or stops. Every state change passes through
 * setState, which mirrors the state into the playlist and broadcasts STATE_CHANGED; track changes,
 * now-playing text, seeks and errors have their own broadcasts. AudioCacheService is bound at
 * creation to play downloaded copies and to store positions and statuses in their records; until
 * it connects, tracks play from their address and nothing is stored.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;

/**
 * Started and bound service that plays the tracks of the Playlist instance it is handed, with one
 * MediaPlayer, and reports what it does in broadcasts. The screens bind it with the START action
 * and send the play, pause, stop, next and previous actions with startService.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	public enum AudioState {Preparing, Playing, Paused, Stopped}

	/** Offset in ms at which the next prepared track starts; 0 means from its start. */
	public int startPosition;
	private boolean autoPlay;
	private Playlist playlist;
	private MediaPlayer player;
	/**
	 * Echoed in every STATE_CHANGED broadcast; taken from the PLAYER_TYPE extra on bind and on
	 * PLAY, keeping the old value when the extra is absent.
	 */
	private int playerType;
	// The getters below are also read from the screens' background tasks.
	private volatile AudioState state = AudioState.Stopped;
	private volatile AudioItem currentItem;
	private volatile boolean streaming;
	// The offline cache, asked for the local file of a downloaded track.
	private AudioCacheService cacheService;
	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cast holds because the binder comes from a service in this same process.
			cacheService = (AudioCacheService) ((LocalBinder) binder).serviceReference.get();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheService = null;
		}
	};

	public AudioService() {
	}

	public String getPlayAction() {
		return "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.audio.action.PLAY";
	}

	public String getPauseAction() {
		return "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.audio.action.PAUSE";
	}

	public String getStopAction() {
		return "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.audio.action.STOP";
	}

	public String getNextAction() {
		return "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.audio.action.NEXT";
	}

	public String getPreviousAction() {
		return "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.audio.action.PREVIOUS";
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Keeps this very instance, so index and mode changes made by the screen are seen here. With
	 * autoplay on, its current track starts at once.
	 */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// With autoplay off the list is only stored, and nothing plays until a PLAY command.
		if (autoPlay && playlist != null)
			play(playlist.getCurrentIndex());
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public AudioState getState() {
		return state;
	}

	public boolean isPlaying() {
		return state == AudioState.Playing;
	}

	public boolean isPaused() {
		return state == AudioState.Paused;
	}

	public boolean isStopped() {
		return state == AudioState.Stopped;
	}

	/** True when the current track plays from the network, not from an asset, a file or the cache. */
	public boolean isStreaming() {
		return streaming;
	}

	public boolean hasTrack() {
		return currentItem != null;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public String getNowPlayingText() {
		AudioItem item = currentItem;
		if (item == null)
			return getString(R.string.no_track);
		if (item.title != null && item.title.length() > 0)
			return item.title;
		return item.uri;
	}

	/** Position in ms, or -1 while no track is prepared. */
	public int getCurrentPosition() {
		// Only Playing and Paused are queried; while Preparing the player exists but has no track
		// ready.
		if (player != null && (state == AudioState.Playing || state == AudioState.Paused))
			return player.getCurrentPosition();
		return -1;
	}

	/** Duration in ms, or -1 while no track is prepared. */
	public int getDuration() {
		if (player != null && (state == AudioState.Playing || state == AudioState.Paused))
			return player.getDuration();
		return -1;
	}

	public void seekTo(int msec) {
		if (player != null && (state == AudioState.Playing || state == AudioState.Paused)) {
			player.seekTo(msec);
			// Sent as soon as the seek is requested, before the player has finished it, and
			// carries the requested position.
			final Intent positionIntent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.POSITION_CHANGED");
			positionIntent.addCategory(Intent.CATEGORY_DEFAULT);
			positionIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.SEEK_POSITION", msec);
			sendBroadcast(positionIntent);
		}
	}

	public Playlist.RepeatMode getRepeatMode() {
		return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
	}

	public void setRepeatMode(Playlist.RepeatMode repeatMode) {
		if (playlist != null)
			playlist.repeatMode = repeatMode;
	}

	public Playlist.ShuffleMode getShuffleMode() {
		return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
	}

	@Override
	public IBinder onBind(Intent intent) {
		playerType = intent.getIntExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.PLAYER_TYPE", playerType);
		return new LocalBinder<>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an unknown action falls through every branch and does nothing.
		String action = intent != null ? intent.getAction() : null;
		if (getPlayAction().equals(action)) {
			playerType = intent.getIntExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.PLAYER_TYPE", playerType);
			// Without a TRACK_INDEX extra, PLAY replays or resumes the playlist's current index;
			// with no playlist the default 0 is rejected by play's null check.
			int index = playlist != null ? playlist.getCurrentIndex() : 0;
			play(intent.getIntExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.TRACK_INDEX", index));
		}
		else if (getPauseAction().equals(action)) {
			// Ignored unless playing, so a pause sent while Preparing leaves the track to start
			// once prepared.
			if (state == AudioState.Playing) {
				player.pause();
				setState(AudioState.Paused);
				// The state is already Paused here, which still lets getCurrentPosition read the
				// player.
				storeProgress(getCurrentPosition(), CacheItem.Status.PAUSED);
			}
		}
		else if (getStopAction().equals(action)) {
			// Stored before stop releases the player, since afterwards getCurrentPosition answers
			// -1.
			storeProgress(getCurrentPosition(), CacheItem.Status.STOPPED);
			stop();
		}
		else if (getNextAction().equals(action)) {
			if (playlist != null) {
				// The playlist picks the new index by its own rules; play then opens whatever
				// index it left current.
				playlist.next(Playlist.AdvanceReason.MANUAL);
				play(playlist.getCurrentIndex());
			}
		}
		else if (getPreviousAction().equals(action)) {
			if (playlist != null) {
				playlist.previous();
				play(playlist.getCurrentIndex());
			}
		}
		return Service.START_NOT_STICKY;
	}

	/**
	 * Plays the playlist's track at index. The paused current track, or the same track in a list
	 * loaded again, resumes where it was; any other track is prepared from its asset, from its
	 * file in the cache once downloaded (at the position stored there), or from its address.
	 */
	private void play(int index) {
		// An invalid index changes nothing, not even the playlist's current index.
		if (playlist == null || !playlist.isValidIndex(index))
			return;
		playlist.setCurrentIndex(index);
		AudioItem item = playlist.getItem(index);
		// E.g. after pausing track 2, PLAY for index 2 restarts the existing player at its paused
		// position instead of preparing the track again.
		if (state == AudioState.Paused && AudioItem.areSame(item, currentItem)) {
			player.start();
			setState(AudioState.Playing);
			return;
		}
		// The outgoing track's position is saved before its player is released; a Preparing player
		// reads -1 and stores nothing.
		storeProgress(getCurrentPosition(), CacheItem.Status.STOPPED);
		releasePlayer();
		currentItem = item;
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (item.isAsset()) {
				String folder = playlist.folder;
				// Asset names are relative to the playlist's folder, e.g. folder "music" and uri
				// "a.mp3" open "music/a.mp3"; a null or empty folder opens the uri from the assets
				// root.
				AssetFileDescriptor afd = getAssets().openFd(folder == null || folder.length() == 0 ? item.uri : folder + "/" + item.uri);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// The player keeps its own reference once setDataSource returns, so closing the
				// descriptor here does not stop playback.
				afd.close();
				streaming = false;
			}
			else if (cacheService != null && cacheService.isCached(item.uri) && new File(cacheService.getPath(item.uri)).exists()) {
				player.setDataSource(cacheService.getPath(item.uri));
				// Resumes a downloaded track at the position its record holds, replacing any
				// startPosition set before.
				startPosition = cacheService.getItem(item.uri).progress;
				streaming = false;
			}
			else {
				player.setDataSource(item.uri);
				streaming = true;
			}
			player.prepareAsync();
		}
		catch (Exception e) {
			fail();
			return;
		}
		// These go out while the player is still preparing; STATE_CHANGED with Playing comes later
		// from onPrepared.
		sendBroadcast(new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.TRACK_CHANGED").addCategory(Intent.CATEGORY_DEFAULT));
		final Intent textIntent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
		textIntent.addCategory(Intent.CATEGORY_DEFAULT);
		textIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.NOW_PLAYING_TEXT", getNowPlayingText());
		sendBroadcast(textIntent);
		setState(AudioState.Preparing);
	}

	private void stop() {
		releasePlayer();
		// With no item, hasTrack is false and the now-playing text falls back to no_track.
		currentItem = null;
		streaming = false;
		setState(AudioState.Stopped);
	}

	/**
	 * The current track's position and status go into its record when the cache holds one. Nothing
	 * is stored while no track is prepared (position -1).
	 */
	private void storeProgress(int position, CacheItem.Status status) {
		AudioItem item = currentItem;
		// contains rather than isCached, so any track the cache has a record for keeps its
		// position, streamed ones included.
		if (position != -1 && item != null && cacheService != null && cacheService.contains(item.uri))
			cacheService.setStatusAndProgress(item.uri, position, status);
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void fail() {
		// Built before stop clears the current item, so the message still names the track that
		// failed.
		String message = getString(R.string.playback_error, getNowPlayingText());
		stop();
		final Intent errorIntent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.ERROR_MESSAGE", message);
		sendBroadcast(errorIntent);
	}

	/** The state goes into the playlist too, so its rows show what the player does. */
	private void setState(AudioState newState) {
		state = newState;
		if (playlist != null)
			playlist.playerState = newState;
		final Intent stateIntent = new Intent("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.STATE_CHANGED");
		stateIntent.addCategory(Intent.CATEGORY_DEFAULT);
		stateIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.STATE", newState.name());
		stateIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.PLAYER_TYPE", playerType);
		stateIntent.putExtra("com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.CURRENT_ITEM", currentItem);
		sendBroadcast(stateIntent);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Cleared after use so the next track starts from 0 unless something sets it again.
		if (startPosition > 0)
			mp.seekTo(startPosition);
		startPosition = 0;
		mp.start();
		setState(AudioState.Playing);
	}

	/** A finished track is followed as the playlist's repeat and shuffle modes say. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// A finished track starts from its beginning the next time; its player is done, so no
		// end position is stored over that.
		storeProgress(0, CacheItem.Status.STOPPED);
		// Released before play runs, so play's own storeProgress finds no player, reads -1 and
		// stores nothing over the 0 just saved.
		releasePlayer();
		// next tells whether the playlist's modes give another track to play; when none is given
		// the service stops.
		if (playlist != null && playlist.next(Playlist.AdvanceReason.TRACK_ENDED))
			play(playlist.getCurrentIndex());
		else
			stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// BIND_AUTO_CREATE starts the cache service if it is not running; cacheService stays null
		// until onServiceConnected runs.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		// Pairs with the bind in onCreate.
		unbindService(cacheConnection);
		super.onDestroy();
	}
}
