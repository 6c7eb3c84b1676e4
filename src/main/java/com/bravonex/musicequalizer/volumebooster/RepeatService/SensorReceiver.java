/*
 * Re-sends a start command to VolumeBoosterService when it is already running and boost is
 * enabled. This is the opposite of AlarmRepeatReceiver, which acts only when the service is
 * stopped. The order of setBoost differs by version: before the start on API 26 and later, after
 * it below.
 */
package com.bravonex.musicequalizer.volumebooster.RepeatService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import android.support.v4.content.ContextCompat;

import com.bravonex.musicequalizer.volumebooster.booster.VolumeBoosterService;
import com.bravonex.musicequalizer.volumebooster.main.utils.SharePreFUtils;

public class SensorReceiver extends BroadcastReceiver {
    public SensorReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A stopped service is not restarted here, so this receiver does nothing unless the
        // service is running.
        if (AlarmFun.isMyServiceRunning(VolumeBoosterService.class, context)) {

            if (SharePreFUtils.getInstance(context).isEnableBoost()) {

                // Starting a service that is already running does not create a new instance; it
                // delivers another onStartCommand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    VolumeBoosterService.setBoost(context);
                    Intent serviceIntent = new Intent(context, VolumeBoosterService.class);
                    ContextCompat.startForegroundService(context, serviceIntent);
                } else {
                    Intent serviceIntent = new Intent(context, VolumeBoosterService.class);
                    context.startService(serviceIntent);
                    VolumeBoosterService.setBoost(context);

                }
            }
        }
    }
}
