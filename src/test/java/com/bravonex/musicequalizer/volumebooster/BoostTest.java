/*
 * Drives Home's boost controls (volume dial, boost slider, boost button and mode button) with real
 * touch and click events, starting from boost on at 60. It then checks the saved preferences, the
 * music stream volume, the target gain and the notification text. touch() picks a value by
 * position as a fraction of the view's size, and idle() advances the main looper clock so delayed
 * work runs. In each case the gain equals the boost value times 80.
 */
package com.bravonex.musicequalizer.volumebooster;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bravonex.musicequalizer.volumebooster.main.activities.HomeActivity;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.skyfishjy.library.RippleBackground;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BoostTest extends AppTest {
    /**
     * Sends down, move and up at one point with one timestamp. Coordinates are relative to the
     * view, so fx 0.5 and fy 0 is the top centre.
     */
    static void touch(View v, float fx, float fy) {
        float x = v.getWidth() * fx, y = v.getHeight() * fy;
        long t = SystemClock.uptimeMillis();
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, a, x, y, 0));
        }
    }

    /**
     * Advances the looper clock by the given number of seconds and runs every task that falls due
     * in that time.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    int volume() {
        return audio().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Before
    public void boostOn() {
        // Every test starts with boost on at 60, which applies as 60 × 80 = 4800 once the boost is
        // on.
        prefs().edit().putBoolean("boost_status", true).putInt("boost_value", 60).commit();
    }

    @Test
    public void dialSetsVolumeOnReleaseAndShowsItOnResume() {
        ActivityController<HomeActivity> home = home();
        Croller dial = home.get().findViewById(R.id.croller);
        // Touching the top centre of the dial gives progress 25, and that sets the music stream
        // volume to 7.
        touch(dial, 0.5f, 0f);
        assertEquals(25, dial.getProgress());
        assertEquals(7, volume());
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        // An outside change of the volume to 15 shows on the dial as 50 only after pause and
        // resume, when Home reads the stream volume again.
        home.pause().resume();
        assertEquals(50, dial.getProgress());
    }

    @Test
    public void sliderSavesAndAppliesBoost() throws Exception {
        SeekBar bar = home().get().findViewById(R.id.sb_boost);
        idle(3);
        // The middle of the slider gives 50, which is saved as boost_value, applied as 4000 and
        // shown as "Boost: 50%".
        touch(bar, 0.5f, 0.5f);
        assertEquals(50, bar.getProgress());
        assertEquals(50, prefs().getInt("boost_value", -1));
        assertEquals(4000, loudness().getTargetGain(), 0);
        assertEquals("Boost: 50%", text(boostNotification()));
    }

    @Test
    public void buttonTurnsBoostOffAtOnceAndOnAfterTwoSeconds() throws Exception {
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        Activity home = home().get();
        View button = home.findViewById(R.id.btn_boost);
        RippleBackground ripple = home.findViewById(R.id.rippleBackground);
        idle(3);
        // The first click, on an active boost, turns it off at once: the flag is saved false, the
        // gain is 0 and disabled, the ripple stops and the notification reads OFF.
        button.performClick();
        assertFalse(prefs().getBoolean("boost_status", true));
        assertEquals(0, loudness().getTargetGain(), 0);
        assertFalse(loudness().getEnabled());
        assertFalse(ripple.isRippleAnimationRunning());
        assertEquals("Boost: OFF", text(boostNotification()));
        // The second click saves the flag true at once but disables the button. Only after 2
        // seconds does the button come back, the ripple restart and 60 × 80 = 4800 apply. The
        // stream volume set to 7 earlier is left untouched.
        button.performClick();
        assertTrue(prefs().getBoolean("boost_status", false));
        assertFalse(button.isEnabled());
        idle(2);
        assertTrue(button.isEnabled());
        assertTrue(ripple.isRippleAnimationRunning());
        assertEquals(4800, loudness().getTargetGain(), 0);
        assertTrue(loudness().getEnabled());
        assertEquals("Boost: 60%", text(boostNotification()));
        assertEquals(7, volume());
    }

    @Test
    public void modeButtonCyclesMaxMuteNormal() throws Exception {
        Activity home = home().get();
        ImageView button = home.findViewById(R.id.btn_mode);
        Croller dial = home.findViewById(R.id.croller);
        // Each row gives the expected volume_mode, dial progress, stream volume, boost_value and
        // icon after one click. Starting from the default mode 2, clicks go 3 → 1 → 2 → 3. For
        // example, max gives dial 50, volume 15 and boost 100, so the gain is 8000.
        int[][] steps = {{3, 50, 15, 100, R.drawable.ic_volume_max}, {1, 0, 0, 0, R.drawable.ic_volume_mute},
                {2, 40, 12, 0, R.drawable.ic_volume_normal}, {3, 50, 15, 100, R.drawable.ic_volume_max}};
        for (int[] s : steps) {
            button.performClick();
            assertEquals(s[0], prefs().getInt("volume_mode", 0));
            assertEquals(s[1], dial.getProgress());
            assertEquals(s[2], volume());
            assertEquals(s[3], prefs().getInt("boost_value", -1));
            assertEquals(s[3] * 80, loudness().getTargetGain(), 0);
            assertEquals(s[4], shadowOf(button.getDrawable()).getCreatedFromResId());
        }
    }
}
