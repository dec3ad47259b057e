/*
 * Binds a Playlist to RecyclerView rows, one per track. The current index is shown as an activated
 * row with a bold title and the player state's enum name. Taps and long presses go to two optional
 * listeners, keyed by adapter position. The adapter holds a reference to the playlist rather than
 * a copy, so setPlaylist is the one call that both swaps it and redraws every row.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Rows of a Playlist, one per track: the title, with the current track marked and its player
 * state shown. A tap reports the position; a long press opens the row's context menu, which the
 * listener fills.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {
	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public interface OnContextMenuListener {
		void onCreateContextMenu(ContextMenu menu, int position);
	}

	private final LayoutInflater inflater;
	private final OnItemClickListener clickListener;
	private final OnContextMenuListener contextMenuListener;
	/**
	 * Layout resource inflated for every row; it may lack row_title or row_state, in which case
	 * the holder keeps null there and binding skips that view.
	 */
	private final int rowLayout;
	private Playlist playlist;

	public PlaylistAdapter(Context c, OnItemClickListener clickListener, OnContextMenuListener contextMenuListener,
			Playlist playlist, int rowLayout) {
		this.inflater = LayoutInflater.from(c);
		this.clickListener = clickListener;
		this.contextMenuListener = contextMenuListener;
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Redraws all rows, since the new list may differ in length and in its current index.
		notifyDataSetChanged();
	}

	/**
	 * Null when there is no track at that position.
	 */
	public AudioItem getItem(int position) {
		return playlist == null ? null : playlist.getItem(position);
	}

	@Override
	public int getItemCount() {
		// A null playlist gives zero rows, so nothing is ever bound against it.
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new RowHolder(inflater.inflate(rowLayout, parent, false));
	}

	@Override
	public void onBindViewHolder(RowHolder holder, int position) {
		AudioItem item = getItem(position);
		// No null check is needed here: binding only happens for positions below getItemCount,
		// which is zero while playlist is null.
		boolean current = playlist.isCurrentIndex(position);
		holder.itemView.setActivated(current);
		if (holder.title != null) {
			// getItem returns null for a position with no track, which shows as an empty title.
			holder.title.setText(item == null ? "" : item.title);
			holder.title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		}
		if (holder.state != null) {
			holder.state.setText(current ? playlist.playerState.name() : "");
			holder.state.setVisibility(current ? View.VISIBLE : View.GONE);
		}
	}

	class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
		final TextView title;
		final TextView state;

		RowHolder(View row) {
			super(row);
			title = row.findViewById(R.id.row_title);
			state = row.findViewById(R.id.row_state);
			row.setOnClickListener(this);
			row.setOnCreateContextMenuListener(this);
		}

		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				// getAdapterPosition is the row's position at tap time, which can differ from the
				// position it was bound at after inserts or removals; it is
				// RecyclerView.NO_POSITION (-1) while a layout is pending.
				clickListener.onItemClick(getAdapterPosition());
			}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			if (contextMenuListener != null) {
				contextMenuListener.onCreateContextMenu(menu, getAdapterPosition());
			}
		}
	}
}
