/*
 * Handles the alarm broadcast while holding a partial wake lock. When the intent carries
 * REPEATSERVICE true, it re-arms the one-minute alarm. If VolumeBoosterService is not running and
 * boost is enabled in preferences, it also applies the boost and starts the service. Intents
 * without the extra only take and release the lock.
 */
package com.bravonex.musicequalizer.volumebooster.RepeatService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import android.support.v4.content.ContextCompat;

import com.bravonex.musicequalizer.volumebooster.booster.VolumeBoosterService;
import com.bravonex.musicequalizer.volumebooster.main.utils.SharePreFUtils;

public class AlarmRepeatReceiver extends BroadcastReceiver {
    public AlarmRepeatReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "YOUR TAG");
        // Keeps the CPU awake while the checks and the service start run, and is paired with the
        // release at the end of onReceive.
        wakeLock.acquire();
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.getBoolean(AlarmFun.REPEATSERVICE, Boolean.FALSE)) {
            // The alarm is one-shot, so the next check is scheduled each time it fires.
            AlarmFun.setAlarmRepeat(context);
            // A service that is already running is left alone, so each tick only restarts a
            // stopped service.
            if (AlarmFun.isMyServiceRunning(VolumeBoosterService.class, context) == false) {
                if (SharePreFUtils.getInstance(context).isEnableBoost()) {
                    // The boost is applied before the service is started, not after.
                    VolumeBoosterService.setBoost(context);

                    // From API 26, background starts must go through startForegroundService, and
                    // the service must then call startForeground within the platform's time limit.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent serviceIntent = new Intent(context, VolumeBoosterService.class);
                        ContextCompat.startForegroundService(context, serviceIntent);
                    } else {
                        Intent serviceIntent = new Intent(context, VolumeBoosterService.class);
                        context.startService(serviceIntent);
                    }
                }
            }
        }
        wakeLock.release();
    }
}
