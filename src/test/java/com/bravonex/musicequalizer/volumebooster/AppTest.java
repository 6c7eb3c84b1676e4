package com.bravonex.musicequalizer.volumebooster;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.bravonex.musicequalizer.volumebooster.booster.VolumeBoosterService;
import com.bravonex.musicequalizer.volumebooster.main.utils.SharePreFUtils;
import com.bravonex.musicequalizer.volumebooster.player.playback.MusicService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        setStatic(SharePreFUtils.class, "instance", null);
        for (String name : new String[]{"context", "audio", "alarmManager", "calendar", "equalizer", "loudness"}) {
            setStatic(VolumeBoosterService.class, name, null);
        }
    }

    /**
     * Robolectric hands a bound service no binder by itself: this creates MusicService and gives
     * its binder to the screens that bind it, as the system would.
     */
    protected MusicService musicService() {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        return service;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
