/*
 * Shared Robolectric base for the app's tests, with helpers that do what the system would. Before
 * each test it clears static fields by reflection. musicService registers a MusicService binder so
 * bindService can reach it, addSong fills MediaStore and ShadowMediaPlayer's media table, and
 * boostNotification runs the queued NotificationService starts and reads notification 1552.
 */
package com.bravonex.musicequalizer.volumebooster;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.bravonex.musicequalizer.volumebooster.booster.NotificationService;
import com.bravonex.musicequalizer.volumebooster.booster.VolumeBoosterService;
import com.bravonex.musicequalizer.volumebooster.main.activities.HomeActivity;
import com.bravonex.musicequalizer.volumebooster.main.utils.SharePreFUtils;
import com.bravonex.musicequalizer.volumebooster.player.playback.MusicService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: each test gets a new application, so the app's process-wide singletons
 * (preferences wrapper, the booster's effects) are dropped before it, as on a new process start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Nulling the singleton field keeps it from carrying over from an earlier test.
        setStatic(SharePreFUtils.class, "instance", null);
        // Each name must match a static field of VolumeBoosterService exactly, or getDeclaredField
        // throws and the test fails before it starts.
        for (String name : new String[]{"context", "audio", "alarmManager", "calendar", "equalizer", "loudness"}) {
            setStatic(VolumeBoosterService.class, name, null);
        }
    }

    /**
     * Robolectric hands a bound service no binder by itself: this creates MusicService and gives
     * its binder to the screens that bind it, as the system would.
     */
    protected MusicService musicService() {
        // Only onCreate runs; the service is not started, so no onStartCommand takes place here.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Any bindService to this component now gets this binder, so screens reach the same
        // instance the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        return service;
    }

    /** Puts a song into the device's music library, with media info so MediaPlayer can play it. */
    protected void addSong(String title, String artist, String album, int duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        // Set to 1 so the row counts as music.
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Registers the inserted Uri with the given duration and no preparation delay, so
        // prepare() finds the media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    protected ActivityController<HomeActivity> home() {
        // The binder is registered before the activity is built, so the screen can bind during
        // setup.
        musicService();
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    protected SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the file name comes from SharePreFUtils, so the test reads the
        // app's own preferences.
        return app.getSharedPreferences(SharePreFUtils.file_name, 0);
    }

    protected static LoudnessEnhancer loudness() throws Exception {
        Field field = VolumeBoosterService.class.getDeclaredField("loudness");
        field.setAccessible(true);
        // Static field, so get takes null; returns whatever the service has set, or null after
        // newProcess.
        return (LoudnessEnhancer) field.get(null);
    }

    /** Runs the NotificationService starts made so far, as the system would; returns notification 1552. */
    protected Notification boostNotification() {
        // Running the main looper's pending tasks first lets queued service starts be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every recorded start, so a later call sees only starts made after this one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(NotificationService.class.getName())) {
                // Other started services are dropped; each NotificationService start gets its own
                // instance with startId 1.
                Robolectric.buildService(NotificationService.class, i).create().startCommand(0, 1);
            }
        }
        // Null when nothing has posted notification 1552.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1552);
    }

    protected static String text(Notification n) {
        return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
