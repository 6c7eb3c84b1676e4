package com.bravonex.musicequalizer.volumebooster.player.playback;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bravonex.musicequalizer.volumebooster.main.eventBus.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Bound and started by the screens; owns the player and notification 102, whose buttons start
 * this service with the ACTION_* intents.
 */
public class MusicService extends Service {
    /**
     * These strings are the only commands onStartCommand handles; the notification buttons send
     * exactly these.
     */
    public static final String ACTION_PREV = "com.bravonex.musicequalizer.volumebooster.ACTION_PREV";
    public static final String ACTION_PLAY_PAUSE = "com.bravonex.musicequalizer.volumebooster.ACTION_PLAY_PAUSE";
    public static final String ACTION_NEXT = "com.bravonex.musicequalizer.volumebooster.ACTION_NEXT";
    /**
     * The same id is used by startForeground, notify and cancel, so the playing and the paused
     * notification are one entry.
     */
    public static final int NOTIFICATION_ID = 102;

    private final IBinder mBinder = new LocalBinder();
    private MediaPlayerHolder mMediaPlayerHolder;
    private MusicNotificationManager mMusicNotificationManager;
    /**
     * True while paused: the service has left the foreground, keeping its notification, and a
     * screen that restores its player info posts the notification again and clears this.
     */
    private boolean mRestoredFromPause;

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayerHolder = new MediaPlayerHolder(this);
        mMusicNotificationManager = new MusicNotificationManager(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent throws here, and the catch below drops the command.
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_PREV:
                        // Within the first 5 s this goes to the previous song; later, it restarts
                        // the current one.
                        mMediaPlayerHolder.instantReset();
                        if (mMediaPlayerHolder.isReset()) {
                            mMediaPlayerHolder.reset();
                        }
                        break;
                    case ACTION_PLAY_PAUSE:
                        mMediaPlayerHolder.resumeOrPause();
                        break;
                    case ACTION_NEXT:
                        mMediaPlayerHolder.skip(true);
                        break;
                }
                // Posted for every non-null action, even an unknown one, so the screens read the
                // player state again.
                EventBus.getDefault().post(new MessageEvent("reset_info_control_player", null));
            }
        } catch (Exception ignored) {
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The player is released first, and then the notification is removed; nothing reposts it
        // after this.
        mMediaPlayerHolder.release();
        mMusicNotificationManager.getNotificationManager().cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    /**
     * Called by the holder on every state change: while playing the service stays in the
     * foreground with notification 102; when paused it leaves it but keeps the notification.
     */
    void updateNotification() {
        try {
            Notification notification = mMusicNotificationManager.createNotification();
            mRestoredFromPause = mMediaPlayerHolder.getState() == PlaybackInfoListener.State.PAUSED;
            if (mRestoredFromPause) {
                // false keeps the notification on screen, and notify then updates it to show the
                // play icon.
                stopForeground(false);
                mMusicNotificationManager.getNotificationManager().notify(NOTIFICATION_ID, notification);
            } else {
                // Called again on each PLAYING or RESUMED change; a repeated call only updates
                // notification 102.
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Exception ignored) {
        }
    }

    public MediaPlayerHolder getMediaPlayerHolder() {
        return mMediaPlayerHolder;
    }

    public MusicNotificationManager getMusicNotificationManager() {
        return mMusicNotificationManager;
    }

    public boolean isRestoredFromPause() {
        return mRestoredFromPause;
    }

    public void setRestoredFromPause(boolean restoredFromPause) {
        mRestoredFromPause = restoredFromPause;
    }

    /**
     * Only works for binds from the same process, because it hands out the service object itself.
     */
    public class LocalBinder extends Binder {
        public MusicService getInstance() {
            return MusicService.this;
        }
    }
}
