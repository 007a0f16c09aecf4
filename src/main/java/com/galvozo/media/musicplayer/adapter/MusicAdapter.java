/*
 * Binds a list of Song objects to RecyclerView rows. The adapter reads the caller's list on every
 * bind and count, so the list's owner changes it and then notifies the adapter. A tap on a row
 * looks up that row's current position at tap time and passes the song and position to the single
 * registered listener.
 */
package com.galvozo.media.musicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvozo.media.musicplayer.R;
import com.galvozo.media.musicplayer.bean.Song;

import java.util.List;

/**
 * Shows the songs of the list it is given, one row each (title, then singer, album and length),
 * and hands a tapped row's song to the item click listener.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.SongViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Song song, int position);
    }

    private final Context context;
    /**
     * Shared with the caller; getItemCount, binding and clicks all read it directly.
     */
    private final List<Song> songs;
    /**
     * May stay null, and taps are then ignored; because it is read at tap time, a listener set
     * later still takes effect.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * The list is kept, not copied: whoever fills it calls notifyDataSetChanged afterwards.
     */
    public MusicAdapter(Context context, List<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_local_music_song, parent, false);
        SongViewHolder holder = new SongViewHolder(view);
        // The handler is attached once per created holder, not on every bind, and asks for the
        // position only when tapped, so a recycled row reports the song it shows now.
        view.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            // NO_POSITION comes back while the row is being removed or its data is pending, and
            // such taps are dropped.
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(songs.get(position), position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {
        Song song = songs.get(position);
        // Duration is in milliseconds and truncated to whole seconds: 215,900 ms gives 215 s,
        // passed to the detail string as 3 minutes and 35 seconds.
        int seconds = song.getDuration() / 1000;
        holder.title.setText(song.getTitle());
        holder.detail.setText(context.getString(R.string.music_song_detail,
                song.getSinger(), song.getAlbum(), seconds / 60, seconds % 60));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public static class SongViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView detail;

        public SongViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.song_title_text_view);
            detail = itemView.findViewById(R.id.song_detail_text_view);
        }
    }
}
