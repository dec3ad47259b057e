package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Playlist rows as a screen shows them: titles, the current track and its state, tap and long press. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {

	@Test
	public void rowsShowTheTracksAndReportTapsAndLongPresses() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		Playlist.Builder builder = new Playlist.Builder(activity);
		builder.id = "Audio265167/playlist_745312_647135_265167";
		Playlist playlist = builder.fromResources(activity, R.array.Audio265167_track_files, R.array.Audio265167_track_titles,
				R.array.Audio265167_track_descriptions, R.array.Audio265167_track_types).build();
		playlist.setCurrentIndex(1);
		playlist.playerState = AudioService.AudioState.Playing;

		final List<String> calls = new ArrayList<String>();
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(new PlaylistAdapter(activity, position -> calls.add("click " + position),
				(ContextMenu menu, int position) -> calls.add("menu " + position), null, R.layout.audio_list_row_audio265167));
		activity.setContentView(list);
		((PlaylistAdapter) list.getAdapter()).setPlaylist(playlist);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);

		assertEquals(4, list.getChildCount());
		View row = list.getChildAt(1);
		assertEquals("Garden Theme", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
		assertEquals("Playing", ((TextView) row.findViewById(R.id.row_state)).getText().toString());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.row_state).getVisibility());

		row.performClick();
		row.performLongClick();
		assertEquals("[click 1, menu 1]", calls.toString());
	}
}
