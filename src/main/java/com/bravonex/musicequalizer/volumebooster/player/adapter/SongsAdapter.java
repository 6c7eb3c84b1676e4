/*
 * RecyclerView adapter that lists songs with title, artist, duration and thumbnail, and shows a
 * loading indicator on the row marked as playing. mSongs is the list currently displayed.
 * mSongsFilter takes the full list on the first filter pass; later passes search it, and
 * clearTextFilter restores it. A title filter replaces mSongs with case-insensitive substring
 * matches. A click passes the song and the displayed list to the listener. A long press selects
 * the title view, and a following release, move or outside touch deselects it.
 */
package com.bravonex.musicequalizer.volumebooster.player.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravonex.musicequalizer.volumebooster.R;
import com.bravonex.musicequalizer.volumebooster.player.model.Song;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.SimpleViewHolder> implements Filterable {

    private final SongSelectedListener mSongSelectedListener;
    private final Context mContext;
    private ArrayList<Song> mSongs;
    private ArrayList<Song> mSongsFilter;
    /**
     * -1 means no row is marked as playing.
     */
    private int positionPlaying = -1;

    public SongsAdapter(@NonNull Context context,
                        @NonNull ArrayList<Song> data, @NonNull SongSelectedListener songSelectedListener) {
        mContext = context;
        mSongs = data;
        mSongSelectedListener = songSelectedListener;
    }

    /**
     * Replaces the displayed list; the next filter pass takes it as the full list.
     */
    public void swapSongs(@NonNull ArrayList<Song> data) {
        mSongs = data;
        // Clearing the saved full list makes the next filter pass take the new list as its source.
        mSongsFilter = null;
        notifyDataSetChanged();
    }

    /**
     * Example with 10 rows, moving from 3 to 7: row 3 is rebound and hides its indicator, then row
     * 7 is rebound and shows it. An out-of-range pos leaves positionPlaying as it was.
     */
    public void setPositionPlaying(int pos) {
        if (positionPlaying >= 0 && positionPlaying < getItemCount()) {
            notifyItemChanged(positionPlaying);
        }
        if (pos >= 0 && pos < getItemCount()) {
            positionPlaying = pos;
            notifyItemChanged(positionPlaying);
        }
    }

    @Override
    @NonNull
    public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.song_item, viewGroup, false);

        return new SimpleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
        // Any exception while binding is caught and dropped, so the row keeps whatever it showed
        // before.
        try {
            Song localSong = mSongs.get(holder.getAdapterPosition());
            String name = localSong.title; //song name
            String artist = localSong.artistName;

            holder.title.setText(name);
            holder.description.setText(artist);
            holder.duration.setText(Song.formatDuration(localSong.duration));

            // A missing image loads the bundled thumbnail, which also replaces a recycled row's
            // earlier picture.
            if (localSong.image != null) {
                Glide.with(mContext).load(localSong.image).into(holder.imgSong);
            } else {
                Glide.with(mContext).load(R.drawable.ic_thumb).into(holder.imgSong);
            }
            // Visibility is set in both branches because a recycled holder may still show the
            // indicator from another row.
            if (position == positionPlaying) {
                holder.avi.setVisibility(View.VISIBLE);
            } else {
                holder.avi.setVisibility(View.INVISIBLE);
            }

            int accent = ContextCompat.getColor(mContext, R.color.colorAccent);
            holder.duration.setTextColor(accent);
        } catch (Exception ignored) {
        }

    }

    @Override
    public int getItemCount() {
        // A null list, which a filter pass with a null constraint publishes, counts as zero rows.
        return mSongs != null ? mSongs.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                try {
                    FilterResults result = new FilterResults();
                    ArrayList<Song> songList = new ArrayList<>();
                    // The first pass saves the unfiltered list, so later queries search all songs
                    // and not just the previous matches.
                    if (mSongsFilter == null) {
                        mSongsFilter = mSongs;
                    }
                    // With a null constraint, values stay null and publishing empties the
                    // displayed list.
                    if (constraint != null) {
                        if (mSongsFilter != null && mSongsFilter.size() > 0) {
                            for (final Song song : mSongsFilter) {
                                // Case-insensitive substring match: "lo" matches "Hello" and
                                // "Lonely", and an empty constraint matches every title.
                                if (song.title.toLowerCase().contains(
                                        constraint.toString().toLowerCase()))
                                    songList.add(song);
                            }
                        }
                        result.values = songList;
                    }
                    return result;
                } catch (Exception ignored) {
                }
                return null;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Only the displayed list is replaced; the full list stays in mSongsFilter.
                mSongs = (ArrayList<Song>) results.values;
                notifyDataSetChanged();
            }

        };
    }

    /**
     * Before the first filter pass, when mSongsFilter is still null, the shown list is kept.
     */
    public void clearTextFilter() {
        if (mSongsFilter != null) {
            mSongs = mSongsFilter;
        }
        notifyDataSetChanged();
    }

    public interface SongSelectedListener {
        /**
         * songList is the list displayed at click time, so after filtering it holds only the
         * matching songs.
         */
        void onSongSelected(@NonNull Song localSong, @NonNull ArrayList<Song> songList);

    }

    class SimpleViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

        AVLoadingIndicatorView avi;
        ImageView imgSong;
        TextView title;
        TextView description;
        TextView duration;
        /**
         * Records a long press so the touch handler deselects the title only after one.
         */
        private boolean sSongLongPressed = false;

        SimpleViewHolder(@NonNull View itemView) {
            super(itemView);
            try {
                avi = itemView.findViewById(R.id.avi);
                imgSong = itemView.findViewById(R.id.img_song);
                title = itemView.findViewById(R.id.title);
                description = itemView.findViewById(R.id.description);
                duration = itemView.findViewById(R.id.duration);

                avi.setVisibility(View.INVISIBLE);

                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
                itemView.setOnTouchListener(this);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onClick(@NonNull View v) {
            // The position indexes the displayed list, which may be filtered.
            Song localSong = mSongs.get(getAdapterPosition());

            // Notify the listener of the selected song
            mSongSelectedListener.onSongSelected(localSong, mSongs);
        }

        @Override
        public boolean onLongClick(@NonNull View v) {
            if (!sSongLongPressed) {
                title.setSelected(true);

                sSongLongPressed = true;
            }

            // Returning true consumes the long press, so the click handler does not also fire for
            // it.
            return true;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
            // Release, move or an outside touch ends the long-press highlight.
            if (((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                    || (event.getAction() == MotionEvent.ACTION_MOVE)) && sSongLongPressed) {
                title.setSelected(false);
                sSongLongPressed = false;
            }
            // Returning false leaves the event to the view's own click and long-click handling.
            return false;
        }
    }
}
