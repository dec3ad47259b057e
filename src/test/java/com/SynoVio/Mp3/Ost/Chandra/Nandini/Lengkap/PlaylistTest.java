/*
 * Checks Playlist's index rules on a three-track list built through its Builder, which takes the
 * Robolectric application as its context. The first test moves the current index with previous,
 * next and setCurrentIndex under the default repeat mode, then under ALL_TRACKS and ONE_TRACK. The
 * second test shuffles one list and copies that order into a second list with the same id. It then
 * checks that both lists step through the same indexes.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** The Playlist rules the screens and the player rest on: advancing, shuffle order, identity. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	/** Audio263631's first three tracks: two asset tracks and a live stream. */
	private static Playlist build(String id) {
		Playlist.Builder builder = new Playlist.Builder(RuntimeEnvironment.getApplication());
		builder.id = id;
		builder.items.add(new AudioItem("Audio263631_1.mp3", "Title Song", "", AudioItem.Type.ASSET));
		builder.items.add(new AudioItem("Audio263631_2.mp3", "Closing Song", "", AudioItem.Type.ASSET));
		// The loopback address is only stored here; the tests check this item's type, and none of
		// them plays it.
		builder.items.add(new AudioItem("http://127.0.0.1:18080/;stream.mp3", "Live Radio", "", AudioItem.Type.STREAM));
		return builder.build();
	}

	@Test
	public void nextAndPreviousFollowTheRepeatMode() {
		Playlist p = build("a");
		assertEquals(3, p.size());
		assertTrue(p.getItem(2).type.isLiveStream());
		assertEquals(0, p.getCurrentIndex());
		p.previous();
		assertEquals("previous wraps to the last track", 2, p.getCurrentIndex());
		assertTrue(p.next(Playlist.AdvanceReason.MANUAL));
		assertEquals("a manual next always moves on", 0, p.getCurrentIndex());

		// With the repeat mode left at its default, a track ending on index 2 returns false and
		// keeps the index at 2.
		p.setCurrentIndex(2);
		assertFalse("the end of the list stops the player", p.next(Playlist.AdvanceReason.TRACK_ENDED));
		assertEquals(2, p.getCurrentIndex());
		p.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		assertTrue(p.next(Playlist.AdvanceReason.TRACK_ENDED));
		assertEquals(0, p.getCurrentIndex());
		// Under ONE_TRACK, a track end on index 0 returns true but stays on 0, while the manual
		// next below still moves on to 1.
		p.repeatMode = Playlist.RepeatMode.ONE_TRACK;
		assertTrue(p.next(Playlist.AdvanceReason.TRACK_ENDED));
		assertEquals(0, p.getCurrentIndex());
		assertTrue(p.next(Playlist.AdvanceReason.MANUAL));
		assertEquals(1, p.getCurrentIndex());
		// Index 7 is past the last index, which is 2, so the call leaves 1 in place.
		p.setCurrentIndex(7);
		assertEquals("a bad index is ignored", 1, p.getCurrentIndex());
	}

	@Test
	public void shuffledNextVisitsEveryTrackOnceAndTheOrderCanBeCopied() {
		Playlist shown = build("a");
		shown.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		shown.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		// Only shown is shuffled; played gets the same order through copyOrderFrom, which succeeds
		// because both lists carry the id "a".
		shown.shuffle();
		Playlist played = build("a");
		played.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		assertTrue(played.copyOrderFrom(shown));
		assertFalse("another list's order is not taken", build("b").copyOrderFrom(shown));

		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 3; i++) {
			shown.next(Playlist.AdvanceReason.MANUAL);
			// played keeps the default repeat mode, which makes no difference here because a
			// manual next moves on whatever the repeat mode is.
			played.next(Playlist.AdvanceReason.MANUAL);
			assertEquals(shown.getCurrentIndex(), played.getCurrentIndex());
			seen.add(shown.getCurrentIndex());
		}
		// Three steps that give three different indexes mean the shuffled pass reaches each track
		// exactly once.
		assertEquals(3, seen.size());
		shown.previous();
		played.previous();
		assertEquals(shown.getCurrentIndex(), played.getCurrentIndex());
	}

}
