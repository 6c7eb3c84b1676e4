/*
 * Tests MediaPlayerHolder's playlist rules on Robolectric's media player. Three 60-second content
 * URIs are registered and wrapped as songs, and a listener counts completions. play(i) makes song
 * i current and prepares it, and playToEnd advances the clock 10 ms past the song's end so
 * completion fires. The tests cover wrap-around skipping, repeat, shuffle, skip-back and duration
 * formatting.
 */
package com.bravonex.musicequalizer.volumebooster.player;

import android.net.Uri;
import android.os.Looper;

import com.bravonex.musicequalizer.volumebooster.AppTest;
import com.bravonex.musicequalizer.volumebooster.player.model.Song;
import com.bravonex.musicequalizer.volumebooster.player.playback.MediaPlayerHolder;
import com.bravonex.musicequalizer.volumebooster.player.playback.PlaybackInfoListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackRulesTest extends AppTest {
    private final ArrayList<Song> songs = new ArrayList<>();
    private MediaPlayerHolder holder;
    /**
     * Counts onPlaybackCompleted calls made by the holder.
     */
    private int completed;

    @Before
    public void playlist() {
        for (int i = 0; i < 3; i++) {
            Uri uri = Uri.parse("content://media/external/audio/media/" + i);
            // Registers each URI as a 60000 ms track with no preparation delay, so the fake player
            // can play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
            songs.add(new Song("s" + i, "a", "b", 60000, null, uri));
        }
        holder = musicService().getMediaPlayerHolder();
        holder.setPlaybackInfoListener(new PlaybackInfoListener() {
            @Override
            public void onPlaybackCompleted() {
                completed++;
            }
        });
    }

    private void play(int i) {
        // setCurrentSong comes first so the holder knows the song's position in the list before it
        // starts playing.
        holder.setCurrentSong(songs.get(i), songs);
        holder.initMediaPlayer(songs.get(i));
    }

    private int current() {
        return holder.getPositionCurrentSong();
    }

    private void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void playToEnd() {
        // Waits the remaining time plus 10 ms, so the end is always passed, even mid-song.
        wait(60000 - holder.getPlayerPosition() + 10);
    }

    private void skipBack() {
        holder.instantReset();
        // reset() runs only when isReset() reports true after instantReset. The test expects the
        // first skip, 6 s in, to restart the song and a skip 2 s in to go to the previous song.
        if (holder.isReset()) holder.reset();
    }

    @Test
    public void nextAndPreviousWrapAround() {
        play(2);
        // From the last song, next wraps to 0 and previous wraps back to 2, and playback keeps
        // going.
        holder.skip(true);
        assertEquals(0, current());
        holder.skip(false);
        assertEquals(2, current());
        assertTrue(holder.getMediaPlayer().isPlaying());
    }

    @Test
    public void songEndFollowsRepeat() {
        play(1);
        playToEnd();
        // With no repeat, song 1 ends into song 2, and song 2's end stops playback in PAUSED after
        // two completions.
        assertEquals(2, current());
        playToEnd();
        assertEquals(2, completed);
        assertFalse(holder.getMediaPlayer().isPlaying());
        assertEquals(PlaybackInfoListener.State.PAUSED, holder.getState());
        // After one repeat() call, the last song's end wraps to song 0. After a second call, each
        // end replays song 0; the completions total 2 + 1 + 2 = 5.
        holder.repeat();
        play(2);
        playToEnd();
        assertEquals(0, current());
        assertTrue(holder.getMediaPlayer().isPlaying());
        holder.repeat();
        playToEnd();
        playToEnd();
        assertEquals(0, current());
        assertTrue(holder.getMediaPlayer().isPlaying());
        assertEquals(5, completed);
    }

    @Test
    public void shuffleGoesOnToAnotherSong() {
        holder.shuffle();
        play(2);
        // While shuffle is on, each of five song ends moves to a different song and keeps playing.
        // Calling shuffle() again turns it off, and the last song's end then stops playback.
        for (int i = 0; i < 5; i++) {
            int before = current();
            playToEnd();
            assertNotEquals(before, current());
            assertTrue(holder.getMediaPlayer().isPlaying());
        }
        holder.shuffle();
        play(2);
        playToEnd();
        assertFalse(holder.getMediaPlayer().isPlaying());
    }

    @Test
    public void skipBackRestartsOrGoesBack() {
        play(1);
        // Six seconds in, skip-back restarts song 1, so it is under 3000 ms after 2 more seconds.
        // The next skip goes back to song 0 and plays it.
        wait(6000);
        skipBack();
        wait(2000);
        assertEquals(1, current());
        assertTrue(holder.getPlayerPosition() < 3000);
        skipBack();
        assertEquals(0, current());
        assertTrue(holder.getMediaPlayer().isPlaying());
    }

    @Test
    public void formatDuration() {
        // The format is m:ss with unpadded minutes and seconds truncated: 59999 gives 0:59, 65000
        // gives 1:05 and 720000 gives 12:00.
        assertEquals("0:00", Song.formatDuration(0));
        assertEquals("0:59", Song.formatDuration(59999));
        assertEquals("1:05", Song.formatDuration(65000));
        assertEquals("12:00", Song.formatDuration(720000));
    }
}
