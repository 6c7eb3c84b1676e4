package com.bravonex.musicequalizer.volumebooster.player.playback;

/**
 * Callbacks from MediaPlayerHolder to the screen that shows the player, on the main thread.
 * Only PLAYING, PAUSED and RESUMED are ever reported through onStateChanged.
 */
public abstract class PlaybackInfoListener {

    /**
     * Value 2 is skipped, so compare against these constants and never by range.
     */
    public @interface State {
        // A newly prepared song; the screens then start the player and go to the foreground.
        int PLAYING = 0;
        int PAUSED = 1;
        int RESUMED = 3;
    }

    /**
     * Milliseconds, posted about once a second while a screen is resumed.
     */
    public void onPositionChanged(int position) {
    }

    public void onStateChanged(@State int state) {
    }

    /**
     * Called before the next song is loaded.
     */
    public void onPlaybackCompleted() {
    }

    public void onControlChanged(MediaPlayerHolder.RepeatState repeatState, boolean shuffling) {
    }
}
