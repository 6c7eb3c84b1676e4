/*
 * Queries MediaStore for external music tracks and turns each cursor row into a Song with content
 * Uris for the track and its album art. makeSongCursor runs the query and getSongs consumes it,
 * reading columns by their index in PROJECTION.
 */
package com.bravonex.musicequalizer.volumebooster.player.provider;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bravonex.musicequalizer.volumebooster.player.model.Song;

import java.util.ArrayList;

/**
 * Reads the music tracks of external storage from MediaStore.
 */
public class SongProvider {
    /**
     * Each song's album id is appended to this base to give its art Uri.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    // getSongs reads the columns by these positions.
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID
    };

    public static String getSongLoaderSortOrder() {
        return MediaStore.Audio.Media.DEFAULT_SORT_ORDER;
    }

    public static Cursor makeSongCursor(Context context, String sortOrder) {
        // The selection argument binds "0" to the placeholder, keeping only rows flagged as music.
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, sortOrder);
    }

    /**
     * Reads every row into a Song and closes the cursor; a null cursor gives an empty list.
     */
    public static ArrayList<Song> getSongs(Context context, Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                // A row with no album id gets a null image instead of an art Uri.
                Uri image = cursor.isNull(5) ? null : ContentUris.withAppendedId(ALBUM_ART_URI, cursor.getLong(5));
                // The _ID from column 0 becomes the last path segment of the track Uri that
                // MediaPlayer opens.
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                songs.add(new Song(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getInt(4), image, uri));
            }
        } catch (Exception ignored) {
        } finally {
            // A failing row stops the loop, keeping the songs read before it; the cursor is closed
            // either way, so callers must not reuse it.
            cursor.close();
        }
        return songs;
    }
}
