/*
 * Base for interstitial ad helpers: it runs a caller's pending action around an ad show, releases
 * the ad, and tracks audio service state through one static broadcast receiver. show stores the
 * action and runs it at once when the ad is not loaded, when tryShow fails, or while the state is
 * still loading; otherwise onActivityPause or onActivityStop runs it. runPendingAction clears the
 * action after running it, so each stored action runs at most once.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class InterstitialHelperBase {
	/**
	 * Null means no receiver is registered; registerStateReceiver creates at most one until
	 * unregisterStateReceiver clears it.
	 */
	private static AudioServiceReceiver stateReceiver;
	static Context appContext;
	static boolean isShowing = false;
	static boolean awaitingItem = false;
	static AudioItem currentItem;
	boolean shouldShow = true;
	private Runnable pendingAction;

	public static class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.STATE_CHANGED"
					.equals(intent.getAction())) {
				String stateString = intent.getStringExtra(
						"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.STATE"
				);
				// valueOf needs the extra to name an AudioState constant exactly; a missing or
				// unknown value throws.
				switch (AudioService.AudioState.valueOf(stateString)) {
					case Paused:
						if (awaitingItem) {
							currentItem = intent.getParcelableExtra(
									"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.extra.CURRENT_ITEM"
							);

							// One-shot: only the first Paused broadcast after awaitingItem is set
							// stores the item.
							awaitingItem = false;
						}
						break;
					default:
						break;
				}
			}
		}
	}

	static void registerStateReceiver(Context context) {
		if (stateReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.broadcast.STATE_CHANGED"
			);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			stateReceiver = new AudioServiceReceiver();
			context.registerReceiver(stateReceiver, filter);
		}
	}

	static void unregisterStateReceiver(Context context) {
		if (stateReceiver != null) {
			try {
				context.unregisterReceiver(stateReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			stateReceiver = null;
		}
	}

	protected abstract int getAdState();

	private void runPendingAction() {
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}

	public final boolean show(Activity activityContext, Runnable action) {
		pendingAction = action;

		if (getAdState() == AdState.NOT_LOADED) {
			runPendingAction();
			AdHelper.releaseAd();
		}

		boolean shown = this.tryShow(activityContext);

		if (!shown || getAdState() == AdState.LOADING) {
			runPendingAction();
			AdHelper.releaseAd();
		}

		return shown;
	}

	protected abstract boolean hasAd();

	protected abstract void load();

	protected void onDismissed() {
	}

	protected final void onActivityPause() {
		// On pause the action runs only if the ad was loaded or shown, but the ad is released
		// either way.
		if (getAdState() == AdState.LOADED || getAdState() == AdState.SHOWN) {
			runPendingAction();
		}

		AdHelper.releaseAd();
	}

	protected final void onActivityStop() {
		if (getAdState() == AdState.SHOWN) {
			runPendingAction();
		}

		AdHelper.releaseAd();
	}

	protected abstract boolean isReady(Activity activityContext);

	protected abstract boolean tryShow(Activity activityContext);
}
