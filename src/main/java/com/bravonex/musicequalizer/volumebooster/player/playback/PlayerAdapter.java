package com.bravonex.musicequalizer.volumebooster.player.playback;

import android.media.MediaPlayer;

import com.bravonex.musicequalizer.volumebooster.player.model.Song;

import java.util.ArrayList;

/**
 * The player as the screens see it.
 */
public interface PlayerAdapter {

    boolean isMediaPlayer();

    MediaPlayer getMediaPlayer();

    int getState();

    Song getCurrentSong();

    /**
     * Gives -1 when the current song object is not in the playlist.
     */
    int getPositionCurrentSong();

    /**
     * Throws until a song has been loaded.
     */
    int getPlayerPosition();

    ArrayList<Song> getPlaylist();

    void setCurrentSong(Song song);

    void setCurrentSong(Song song, ArrayList<Song> songs);

    void initMediaPlayer(Song song);

    void resumeOrPause();

    /**
     * Wraps at both ends of the playlist; an empty playlist throws.
     */
    void skip(boolean next);

    // Seeks to 0, or near the start already marks a reset, so reset() plays the previous song.
    void instantReset();

    boolean isReset();

    /**
     * Plays the previous song; call it only after isReset() returns true.
     */
    void reset();

    void seekTo(int position);

    /**
     * Toggles shuffle and reports the new state to the listener.
     */
    void shuffle();

    void repeat();

    void onPauseActivity();

    void onResumeActivity();

    void setPlaybackInfoListener(PlaybackInfoListener listener);

    // Drops the listener only while it is still the one set, so a screen that leaves after the
    // next one has resumed keeps that screen's listener in place.
    void removePlaybackInfoListener(PlaybackInfoListener listener);
}
