/*
 * Robolectric tests that seed three songs, open the home screen and the playing screen, and drive
 * them by clicks, seek bar calls and notification actions. Each test checks the music service's
 * MediaPlayer, the texts and icon resource ids on screen, and the posted notification. The main
 * looper is paused, so every step that posts work is followed by idle() before its result is
 * checked. row() lays the song list out so that its rows exist and can be clicked or read.
 */
package com.bravonex.musicequalizer.volumebooster.player;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravonex.musicequalizer.volumebooster.AppTest;
import com.bravonex.musicequalizer.volumebooster.R;
import com.bravonex.musicequalizer.volumebooster.main.activities.HomeActivity;
import com.bravonex.musicequalizer.volumebooster.main.activities.PlayingActivity;
import com.bravonex.musicequalizer.volumebooster.main.eventBus.MessageEvent;
import com.bravonex.musicequalizer.volumebooster.player.playback.MusicService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTest {
    private MusicService service;
    private ActivityController<HomeActivity> homeScreen;
    private ActivityController<PlayingActivity> playingScreen;
    private HomeActivity home;

    @Before
    public void library() {
        // With this executor the background part of each AsyncTask runs at once on the calling
        // thread; its result still reaches the UI through the main looper, which idle() at the end
        // of setup runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Title, artist, album and duration in milliseconds: 185000 ms is 185 s, shown as 3:05,
        // and 61000 ms is shown as 1:01.
        String[][] songs = {{"Alpha", "Ann", "A1", "200000"}, {"Beta", "Bob", "B1", "185000"}, {"Gamma", "Cid", "C1", "61000"}};
        for (String[] s : songs) {
            addSong(s[0], s[1], s[2], Integer.parseInt(s[3]));
        }
        service = musicService();
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeScreen.get();
        idle();
    }

    private static void idle() {
        // Runs the main-looper work that falls due within 300 ms of fake time, enough for click
        // and load results without running long timers further.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static View row(Activity a, int i) {
        RecyclerView rv = a.findViewById(R.id.songs_rv);
        // A RecyclerView creates no child rows until it is measured and laid out; 1000 by 2000 px
        // is room for all three rows, so with no scrolling child i is the row for position i.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv.getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int icon(View v, int id) {
        // Gives the resource id the drawable was built from, so icons can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private MediaPlayer player() {
        return service.getMediaPlayerHolder().getMediaPlayer();
    }

    private String current() {
        return service.getMediaPlayerHolder().getCurrentSong().title;
    }

    @Test
    public void songListShowsDeviceMusic() {
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.songs_rv)).getAdapter().getItemCount());
        View beta = row(home, 1);
        // Beta is position 1 and its 185000 ms shows as 3:05.
        assertEquals("Beta|Bob|3:05", text(beta, R.id.title) + "|" + text(beta, R.id.description) + "|" + text(beta, R.id.duration));
        // The mini player stays hidden while nothing has been played.
        assertEquals(View.GONE, home.findViewById(R.id.design_bottom_sheet).getVisibility());
    }

    @Test
    public void tappedSongPlaysInMiniPlayer() {
        row(home, 1).performClick();
        idle();
        View root = home.getWindow().getDecorView();
        assertTrue(player().isPlaying());
        assertEquals(View.VISIBLE, root.findViewById(R.id.design_bottom_sheet).getVisibility());
        // The mini player shows artist, then title.
        assertEquals("Bob - Beta", text(root, R.id.playing_song));
        assertEquals("B1", text(root, R.id.playing_album));
        assertEquals(R.drawable.ic_pause, icon(root, R.id.play_pause));
        // The button toggles playback, and its icon shows the action it will take next: ic_play
        // while paused, ic_pause while playing.
        click(home, R.id.play_pause);
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_play, icon(root, R.id.play_pause));
        click(home, R.id.play_pause);
        assertTrue(player().isPlaying());
        // Next from Beta (position 1) moves to Gamma and keeps playing; previous goes back to
        // Beta.
        click(home, R.id.skip_next);
        assertEquals("Cid - Gamma", text(root, R.id.playing_song));
        assertTrue(player().isPlaying());
        click(home, R.id.skip_prev);
        assertEquals("Bob - Beta", text(root, R.id.playing_song));
    }

    private PlayingActivity openPlaying() {
        row(home, 1).performClick();
        click(home, R.id.player_info);
        // Robolectric records but does not launch started activities, so the playing screen is
        // built from the captured intent to receive the same extras.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayingActivity.class.getName(), next.getComponent().getClassName());
        playingScreen = Robolectric.buildActivity(PlayingActivity.class, next).setup();
        idle();
        return playingScreen.get();
    }

    @Test
    public void songReloadChangesTheShownListOnlyOnTheMainThread() {
        List<Runnable> background = new ArrayList<>();
        // Background work is queued here instead of run, so the test chooses when it runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        addSong("Delta", "Dee", "D1", 90000);
        // Delta is added after the list was loaded; this event makes the home screen load the
        // songs again.
        EventBus.getDefault().post(new MessageEvent("granted_store_permission", null));
        // The background part is finished here, but the adapter must keep three items until the
        // main looper runs the delivered result.
        background.forEach(Runnable::run);
        RecyclerView.Adapter<?> songs = ((RecyclerView) home.findViewById(R.id.songs_rv)).getAdapter();
        assertEquals(3, songs.getItemCount());
        idle();
        assertEquals(4, songs.getItemCount());
    }

    @Test
    public void playingScreenIgnoresRepeatAndSeekBeforeServiceConnects() {
        // Binding to MusicService fails, so the playing screen never gets a service connection.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MusicService.class));
        PlayingActivity p = Robolectric.buildActivity(PlayingActivity.class).setup().get();
        click(p, R.id.repeat);
        SeekBar bar = p.findViewById(R.id.seekTo);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 0, true);
        drag.onStopTrackingTouch(bar);
        // Neither the repeat click nor the seek drag may change anything without a service, so the
        // repeat icon stays off.
        assertEquals(R.drawable.ic_repeat_off, icon(p.getWindow().getDecorView(), R.id.repeat));
    }

    @Test
    public void playingScreenTracksPositionAgainAfterPauseWithoutStop() {
        openPlaying();
        // Pausing and resuming without stop, then letting 3 s of fake time pass, shows whether the
        // seek bar starts following playback again.
        playingScreen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SeekBar bar = playingScreen.get().findViewById(R.id.seekTo);
        // Progress is in milliseconds and may trail the player by up to a second.
        assertEquals(player().getCurrentPosition(), bar.getProgress(), 1000);
    }

    @Test
    public void playingScreenControlsPlayback() {
        PlayingActivity p = openPlaying();
        View root = p.getWindow().getDecorView();
        assertEquals(3, ((RecyclerView) p.findViewById(R.id.songs_rv)).getAdapter().getItemCount());
        assertEquals("Bob - Beta", text(root, R.id.playing_song));
        // Song rows also contain R.id.duration, so the lookup starts from the seek bar's parent to
        // reach the playing screen's own total time.
        View times = (View) p.findViewById(R.id.seekTo).getParent();
        assertEquals("3:05", text(times, R.id.duration));
        SeekBar bar = p.findViewById(R.id.seekTo);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(65000);
        // A user drag to 65000 ms, which is 1:05; playback may only seek once the touch is
        // released.
        drag.onProgressChanged(bar, 65000, true);
        drag.onStopTrackingTouch(bar);
        idle();
        assertEquals(65000, player().getCurrentPosition(), 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1:06", text(root, R.id.song_position));
        // A touch that starts and ends with no progress change must leave playback where it is,
        // within 400 ms.
        int position = player().getCurrentPosition();
        drag.onStartTrackingTouch(bar);
        drag.onStopTrackingTouch(bar);
        idle();
        assertEquals(position, player().getCurrentPosition(), 400);
        click(p, R.id.play_pause);
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_play, icon(root, R.id.play_pause));
        click(p, R.id.play_pause);
        assertEquals(R.drawable.ic_pause, icon(root, R.id.play_pause));
        click(p, R.id.skip_next);
        assertEquals("Cid - Gamma", text(root, R.id.playing_song));
        // Gamma's 61000 ms.
        assertEquals("1:01", text(times, R.id.duration));
        click(p, R.id.skip_prev);
        assertEquals("Beta", current());
        // Tapping a row in the playing screen's own list plays that song.
        row(p, 0).performClick();
        assertEquals("Alpha", current());
        click(p, R.id.shuffle);
        assertEquals(R.drawable.ic_shuffle_on, icon(root, R.id.shuffle));
        // Each repeat click moves on through all, one and off, back to the starting icon.
        for (int i : new int[]{R.drawable.ic_repeat_on, R.drawable.ic_repeat_one, R.drawable.ic_repeat_off}) {
            click(p, R.id.repeat);
            assertEquals(i, icon(root, R.id.repeat));
        }
    }

    @Test
    public void homeMiniPlayerFollowsPlayingScreenSkips() {
        row(home, 1).performClick();
        click(home, R.id.player_info);
        // Calls follow the order Android uses when one activity opens another over it, and when it
        // is then closed, so the home screen is stopped while the skip happens.
        homeScreen.pause();
        ActivityController<PlayingActivity> playing = Robolectric.buildActivity(PlayingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        homeScreen.stop();
        idle();
        click(playing.get(), R.id.skip_next);
        playing.pause();
        homeScreen.restart().start().resume();
        playing.stop().destroy();
        idle();
        View root = home.getWindow().getDecorView();
        // The mini player must show the skipped-to song after the home screen restarts, though it
        // was stopped during the skip.
        assertEquals("Cid - Gamma|C1", text(root, R.id.playing_song) + "|" + text(root, R.id.playing_album));
    }

    private void action(NotificationManager nm, int i) {
        // Robolectric does not send PendingIntents, so the saved intent of the i-th action on
        // notification 102 is given straight to onStartCommand. From the assertions below, action
        // 0 goes back, 1 toggles playback and 2 goes forward.
        service.onStartCommand(shadowOf(shadowOf(nm).getNotification(102).actions[i].actionIntent).getSavedIntent(), 0, i);
        idle();
    }

    @Test
    public void notificationActionsResyncScreens() {
        PlayingActivity p = openPlaying();
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The first press pauses Beta, which must show ic_play; the second resumes it and must
        // show ic_pause.
        for (int playIcon : new int[]{R.drawable.ic_play, R.drawable.ic_pause}) {
            action(nm, 1);
            boolean playing = playIcon == R.drawable.ic_pause;
            assertEquals(playing, player().isPlaying());
            // While paused the service is out of the foreground; after resuming it is back in it.
            assertEquals(!playing, shadowOf(service).isForegroundStopped());
            assertEquals("Beta", shadowOf(nm).getNotification(102).extras.getString("android.title"));
            assertEquals(playIcon, icon(p.getWindow().getDecorView(), R.id.play_pause));
            // Both screens must follow a change made from the notification.
            assertEquals(playIcon, icon(home.getWindow().getDecorView(), R.id.play_pause));
        }
        assertEquals(102, shadowOf(service).getLastForegroundNotificationId());
        action(nm, 0);
        // Back from Beta is Alpha, and the home mini player shows it.
        assertEquals("Ann - Alpha", text(home.getWindow().getDecorView(), R.id.playing_song));
        action(nm, 2);
        assertEquals("Beta", current());
    }
}
