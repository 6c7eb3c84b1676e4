/*
 * Builds the player notification from scratch from the holder's current song and state, and keeps
 * the last builder for callers. Tapping the content opens PlayingActivity, and each of the three
 * buttons starts MusicService with one ACTION_* intent, which the service handles in its start
 * command.
 */
package com.bravonex.musicequalizer.volumebooster.player.playback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.bravonex.musicequalizer.volumebooster.R;
import com.bravonex.musicequalizer.volumebooster.main.activities.PlayingActivity;
import com.bravonex.musicequalizer.volumebooster.player.model.Song;

/**
 * Builds notification 102 for the current song, with previous, play/pause and next buttons.
 */
public class MusicNotificationManager {
    private final MusicService mMusicService;
    private final NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;

    MusicNotificationManager(MusicService musicService) {
        mMusicService = musicService;
        // Looked up once from the service and reused for notify and cancel.
        mNotificationManager = (NotificationManager) musicService.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return mNotificationBuilder;
    }

    public Notification createNotification() {
        MediaPlayerHolder holder = mMusicService.getMediaPlayerHolder();
        // A current song must be set before this runs; its title and artist fill the notification.
        Song song = holder.getCurrentSong();
        // PLAYING and RESUMED both show the pause icon; only PAUSED shows play.
        int playPauseIcon = holder.getState() != PlaybackInfoListener.State.PAUSED ?
                R.drawable.ic_pause : R.drawable.ic_play;
        PendingIntent contentIntent = PendingIntent.getActivity(mMusicService, 0,
                new Intent(mMusicService, PlayingActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationBuilder = new NotificationCompat.Builder(mMusicService)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(song.title)
                .setContentText(song.artistName)
                .setContentIntent(contentIntent)
                .addAction(R.drawable.ic_skip_prev, mMusicService.getString(R.string.action_previous),
                        actionIntent(MusicService.ACTION_PREV))
                .addAction(playPauseIcon, mMusicService.getString(R.string.action_play_pause),
                        actionIntent(MusicService.ACTION_PLAY_PAUSE))
                .addAction(R.drawable.ic_skip_next, mMusicService.getString(R.string.action_next),
                        actionIntent(MusicService.ACTION_NEXT));
        // The builder stays in the field, so getNotificationBuilder returns the last one built, or
        // null before the first call.
        return mNotificationBuilder.build();
    }

    private PendingIntent actionIntent(String action) {
        Intent intent = new Intent(mMusicService, MusicService.class).setAction(action);
        // All three use request code 0, but their actions differ, so Android keeps three separate
        // PendingIntents; FLAG_UPDATE_CURRENT refreshes one that already exists.
        return PendingIntent.getService(mMusicService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
