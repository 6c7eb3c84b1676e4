/*
 * Wraps one reusable MediaPlayer and a copied playlist, choosing the song for skip, back and
 * completion from the repeat and shuffle modes. initMediaPlayer is the single path that loads a
 * song: it resets the player, prepares synchronously, starts it and records PLAYING, or PAUSED on
 * failure, through setState. A main-thread Handler drives the position updates between
 * onResumeActivity and onPauseActivity. One listener is held at a time; release() frees the player
 * and stops the updates.
 */
package com.bravonex.musicequalizer.volumebooster.player.playback;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.bravonex.musicequalizer.volumebooster.player.model.Song;

import java.util.ArrayList;
import java.util.Random;

/**
 * Plays the songs of a playlist with one MediaPlayer, on the main thread. Every state change is
 * reported to the listener and then to MusicService, which updates notification 102.
 */
public class MediaPlayerHolder implements PlayerAdapter, MediaPlayer.OnCompletionListener {

    /**
     * repeat() cycles by ordinal, so declaration order gives OFF, ALL, ONE, then back to OFF.
     */
    public enum RepeatState {OFF, ALL, ONE}

    // Below this position (ms) skipping back goes to the previous song instead of the start.
    private static final int RESET_POSITION = 5000;

    private final MusicService mMusicService;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Random mRandom = new Random();
    private MediaPlayer mMediaPlayer;
    private PlaybackInfoListener mPlaybackInfoListener;
    private ArrayList<Song> mPlaylist = new ArrayList<>();
    private Song mCurrentSong;
    /**
     * PAUSED until the first song has been prepared.
     */
    private int mState = PlaybackInfoListener.State.PAUSED;
    private RepeatState mRepeatState = RepeatState.OFF;
    private boolean mShuffling;
    /**
     * Set only by instantReset and cleared by initMediaPlayer and reset.
     */
    private boolean mReset;

    // Reports the position every second while a screen shows (onResumeActivity to onPauseActivity).
    private final Runnable mPositionUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (mMediaPlayer != null && mPlaybackInfoListener != null) {
                    mPlaybackInfoListener.onPositionChanged(mMediaPlayer.getCurrentPosition());
                }
            } catch (Exception ignored) {
            }
            // Reposted even after a failed read, so the loop keeps running until removeCallbacks
            // stops it.
            mHandler.postDelayed(this, 1000);
        }
    };

    MediaPlayerHolder(MusicService musicService) {
        mMusicService = musicService;
    }

    @Override
    public boolean isMediaPlayer() {
        return mMediaPlayer != null;
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public Song getCurrentSong() {
        return mCurrentSong;
    }

    @Override
    public int getPositionCurrentSong() {
        // Song has no equals of its own, so this finds the very object from the playlist; a copy,
        // or a song not in it, gives -1.
        return mPlaylist.indexOf(mCurrentSong);
    }

    @Override
    public int getPlayerPosition() {
        // Callers must have loaded a song first; the field is null before initMediaPlayer and
        // after release.
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public ArrayList<Song> getPlaylist() {
        return mPlaylist;
    }

    @Override
    public void setCurrentSong(Song song) {
        mCurrentSong = song;
    }

    // Copied, because the screens refill their own lists in place.
    @Override
    public void setCurrentSong(Song song, ArrayList<Song> songs) {
        mCurrentSong = song;
        mPlaylist = new ArrayList<>(songs);
    }

    @Override
    public void initMediaPlayer(Song song) {
        mCurrentSong = song;
        mReset = false;
        try {
            // One player is created and kept; later songs reset it back to the idle state, which
            // setDataSource requires.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnCompletionListener(this);
            } else {
                mMediaPlayer.reset();
            }
            mMediaPlayer.setDataSource(mMusicService, song.uri);
            // prepare() blocks the calling thread until the source is ready.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            setState(PlaybackInfoListener.State.PLAYING);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to open or prepare leaves the state PAUSED, so screens and the
            // notification show play.
            setState(PlaybackInfoListener.State.PAUSED);
        }
    }

    @Override
    public void resumeOrPause() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setState(PlaybackInfoListener.State.PAUSED);
        } else {
            mMediaPlayer.start();
            setState(PlaybackInfoListener.State.RESUMED);
        }
    }

    @Override
    public void skip(boolean next) {
        int size = mPlaylist.size();
        int index = getPositionCurrentSong();
        // Wraps both ways: with 4 songs, next from index 3 gives 0, and previous from index 0
        // gives (0 - 1 + 4) % 4 = 3.
        initMediaPlayer(mPlaylist.get((next ? index + 1 : index - 1 + size) % size));
    }

    @Override
    public void instantReset() {
        // At 3000 ms the flag is set and nothing seeks, so the caller goes on to reset() and the
        // previous song; at 8000 ms it only seeks to 0.
        mReset = mMediaPlayer.getCurrentPosition() <= RESET_POSITION;
        if (!mReset) {
            mMediaPlayer.seekTo(0);
        }
    }

    @Override
    public boolean isReset() {
        return mReset;
    }

    @Override
    public void reset() {
        mReset = false;
        skip(false);
    }

    @Override
    public void seekTo(int position) {
        mMediaPlayer.seekTo(position);
    }

    @Override
    public void shuffle() {
        mShuffling = !mShuffling;
        reportControl();
    }

    @Override
    public void repeat() {
        // With three values, ALL (ordinal 1) goes to (1 + 1) % 3 = 2, ONE, and ONE goes to 0, OFF.
        mRepeatState = RepeatState.values()[(mRepeatState.ordinal() + 1) % RepeatState.values().length];
        reportControl();
    }

    @Override
    public void onPauseActivity() {
        mHandler.removeCallbacks(mPositionUpdater);
    }

    @Override
    public void onResumeActivity() {
        // Removing first keeps repeated resumes from stacking a second update loop.
        mHandler.removeCallbacks(mPositionUpdater);
        mHandler.post(mPositionUpdater);
    }

    // The new listener gets the current repeat and shuffle modes at once.
    @Override
    public void setPlaybackInfoListener(PlaybackInfoListener listener) {
        mPlaybackInfoListener = listener;
        reportControl();
    }

    @Override
    public void removePlaybackInfoListener(PlaybackInfoListener listener) {
        if (mPlaybackInfoListener == listener) {
            mPlaybackInfoListener = null;
        }
    }

    /**
     * Repeat ONE plays the song again, shuffle a random other song, otherwise the next one; after
     * the last song it wraps with repeat ALL and stops (PAUSED) with repeat OFF.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mPlaybackInfoListener != null) {
            // The listener hears the completion before the next song is loaded and reports its own
            // state change.
            mPlaybackInfoListener.onPlaybackCompleted();
        }
        int size = mPlaylist.size();
        int index = getPositionCurrentSong();
        if (mRepeatState == RepeatState.ONE) {
            initMediaPlayer(mCurrentSong);
        } else if (mShuffling && size > 1) {
            int next;
            // Redraws until the pick differs from the current index; size > 1 guarantees another
            // index exists.
            do {
                next = mRandom.nextInt(size);
            } while (next == index);
            initMediaPlayer(mPlaylist.get(next));
        } else if (index + 1 < size) {
            initMediaPlayer(mPlaylist.get(index + 1));
        } else if (mRepeatState == RepeatState.ALL && size > 0) {
            initMediaPlayer(mPlaylist.get(0));
        } else {
            setState(PlaybackInfoListener.State.PAUSED);
        }
    }

    void release() {
        mHandler.removeCallbacks(mPositionUpdater);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Nulling the field makes isMediaPlayer false and lets initMediaPlayer create a new
            // player later.
            mMediaPlayer = null;
        }
    }

    private void setState(int state) {
        mState = state;
        if (mPlaybackInfoListener != null) {
            mPlaybackInfoListener.onStateChanged(state);
        }
        // The service is told on every change, whether or not a screen listens.
        mMusicService.updateNotification();
    }

    private void reportControl() {
        if (mPlaybackInfoListener != null) {
            mPlaybackInfoListener.onControlChanged(mRepeatState, mShuffling);
        }
    }
}
