/*
 * Starts VolumeBoosterService when boost is enabled in preferences, calling init first. It uses a
 * foreground start on API 26 and later and a plain startService below. No alarm is scheduled here,
 * so the repeat cycle only begins when other code calls AlarmFun.
 */
package com.bravonex.musicequalizer.volumebooster.RepeatService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import android.support.v4.content.ContextCompat;

import com.bravonex.musicequalizer.volumebooster.booster.VolumeBoosterService;
import com.bravonex.musicequalizer.volumebooster.main.utils.SharePreFUtils;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The preference is read on every broadcast, and when it is false nothing is started.
        boolean status = SharePreFUtils.getInstance(context).isEnableBoost();
        if(status){
            Log.e("VOLUMEVOLUME", "ON BOOTRECEIVER");
            // init runs here, while the other receivers call setBoost before starting the service.
            VolumeBoosterService.init(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent serviceIntent = new Intent(context, VolumeBoosterService.class);
                ContextCompat.startForegroundService(context, serviceIntent);
            }else {
                Intent serviceIntent = new Intent(context, VolumeBoosterService.class);
                context.startService(serviceIntent);
            }
        }
    }
}
