/*
 * Shows a list of local audio files and plays them through one MediaPlayer, with play/pause,
 * previous/next, a seek bar and three play modes cycled by a button. When read-storage permission
 * is granted, onViewCreated starts LocalMusicLoader on its own thread and wires every control;
 * without it, only a notice is shown. Taps and completions all lead to playSong, which resets and
 * prepares the player, records the index, updates the action bar and starts a progress thread. The
 * handlers share songs, currentIndex, playMode and the seeking flag, which that thread reads.
 */
package com.galvozo.media.musicplayer.fragment;

import app.local.music.play.helper.LocalMusicLoader;
import app.local.music.play.helper.SongClickListener;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvozo.media.musicplayer.R;
import com.galvozo.media.musicplayer.adapter.MusicAdapter;
import com.galvozo.media.musicplayer.bean.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * @className: PlayLocalMusicFragment
 * @description: 播放本地音频的Fragment
 */
public class PlayLocalMusicFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Polls the player while it plays and copies its position into the seek bar, skipping the
     * update while the user drags the thumb.
     */
    public Runnable progressUpdater;
    public ImageView playModeView;
    public ImageView skipNextView;
    public ImageView skipPreviousView;
    public ImageView playOrPauseView;
    public SeekBar seekBar;
    public RecyclerView musicRecyclerView;
    public TextView noPermissionView;
    public MusicAdapter musicAdapter;


    public MediaPlayer mediaPlayer;


    /**
     * The adapter is built over this same list instance in onCreate.
     */
    public List<Song> songs = new ArrayList<>();


    /**
     * Stays -1 until a song is chosen; the play button and the seek handler both test for -1.
     */
    public int currentIndex = -1;


    /**
     * The mode constants are drawable ids, so the current mode value is also the icon that
     * applyPlayMode shows.
     */
    public final int queueMode = R.drawable.ic_queue;


    public final int repeatOneMode = R.drawable.ic_repeat_one;


    public final int randomMode = R.drawable.ic_random;


    public int playMode = randomMode;


    /**
     * Set while the user drags the thumb so that progressUpdater does not overwrite the dragged
     * position.
     */
    public boolean seeking = false;


    /**
     * The player throws IllegalStateException in an invalid state, for example after release; this
     * returns false then, which ends the polling loop.
     */
    public final boolean isPlaying() {
        boolean result;
        try {
            result = mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


    public PlayLocalMusicFragment() {
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                // One thousandth of the duration, computed once per thread start: a 240000 ms song
                // polls every 240 ms, so the bar moves in about 1000 steps.
                int pollIntervalMs = mediaPlayer.getDuration() / 1000;
                while (isPlaying()) {
                    if (!seeking) {
                        try {
                            seekBar.setProgress(mediaPlayer.getCurrentPosition());
                        } catch (IllegalStateException e) {
                            // Stops polling if the player has left a state where it can report its
                            // position.
                            break;
                        }
                    }
                    try {
                        Thread.sleep(pollIntervalMs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }


    public static PlayLocalMusicFragment newInstance() {
        Bundle args = new Bundle();
        PlayLocalMusicFragment fragment = new PlayLocalMusicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Made before any view exists, so it can be attached to the list later in onViewCreated.
        musicAdapter = new MusicAdapter(requireContext(), songs);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        skipPreviousView = view.findViewById(R.id.skip_previous_image_view);
        skipNextView = view.findViewById(R.id.skip_next_image_view);
        playOrPauseView = view.findViewById(R.id.play_or_pause_image_view);
        playModeView = view.findViewById(R.id.play_mode_image_view);
        musicRecyclerView = view.findViewById(R.id.music_recycler_view);
        seekBar = view.findViewById(R.id.seek_bar);
        noPermissionView = view.findViewById(R.id.no_permission_text_view);
        // A new player for each view, as onDestroyView releases the last one.
        mediaPlayer = new MediaPlayer();
        // Without permission, no listeners are set, so the buttons and seek bar do nothing.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            noPermissionView.setVisibility(View.VISIBLE);
        } else {
            new Thread(new LocalMusicLoader(this)).start();
            musicRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
            musicRecyclerView.setAdapter(musicAdapter);
            musicAdapter.setOnItemClickListener(new SongClickListener(this));
            // Must run after mediaPlayer and playModeView are assigned above, because it
            // configures the first and sets the icon on the second.
            applyPlayMode();
            seekBar.setOnSeekBarChangeListener(this);
            skipNextView.setOnClickListener(this);
            skipPreviousView.setOnClickListener(this);
            playOrPauseView.setOnClickListener(this);
            playModeView.setOnClickListener(this);
        }
    }


    /**
     * Repeat-one turns on looping and leaves any completion listener in place. Queue and random
     * turn looping off and set a listener that picks the next song.
     */
    public final void applyPlayMode() {
        if (playMode == repeatOneMode) {
            mediaPlayer.setLooping(true);
        } else if (playMode == queueMode) {
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (songs.size() > 0) {
                        // Wraps around: with 5 songs at index 4, (4 + 1) % 5 = 0.
                        playSong(songs.get((currentIndex + 1) % songs.size()));
                    }
                }
            });
        } else if (playMode == randomMode) {
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (songs.size() > 0) {
                        // Any index may be drawn, including the song that just ended.
                        playSong(songs.get(new Random().nextInt(songs.size())));
                    }
                }
            });
        }
        playModeView.setImageResource(playMode);
    }


    /**
     * reset returns the player to idle so that a new data source can be set; prepare runs
     * synchronously. On IOException the error is only logged and the index and UI are left
     * unchanged.
     */
    public final void playSong(Song song) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(song.getFileUrl());
            mediaPlayer.prepare();
            // Song does not override equals, so this finds the song by reference; a song not in
            // the list gives -1.
            currentIndex = songs.indexOf(song);
            AppCompatActivity activity = (AppCompatActivity) requireActivity();
            if (null != activity.getSupportActionBar()) {
                activity.getSupportActionBar().setTitle(song.getTitle());
                activity.getSupportActionBar().setSubtitle(song.getSinger() + " - " + song.getAlbum());
            }
            mediaPlayer.start();
            playOrPauseView.setImageResource(R.drawable.ic_pause);
            // The bar's max is the duration in milliseconds, so its progress matches
            // getCurrentPosition and seekTo directly.
            seekBar.setMax(song.getDuration());
            new Thread(progressUpdater).start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Does nothing unless a song is playing. Sequential order wraps from the last index to 0;
     * random mode draws any index.
     */
    public final void playNext() {
        if (!mediaPlayer.isPlaying())
            return;
        if (playMode == randomMode) {
            currentIndex = new Random().nextInt(songs.size());
        } else {
            if (currentIndex == songs.size() - 1) {
                currentIndex = 0;
            } else {
                currentIndex++;
            }
        }
        playSong(songs.get(currentIndex));
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.skip_previous_image_view) {
            if (!mediaPlayer.isPlaying())
                return;
            // Wraps backwards: with 5 songs at index 0, the index is set to 5 and then decremented
            // to 4.
            if (currentIndex == 0) {
                currentIndex = songs.size();
            }
            currentIndex--;
            playSong(songs.get(currentIndex));
        } else if (id == R.id.skip_next_image_view) {
            playNext();
        } else if (id == R.id.play_or_pause_image_view) {
            if (mediaPlayer.isPlaying()) {
                playOrPauseView.setImageResource(R.drawable.ic_play);
                mediaPlayer.pause();
            } else {
                if (songs.isEmpty())
                    return;
                // With no song chosen yet, this picks index 0, or a random one in random mode.
                // Otherwise it resumes the paused track from its position.
                if (currentIndex == -1) {
                    currentIndex = playMode == randomMode ? new Random().nextInt(songs.size()) : 0;
                    playSong(songs.get(currentIndex));
                }
                playOrPauseView.setImageResource(R.drawable.ic_pause);
                mediaPlayer.start();
                new Thread(progressUpdater).start();
            }
        } else if (id == R.id.play_mode_image_view) {
            // Cycles queue, then repeat-one, then random, then back to queue.
            if (playMode == queueMode) {
                playMode = repeatOneMode;
            } else if (playMode == repeatOneMode) {
                playMode = randomMode;
            } else if (playMode == randomMode) {
                playMode = queueMode;
            }
            applyPlayMode();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_local_music, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        // With no song chosen, a drag only snaps back to 0.
        if (currentIndex == -1) {
            seekBar.setProgress(0);
            return;
        }
        // Dragging to the very end acts as a skip, except in repeat-one, where the bar is just
        // reset. playNext acts only while playing.
        if (seekBar.getProgress() == seekBar.getMax()) {
            if (playMode != repeatOneMode) {
                playNext();
            }
            seekBar.setProgress(0);
        } else {
            // Seeks in the same millisecond units as the bar and resumes playback if it was
            // paused.
            mediaPlayer.seekTo(seekBar.getProgress());
            if (!mediaPlayer.isPlaying())
                mediaPlayer.start();
        }
    }


}
