/*
 * Checks PlayLocalMusicFragment end to end under Robolectric: listing MediaStore songs, tapping,
 * skipping, seeking, pausing, cycling play modes, reaching a track's end, rebuilding the view and
 * running without storage permission. Each test starts the screen through startMusicScreen and
 * tearDown ends it, so every test must assign controller. The helpers read state through getters
 * that are evaluated on each call, so they always follow the fragment and player current at that
 * moment.
 */
package com.galvozo.media.musicplayer

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayLocalMusicFragmentTest {
    // Listed by title, as the loader sorts them.
    private val songs = listOf(
        LocalSong("Amber Road", "Ana Ries", "Tides", 214_000, "amber_road.mp3"),
        LocalSong("Blue Hour", "The Kettles", "Rails", 187_000, "blue_hour.mp3"),
        LocalSong("Cold Field", "Ana Ries", "Tides", 242_000, "cold_field.mp3"))
    /**
     * Assigned by each test; tearDown throws if a test failed before assigning it.
     */
    private lateinit var controller: ActivityController<MusicHostActivity>

    private val activity get() = controller.get()
    private val fragment get() = activity.musicFragment
    private val player get() = shadowOf(fragment.mediaPlayer)
    /**
     * The resource id the drawable was created from, which is what tells the icons apart.
     */
    private fun icon(view: ImageView) = shadowOf(view.drawable).createdFromResId
    /**
     * Index in songs of the song whose path is the player's data source, or -1 if none. Since
     * songs follow the list order, it equals the row position.
     */
    private fun playing() = songs.indexOfFirst { DataSource.toDataSource(it.path) == player.dataSource }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    @Test
    fun listsMediaStoreSongsAndPlaysTappedNextPreviousPausesSeeksAndCyclesModes() {
        controller = startMusicScreen(songs)
        val rows = fragment.musicRecyclerView
        assertEquals(3, rows.adapter!!.itemCount)
        assertEquals("Blue Hour", rows.row(1).findViewById<TextView>(R.id.song_title_text_view)!!.text)
        // 3:07 comes from 187_000 ms: 187 s is 3 minutes and 7 seconds.
        assertEquals("The Kettles - Rails · 3:07", rows.row(1).findViewById<TextView>(R.id.song_detail_text_view)!!.text.toString())

        // Random at start; one press gives queue.
        assertEquals(R.drawable.ic_random, icon(fragment.playModeView))
        fragment.playModeView.performClick()
        assertEquals(R.drawable.ic_queue, icon(fragment.playModeView))

        rows.row(1).performClick()
        assertEquals(1, playing())
        assertTrue(fragment.mediaPlayer.isPlaying)
        assertEquals("Blue Hour", activity.supportActionBar!!.title)
        assertEquals("The Kettles - Rails", activity.supportActionBar!!.subtitle)
        // The seek bar spans the song's length in milliseconds.
        assertEquals(187_000, fragment.seekBar.max)
        assertEquals(R.drawable.ic_pause, icon(fragment.playOrPauseView))

        fragment.skipNextView.performClick()
        assertEquals(2, playing())
        // Queue wraps both ways: next from 2 gives 0, and previous from 0 gives 2.
        fragment.skipNextView.performClick()
        assertEquals(0, playing())
        fragment.skipPreviousView.performClick()
        assertEquals(2, playing())
        assertEquals("Cold Field", activity.supportActionBar!!.title)

        drag(60_000)
        // Runs the seek work posted to the UI thread before the position is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(60_000, fragment.mediaPlayer.currentPosition)

        fragment.playOrPauseView.performClick()
        assertFalse(fragment.mediaPlayer.isPlaying)
        assertEquals(R.drawable.ic_play, icon(fragment.playOrPauseView))
        // Skipping works only during playback; play resumes the same song where it paused.
        fragment.skipNextView.performClick()
        // Still 2, because the press while paused changed nothing.
        assertEquals(2, playing())
        fragment.playOrPauseView.performClick()
        assertTrue(fragment.mediaPlayer.isPlaying)
        assertEquals(2, playing())
        assertEquals(60_000, fragment.mediaPlayer.currentPosition)

        // Repeat-one is the only mode in which the player loops.
        fragment.playModeView.performClick()
        assertEquals(R.drawable.ic_repeat_one, icon(fragment.playModeView))
        assertTrue(fragment.mediaPlayer.isLooping)
        fragment.playModeView.performClick()
        assertEquals(R.drawable.ic_random, icon(fragment.playModeView))
        assertFalse(fragment.mediaPlayer.isLooping)
        fragment.playModeView.performClick()
        // Four presses from random come back to queue: random, queue, repeat-one, random, queue.
        assertEquals(fragment.queueMode, fragment.playMode)
    }

    @Test
    fun endOfTrackFollowsThePlayMode() {
        controller = startMusicScreen(songs)
        fragment.playModeView.performClick()
        // Row 2 is Cold Field, 242_000 ms long and last in queue order, so its end wraps to index
        // 0.
        fragment.musicRecyclerView.row(2).performClick()
        // Queue: the last song runs out and the first one starts; dragging to the very end skips ahead too.
        runOutThenDragToEnd(242_000, 0, 1)
        // Repeat-one: the song starts over instead, both at its end and when dragged there.
        fragment.playModeView.performClick()
        // Blue Hour (187_000 ms) is playing now. The clock runs 5_000 ms past its length so its
        // end is surely reached, and looping keeps index 1 both at the end and after the drag.
        runOutThenDragToEnd(187_000 + 5_000, 1, 1)
    }

    /**
     * afterEnd and afterDrag are the song indexes expected after running out and after the drag.
     * Progress 0 shows that the next or restarted song begins from its start.
     */
    private fun runOutThenDragToEnd(playMs: Long, afterEnd: Int, afterDrag: Int) {
        // Advancing the looper clock by playMs lets the shadow player play that long and reach its
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(playMs))
        assertEquals(afterEnd, playing())
        assertTrue(fragment.mediaPlayer.isPlaying)
        // Dragging to max, which is the song's length, counts as reaching its end.
        drag(fragment.seekBar.max)
        assertEquals(afterDrag, playing())
        assertEquals(0, fragment.seekBar.progress)
    }

    /**
     * Fires the listener calls in a user's order (start tracking, move, stop), so the fragment
     * sees a complete drag.
     */
    private fun drag(progress: Int) {
        fragment.onStartTrackingTouch(fragment.seekBar)
        fragment.seekBar.progress = progress
        fragment.onStopTrackingTouch(fragment.seekBar)
    }

    @Test
    fun screenWhoseViewWasRebuiltStillPlays() {
        controller = startMusicScreen(songs)
        // Kept as a local so the same instance is used after its view is rebuilt.
        val screen = fragment
        screen.musicRecyclerView.row(0).performClick()
        // Like a real player, a released one throws when used again.
        shadowOf(screen.mediaPlayer).invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE
        // Detach then attach destroys the fragment's view and builds a new one while the instance
        // stays, so the songs reload and are awaited again.
        activity.supportFragmentManager.beginTransaction().detach(screen).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(screen).commitNow()
        screen.awaitSongs(3)
        // With EMULATE set on the first player, this passes only if the tap doesn't use a player
        // in an invalid state.
        screen.musicRecyclerView.row(1).performClick()
        assertEquals(1, playing())
        assertTrue(screen.mediaPlayer.isPlaying)
    }

    @Test
    fun withoutStoragePermissionOnlyTheNoticeShows() {
        // awaitSongs waits for 0 rows here.
        controller = startMusicScreen(songs, grant = false)
        assertEquals(View.VISIBLE, fragment.noPermissionView.visibility)
        // No adapter is set at all, not even an empty one.
        assertNull(fragment.musicRecyclerView.adapter)
        assertTrue(fragment.songs.isEmpty())
        fragment.playOrPauseView.performClick()
        assertFalse(fragment.mediaPlayer.isPlaying)
    }
}
