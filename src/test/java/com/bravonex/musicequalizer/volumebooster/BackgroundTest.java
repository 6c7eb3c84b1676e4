/*
 * Tests the background side of boosting: the boost notification, the state VolumeBoosterService
 * applies and its self-rescheduling alarm, the boot broadcast, the repeating alarm and the restart
 * broadcast. The helpers write the boost preferences, control which services the ActivityManager
 * reports as running, and drain started-service intents so each test can tell whether
 * VolumeBoosterService was started. In every assertion here the target gain is the boost value
 * times 80: 25 gives 2000, 30 gives 2400 and 50 gives 4000.
 */
package com.bravonex.musicequalizer.volumebooster;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bravonex.musicequalizer.volumebooster.RepeatService.AlarmFun;
import com.bravonex.musicequalizer.volumebooster.booster.NotificationService;
import com.bravonex.musicequalizer.volumebooster.booster.VolumeBoosterService;
import com.bravonex.musicequalizer.volumebooster.main.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundTest extends AppTest {
    /**
     * Uses commit rather than apply so both values are on disk before the notification, service or
     * receiver under test reads them.
     */
    void boost(boolean on, int value) {
        prefs().edit().putBoolean("boost_status", on).putInt("boost_value", value).commit();
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Makes ActivityManager list VolumeBoosterService as the only running service when on is true,
     * and no services otherwise; any running-service check in the code under test sees exactly
     * this list.
     */
    void running(boolean on) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, VolumeBoosterService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(on ? Collections.singletonList(info) : Collections.emptyList());
    }

    /**
     * Idles the main looper first so pending broadcasts and receivers have run, then takes every
     * queued started-service intent. Draining the whole queue matters: a leftover intent would
     * make a later call in the same test report a start that did not happen.
     */
    boolean boosterStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean started = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // The or-assignment keeps the loop going after a match, so the queue is always left
            // empty.
            started |= i.getComponent().getClassName().equals(VolumeBoosterService.class.getName());
        }
        return started;
    }

    void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
    }

    @Test
    public void notificationShowsBoostOpensHomeAndGoesWhenTurnedOff() {
        boost(true, 40);
        NotificationService.start(app, NotificationService.ACTION_INIT);
        // With boost on at 40, the text reads "Boost: 40%", and tapping the notification opens
        // HomeActivity.
        Notification n = boostNotification();
        assertEquals("Boost: 40%", text(n));
        assertEquals(HomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Once enable_notify_boost is false, the next ACTION_INIT removes the notification instead
        // of updating it.
        prefs().edit().putBoolean("enable_notify_boost", false).commit();
        NotificationService.start(app, NotificationService.ACTION_INIT);
        assertNull(boostNotification());
    }

    @Test
    public void notificationReadsOffWhenBoostIsDisabledWithAPercentageSaved() {
        boost(false, 40);
        NotificationService.start(app, NotificationService.ACTION_INIT);
        // The on/off flag wins over the saved value: 40 is stored, yet the text reads OFF.
        assertEquals("Boost: OFF", text(boostNotification()));
    }

    @Test
    public void serviceAppliesSavedStateAndSchedulesItselfWhileBoostIsOn() throws Exception {
        boost(true, 25);
        prefs().edit().putBoolean("eq_status", true).commit();
        VolumeBoosterService service = Robolectric.buildService(VolumeBoosterService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // A boost value of 25 becomes a target gain of 25 × 80 = 2000.
        assertEquals(2000, loudness().getTargetGain(), 0);
        assertTrue(loudness().getEnabled());
        assertTrue(VolumeBoosterService.getEqualizer().getEnabled());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The service schedules an alarm about 5 seconds ahead, with 1 second of tolerance, and
        // the alarm's intent targets VolumeBoosterService again.
        assertEquals(System.currentTimeMillis() + 5000, alarm.getTriggerAtMs(), 1000);
        assertEquals(VolumeBoosterService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // A fresh start with boost off resets the gain to 0, disables it and cancels the pending
        // alarm.
        boost(false, 25);
        Robolectric.buildService(VolumeBoosterService.class).create().startCommand(0, 2);
        assertEquals(0, loudness().getTargetGain(), 0);
        assertFalse(loudness().getEnabled());
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void bootStartsBoosterOnlyWhenBoostIsOn() {
        // Runs false before true. Because boosterStarted drains the queue, no start from the first
        // boot broadcast can satisfy the second pass.
        for (boolean on : new boolean[]{false, true}) {
            boost(on, 50);
            broadcast(Intent.ACTION_BOOT_COMPLETED);
            assertEquals(on, boosterStarted());
        }
    }

    @Test
    public void alarmsStartBoosterOnlyWhenNotRunning() throws Exception {
        boost(true, 50);
        // setAlarmRepeat schedules an alarm about 60 seconds ahead.
        AlarmFun.setAlarmRepeat(app);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 60000, alarm.getTriggerAtMs(), 1000);
        running(true);
        // When the alarm fires while the service is reported running, nothing is started and the
        // next alarm is still about 60 seconds out.
        alarm.operation.send();
        assertFalse(boosterStarted());
        assertEquals(System.currentTimeMillis() + 60000, alarms().getNextScheduledAlarm().getTriggerAtMs(), 1000);
        running(false);
        // neverEnding sends the "haymen.restart.service" broadcast and schedules an alarm due
        // almost at once.
        AlarmFun.neverEnding(app);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "haymen.restart.service".equals(i.getAction())));
        alarm = alarms().getNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 51, alarm.getTriggerAtMs(), 1000);
        alarm.operation.send();
        // With no service reported running, this alarm starts the booster, which applies 50 × 80 =
        // 4000.
        assertTrue(boosterStarted());
        assertEquals(4000, loudness().getTargetGain(), 0);
    }

    @Test
    public void restartBroadcastReappliesBoostOnlyWhenRunning() throws Exception {
        boost(true, 30);
        // The restart broadcast starts nothing while the service is not reported running.
        broadcast("haymen.restart.service");
        assertFalse(boosterStarted());
        running(true);
        broadcast("haymen.restart.service");
        // Once the service is listed as running, the same broadcast starts the service again and
        // reapplies boost 30 as a gain of 2400.
        assertTrue(boosterStarted());
        assertEquals(2400, loudness().getTargetGain(), 0);
    }
}
