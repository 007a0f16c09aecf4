/*
 * Test scaffolding that runs PlayLocalMusicFragment under Robolectric with songs the test chooses,
 * plus a printed walk-through. startMusicScreen fills the fake MediaStore, registers each song's
 * file path and length with ShadowMediaPlayer, and builds MusicHostActivity. It then waits through
 * awaitSongs until the fragment's adapter holds the expected rows and the list is laid out, so row
 * can find view holders. LocalSong.path is filled during that setup and later lets tests match the
 * player's data source to a song.
 */
package com.galvozo.media.musicplayer

import android.Manifest
import android.app.Application
import android.content.ContentValues
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.provider.MediaStore.Audio.AudioColumns.IS_MUSIC
import android.provider.MediaStore.Audio.AudioColumns.YEAR
import android.provider.MediaStore.MediaColumns.*
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.galvozo.media.musicplayer.fragment.PlayLocalMusicFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The host the screen is made for: an AppCompat activity (with an action bar) holding the fragment. */
class MusicHostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so AppCompat builds its decor, including the action bar whose
        // titles the tests read, with an AppCompat theme.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar)
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            // commitNow makes the fragment present when onCreate returns, so musicFragment works
            // right after setup().
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, PlayLocalMusicFragment.newInstance()).commitNow()
        }
    }

    /**
     * Throws if the content view holds no fragment or a different type.
     */
    val musicFragment get() = supportFragmentManager.findFragmentById(android.R.id.content) as PlayLocalMusicFragment
}

class LocalSong(val title: String, val artist: String, val album: String, val durationMs: Int, val fileName: String) {
    /**
     * Set by startMusicScreen from the provider's DATA column; reading it earlier throws.
     */
    lateinit var path: String
}

/**
 * Puts the songs into Robolectric's MediaStore (its fake media provider), gives the media player each
 * file's length, grants the storage permission and starts the host. Returns once the list is filled.
 */
fun startMusicScreen(songs: List<LocalSong>, grant: Boolean = true): ActivityController<MusicHostActivity> {
    val app = RuntimeEnvironment.getApplication()
    // Without the grant the fragment is expected to load nothing, so 0 rows are awaited below.
    if (grant) shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    for (song in songs) {
        val uri = app.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(DISPLAY_NAME, song.fileName); put(TITLE, song.title); put(ARTIST, song.artist); put(ALBUM, song.album)
            put(DURATION, song.durationMs); put(YEAR, 2024); put(SIZE, 4_200_000); put(MIME_TYPE, "audio/mpeg"); put(IS_MUSIC, 1)
        })!!
        // The fake provider chooses the file path, so it is read back for ShadowMediaPlayer and
        // for matching data sources.
        song.path = app.contentResolver.query(uri, arrayOf(DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        // Registers the length with no preparation delay, so preparing this path yields
        // durationMs; for example, 214_000 ms for the first example song.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.path), ShadowMediaPlayer.MediaInfo(song.durationMs, 0))
    }
    // setup() takes the activity through create, start, resume and visible.
    val controller = Robolectric.buildActivity(MusicHostActivity::class.java).setup()
    controller.get().musicFragment.awaitSongs(if (grant) songs.size else 0)
    return controller
}

/** The loader reads on its own thread and hands the rows to the UI thread: waits (bounded) for them, then lays the list out. */
fun PlayLocalMusicFragment.awaitSongs(count: Int) {
    // At most 200 rounds with a 10 ms sleep, about 2 s in total. If the count never matches, the
    // loop just ends and the caller's assertions report it.
    for (i in 0 until 200) {
        // Runs the UI-thread work that the loader posted.
        shadowOf(Looper.getMainLooper()).idle()
        if (musicAdapter.itemCount == count) break
        Thread.sleep(10)
    }
    val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
    // An exact 1080 x 1920 measure and layout makes the RecyclerView bind its rows, so
    // findViewHolderForAdapterPosition can return them.
    musicRecyclerView.apply { measure(exactly(1080), exactly(1920)); layout(0, 0, 1080, 1920) }
}

/**
 * Throws if the position isn't bound, for example before awaitSongs has laid the list out.
 */
fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

/** Hosts the music screen with three songs: lists them, plays one, skips, pauses. Run: mvn -q test -Dtest=MusicPlayerExample */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MusicPlayerExample {
    @Test
    fun run() {
        val controller = startMusicScreen(listOf(
            LocalSong("Blue Hour", "Ana Ries", "Tides", 214_000, "blue_hour.mp3"),
            LocalSong("Morning Train", "The Kettles", "Rails", 187_000, "morning_train.mp3"),
            LocalSong("Quiet Field", "Ana Ries", "Tides", 242_000, "quiet_field.mp3")))
        val activity = controller.get()
        val fragment = activity.musicFragment
        // mode prints the resource entry name of playMode, which tells the modes apart in the
        // output.
        fun show(what: String) = println("$what: ${activity.supportActionBar!!.title} (${activity.supportActionBar!!.subtitle})" +
            ", playing=${fragment.isPlaying()}, mode=${activity.resources.getResourceEntryName(fragment.playMode)}")
        println("songs:")
        fragment.songs.forEach { print(it) }
        // One press moves the starting random mode to queue, so next and previous step through the
        // list in order.
        fragment.playModeView.performClick()
        // Rows follow title order, so row 1 is Morning Train. Next then gives Quiet Field, and
        // previous returns to Morning Train.
        fragment.musicRecyclerView.row(1).performClick()
        show("tapped row 1")
        fragment.skipNextView.performClick()
        show("next")
        fragment.skipPreviousView.performClick()
        show("previous")
        fragment.playOrPauseView.performClick()
        show("pause")
        // Runs the rest of the lifecycle through destroy.
        controller.pause().stop().destroy()
    }
}
