/*
 * Schedules one-shot exact alarms that broadcast to AlarmRepeatReceiver, checks whether a service
 * class is running, and turns an HHMM integer into the next matching Calendar. setAlarmRepeat and
 * neverEnding build the same intent, with the same action and REPEATSERVICE set to true, but use
 * different request codes (1111 and 3376) and delays (60 s and 51 ms). neverEnding also sends a
 * custom broadcast first. Each method cancels its PendingIntent before setting it, so repeated
 * calls keep one pending alarm per request code.
 */
package com.bravonex.musicequalizer.volumebooster.RepeatService;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import android.support.v4.app.AlarmManagerCompat;

import java.util.Calendar;

public class AlarmFun {
    /**
     * Extra key that AlarmRepeatReceiver needs set to true before it reschedules and checks the
     * service.
     */
    public static final String REPEATSERVICE = "RepeatService";
    public static void setAlarmRepeat(Context context) {
        Intent intent = new Intent(context, AlarmRepeatReceiver.class);
        intent.setAction("com.alarmfun.reapet");
        intent.putExtra(REPEATSERVICE, true);

        // With a fixed request code and FLAG_UPDATE_CURRENT, every call gets back the same
        // PendingIntent with refreshed extras, so the cancel-then-set below replaces the earlier
        // alarm rather than adding another.
        PendingIntent pi = PendingIntent.getBroadcast(
                context,
                1111,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);

        long DELAY_MILLIS = 60000;
        // RTC_WAKEUP uses wall-clock time and wakes the device; the allow-while-idle variant can
        // fire in Doze. For example, now + 60000 ms fires one minute later.
        AlarmManagerCompat.setExactAndAllowWhileIdle(am, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DELAY_MILLIS, pi);
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and the match is on the fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", "false");
        return false;
    }
    public static void neverEnding(Context context) {
        // Implicit broadcast with a custom action, handled by whatever receiver is registered for
        // it.
        Intent restartService = new Intent("haymen.restart.service");
        context.sendBroadcast(restartService);

        Intent intent = new Intent(context, AlarmRepeatReceiver.class);
        intent.setAction("com.alarmfun.reapet");
        intent.putExtra(REPEATSERVICE, true);

        // Request code 3376 keeps this alarm separate from setAlarmRepeat's, but it reaches the
        // same receiver, which then schedules the one-minute alarm.
        PendingIntent pi = PendingIntent.getBroadcast(
                context,
                3376,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.cancel(pi);
        long DELAY_MILLIS = 51;
        AlarmManagerCompat.setExactAndAllowWhileIdle(am, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DELAY_MILLIS, pi);
    }
    // time is encoded as HHMM; returns the next occurrence of that time
    public static Calendar getCalendar(int time) {
        int h, m;
        // For example, 1930 gives h = 19 and m = 30. Out-of-range parts such as 75 minutes are
        // passed to the lenient Calendar.
        h = time / 100;
        m = time % 100;
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, m);
        // Milliseconds keep the current value because they are not cleared.
        calendar.set(Calendar.SECOND, 0);

        // A time already past today rolls to tomorrow: at 20:00, an input of 1930 yields 19:30 the
        // next day.
        if (calendar.getTimeInMillis() < System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        return calendar;
    }

}
