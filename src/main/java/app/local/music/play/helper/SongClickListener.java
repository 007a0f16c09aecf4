/*
 * Plays the tapped song by passing it to the fragment's playSong; the row position is ignored, so
 * the list order plays no part in which song starts.
 */
package app.local.music.play.helper;

import com.galvozo.media.musicplayer.adapter.MusicAdapter;
import com.galvozo.media.musicplayer.bean.Song;
import com.galvozo.media.musicplayer.fragment.PlayLocalMusicFragment;

/**
 * Plays the song of the row that was tapped.
 */
public class SongClickListener implements MusicAdapter.OnItemClickListener {
    private final PlayLocalMusicFragment fragment;

    public SongClickListener(PlayLocalMusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(Song song, int position) {
        fragment.playSong(song);
    }
}
