/*
 * Shows or removes one status-bar notification that reports the stored boost level, driven by
 * intents sent through the static start helper. onStartCommand checks the notify preference first:
 * when it is off, the notification is cancelled. Otherwise an intent with the ACTION_INIT action
 * builds the text from the stored boost value and flag, then posts it through sendNotification.
 * The service stops itself after each command, so the only state it keeps is the static text field
 * that onStartCommand writes and sendNotification reads. Posting and cancelling share id 1552, so
 * a new post replaces the old one.
 */
package com.bravonex.musicequalizer.volumebooster.booster;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.bravonex.musicequalizer.volumebooster.R;
import com.bravonex.musicequalizer.volumebooster.main.activities.HomeActivity;
import com.bravonex.musicequalizer.volumebooster.main.utils.SharePreFUtils;

public class NotificationService extends Service {

    /**
     * Written in onStartCommand just before sendNotification reads it for the content text.
     */
    private static String notifyText;
    public static final String ACTION_INIT = "nz_action_init";
    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {

        // With notifications off, any posted notification is removed and no intent is looked at.
        if(!SharePreFUtils.getInstance(this).isEnableNotify()){
            closeNotification();
            stopSelf();
            return START_STICKY;
        }

        if(intent != null){
            try {
                String action = intent.getAction();
                if(action != null){
                    int boost = SharePreFUtils.getInstance(this).getBoost();
                    if(action.equalsIgnoreCase(ACTION_INIT)){
                        // A boost of 40 gives "Boost: 40%", and a boost of 0 or below gives
                        // "Boost: OFF".
                        notifyText = "Boost: " + (boost > 0 ? (boost + "%") : ("OFF"));
                        // The boost flag wins over the value, so a stored 40 with boost disabled
                        // still shows OFF.
                        if(!SharePreFUtils.getInstance(this).isEnableBoost()) notifyText = "Boost: OFF";

                        sendNotification();
                    }
                }
            } catch (Exception e){

            }
        }

        // The posted notification stays after the service stops, because nothing here cancels it
        // on this path.
        stopSelf();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
    }


    @SuppressLint({"InlinedApi", "WrongConstant"})
    private void sendNotification() {

        if(!SharePreFUtils.getInstance(this).isEnableNotify()){
            closeNotification();
        }

        try {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(notifyText)
                    .setDefaults(Notification.DEFAULT_LIGHTS);

            Intent resultIntent = new Intent(this, HomeActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for HomeActivity
            // and refreshes it on each post.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Same id as in closeNotification, so each call replaces the previous notification
            // instead of adding another.
            mNotificationManager.notify(1552, mBuilder.build());
        } catch (Exception e){

        }
    }

    private void closeNotification(){
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1552);
        } catch (Exception e){

        }
    }

    /**
     * Any failure to start the service is swallowed, so callers get no signal that it did not run.
     */
    public static void start(Context context, String action){
        try {
            Intent service = new Intent(context, NotificationService.class);
            service.setAction(action);
            context.startService(service);
        } catch (Exception e){

        }
    }
}
