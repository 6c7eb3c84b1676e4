/*
 * Keeps process-wide audio effects, a LoudnessEnhancer and an Equalizer on audio session 0, in
 * static fields, applies the stored boost and equalizer preferences to them, and maps a 0 to 50
 * slider scale onto the music stream volume. init fills the shared fields from the application
 * context, and the public static helpers call it first, so screens can use them without the
 * service running. checkBoost reads the preferences and sets the gain. While boost is active it
 * books an alarm five seconds ahead that restarts this service, whose onStartCommand runs
 * checkBoost again. That keeps the gain re-applied until boost is turned off. Most failures are
 * caught and either printed or ignored.
 */
package com.bravonex.musicequalizer.volumebooster.booster;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.bravonex.musicequalizer.volumebooster.R;
import com.bravonex.musicequalizer.volumebooster.main.utils.SharePreFUtils;

import java.util.Calendar;

@SuppressLint("NewApi")
public class VolumeBoosterService extends Service {

    /**
     * Static fields shared by every static helper and every service instance in the process.
     */
    private static AudioManager audio;
    private static int boost;
    private static LoudnessEnhancer loudness;
    private static Equalizer equalizer;
    private static boolean useEQ, useBoost;
    private static AlarmManager alarmManager;
    private static Calendar calendar;
    private static Context context;
    /**
     * EqualizerFragment multiplies this into its chart paint stroke width, with 1 as the default.
     */
    public static double ratio = 1;

    public VolumeBoosterService() {
    }

    @Override
    public void onCreate() {
        init(this);
    }

    public static void init(Context context) {
        try {
            // Runs again whenever any listed field is null. Once they are all set, later calls
            // skip re-reading preferences, which leaves that to checkBoost.
            if (VolumeBoosterService.context == null || alarmManager == null || audio == null || calendar == null || equalizer == null) {
                // The application context is stored so the static field does not hold on to the
                // Activity or service that called in.
                VolumeBoosterService.context = context.getApplicationContext();
                audio = (AudioManager) VolumeBoosterService.context.getSystemService(Context.AUDIO_SERVICE);
                alarmManager = (AlarmManager) VolumeBoosterService.context.getSystemService(Context.ALARM_SERVICE);
                calendar = Calendar.getInstance();
                // If creation fails, equalizer stays null and the outer condition stays true, so
                // every later init repeats these lookups.
                if(equalizer == null) equalizer = createEqualizer();

                useEQ = SharePreFUtils.getInstance(VolumeBoosterService.context).isEnableEqualizer();
                if(equalizer != null) equalizer.setEnabled(useEQ);

                boost = SharePreFUtils.getInstance(VolumeBoosterService.context).getBoost();
                useBoost = SharePreFUtils.getInstance(VolumeBoosterService.context).isEnableBoost();
                if(loudness == null) loudness = createLoudnessEnhancer();

                if(loudness != null){
                    loudness.setEnabled(useBoost);
                }
            }

        } catch (Exception e) {}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From Android O the receivers start this service with startForegroundService, which
        // requires it to enter the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Id 1553 keeps this foreground notification apart from NotificationService's 1552.
            startForeground(1553, new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name)).build());
        }
        checkBoost();

        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {

        checkBoost();
    }

    @Override
    public IBinder onBind(Intent intent) {return null;}

    /**
     * Re-reads both boost preferences each time, so changes saved by the UI take effect on the
     * next call or alarm.
     */
    private static void checkBoost() {
        try {
            //load enable boost
            useBoost = SharePreFUtils.getInstance(context).isEnableBoost();
            //load boost
            boost = SharePreFUtils.getInstance(context).getBoost();

            // Both conditions must hold. A stored boost of 0 with the flag on takes the else
            // branch and sets gain 0.
            if (useBoost && boost > 0) {
                boostLoudness(boost);
                setEnableBoost(useBoost);
                // The next alarm is only booked on this branch, so the five-second chain ends once
                // boost is off or 0.
                setNextUpdate();
            } else {
                boostLoudness(0);

                loudness.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Books a one-shot alarm rather than a repeating one. The same request code and intent give
     * the same PendingIntent, so each call replaces the pending alarm.
     */
    private static void setNextUpdate() {
        try {
            //set repeating boost
            PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), 0, new Intent(context.getApplicationContext(), VolumeBoosterService.class), 0);
            calendar.setTimeInMillis(System.currentTimeMillis());
            //set time repeat
            calendar.add(Calendar.SECOND, 5);
            // RTC_WAKEUP fires even if the device is asleep and starts the service through the
            // PendingIntent.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the effect cannot be created. Callers check for null before using it.
     */
    private static LoudnessEnhancer createLoudnessEnhancer(){
        try {
            return new LoudnessEnhancer(0);
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    private static Equalizer createEqualizer(){
        try {
            // Priority 10 on audio session 0.
            return new Equalizer(10,0);
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Maps a 0 to 100 percent value to a target gain in millibels: 50 gives 4000 mB, and 100 gives
     * 8000 mB.
     */
    private static void boostLoudness(int v){
        try{
            //set boost value
            float gain = (v/100f)*8000f;

            if(loudness == null) loudness = createLoudnessEnhancer();

            if (loudness != null) {
                //boost
                try{
                    loudness.setTargetGain((int)gain);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e){

        }
    }

    /**
     * With a stream maximum of 15, progress 25 gives (25/50)*15 = 7.5, which truncates to 7. The
     * flag suppresses the sound and vibration on change.
     */
    public static void setVolume(int progress, Context context) {
        try {
            //set volume, progress is on a 0-50 scale
            init(context);
            progress = (int) ((progress/50f)*audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Exception e) {

        }
    }

    /**
     * Makes sure the shared fields exist, then re-reads the preferences and applies the boost.
     */
    public static void setBoost(Context context) {
        init(context);
        checkBoost();
    }

    /**
     * With a stream maximum of 15 and a current volume of 7: 7/15*50 = 23.3, which rounds up to
     * 24, and setVolume(24) gives 24/50*15 = 7.2, so 7 again.
     */
    public static int getVolume(Context context) {
        try {
            init(context);
            int v = (audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // Reverse of setVolume on the same 0 to 50 scale, rounded up so that setVolume's
            // truncation gives the same volume back; a maximum of 0 gives NaN, which the int cast
            // turns into 0.
            return (int)Math.ceil((((float)v)/max)*50);
        } catch (Exception e){

        }

        return 0;
    }

    /**
     * Only switches the effect. The boost preference is stored by callers, and checkBoost reads
     * it.
     */
    public static void setEnableBoost(boolean b){
        try {
            //set boost
            if(loudness == null) loudness = createLoudnessEnhancer();

            if (loudness != null) loudness.setEnabled(b);
        } catch (Exception e){

        }
    }

    /**
     * Only switches the effect. EqualizerFragment saves the preference before calling this.
     */
    public static void setEnableEQ(boolean b){
        try {
            if(equalizer == null) equalizer = createEqualizer();

            if (equalizer != null) equalizer.setEnabled(b);
        } catch (Exception e){

        }
    }

    /**
     * Can return null if the equalizer cannot be created. The fragment calls it inside try blocks.
     */
    public static Equalizer getEqualizer(){
        if(equalizer == null){
            equalizer = createEqualizer();
        }

        return equalizer;
    }
}
