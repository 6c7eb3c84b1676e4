package com.bravonex.musicequalizer.volumebooster.player.model;

import android.net.Uri;

import java.util.Locale;

/**
 * One track of the device's music library. image is the album-art Uri for Glide, or null when the
 * album is not known; uri is the track's content Uri that the player opens.
 */
public class Song {
    public final String title;
    public final String artistName;
    public final String albumName;
    /**
     * Milliseconds, as read from MediaStore's DURATION column.
     */
    public final int duration;
    public final Uri image;
    public final Uri uri;

    public Song(String title, String artistName, String albumName, int duration, Uri image, Uri uri) {
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
        this.image = image;
        this.uri = uri;
    }

    /**
     * Milliseconds as "m:ss", for example 125000 gives "2:05".
     */
    public static String formatDuration(int ms) {
        // Integer division drops the leftover milliseconds: 59999 gives "0:59". Minutes are never
        // folded into hours, so 3725000 gives "62:05". Locale.US keeps the digits ASCII.
        int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
