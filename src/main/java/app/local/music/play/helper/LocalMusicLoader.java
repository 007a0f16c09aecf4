/*
 * Reads every device audio entry flagged as music into Song objects on a worker thread, then swaps
 * them into the fragment's list on the UI thread and tells its adapter to redraw. Build the loader
 * while the fragment is attached, then run it on another thread.
 */
package app.local.music.play.helper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.format.Formatter;

import com.galvozo.media.musicplayer.bean.Song;
import com.galvozo.media.musicplayer.fragment.PlayLocalMusicFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs on a worker thread: reads the device's music from MediaStore, then on the UI thread puts
 * it into the fragment's song list and refreshes the adapter.
 */
public class LocalMusicLoader implements Runnable {
    /**
     * Each column is found by name with getColumnIndexOrThrow, so order here does not matter, but
     * any column read below must be listed or the lookup throws.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
    };

    private final PlayLocalMusicFragment fragment;
    // Taken on the UI thread at construction; the fragment may be detached by the time run ends.
    private final Activity activity;

    public LocalMusicLoader(PlayLocalMusicFragment fragment) {
        this.fragment = fragment;
        // requireActivity throws when the fragment is not attached.
        this.activity = fragment.requireActivity();
    }

    @Override
    public void run() {
        Context context = activity.getApplicationContext();
        List<Song> found = new ArrayList<>();
        // Rows come sorted by title; try-with-resources closes the cursor even if a read throws,
        // and a null cursor just yields an empty list.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                Song song = new Song(context);
                song.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                song.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                song.setSinger(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                song.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
                song.setYear(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR)));
                song.setType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)));
                // The size is kept as a display string made from the byte count, not as a number.
                song.setSize(Formatter.formatFileSize(context, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE))));
                song.setFileUrl(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                song.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                found.add(song);
            }
        }
        // The list is built locally and handed over on the UI thread, so the adapter never sees
        // half a list; clearing first makes a second run replace rather than append.
        activity.runOnUiThread(() -> {
            fragment.songs.clear();
            fragment.songs.addAll(found);
            fragment.musicAdapter.notifyDataSetChanged();
        });
    }
}
