/*
 * Stores the app's settings in one private SharedPreferences file and reads them back through a
 * single shared instance created on first use. The settings are boost on/off, equalizer on/off,
 * boost value, volume mode, language code, notification toggle, preset position and five equalizer
 * band levels. Each setter opens a fresh editor, writes its key (or all five band keys on a reset)
 * and commits synchronously before returning. Each getter falls back to a fixed default when its
 * key was never written. firstOpen is the only read that also writes.
 */
package com.bravonex.musicequalizer.volumebooster.main.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreFUtils {
    public static final String file_name = "BoosterApplication";
    private SharedPreferences preferences;
    /**
     * Created by the first getInstance call; the context passed to any later call is not used.
     */
    private static SharePreFUtils instance;
    private Context context;
    public static final String BOOST_STATUS = "boost_status";
    public static final String EQ_STATUS = "eq_status";
    public static final String BOOST_VALUE = "boost_value";
    public static final String VOLUME_MODE = "volume_mode";
    public static final String LANGUAGE = "language_setting";
    public static final String NOTIFY_BOOST = "enable_notify_boost";
    public static final String PRESET_POS = "preset_position";

    private SharePreFUtils(Context context) {
        // Keeps the application context rather than the caller's, so this long-lived object does
        // not hold on to a passed-in activity.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
    }

    public static SharePreFUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharePreFUtils(context);
        }
        return instance;
    }

    private SharedPreferences.Editor getEditor() {
        return preferences.edit();
    }

    public boolean isEnableBoost() {
        return preferences.getBoolean(BOOST_STATUS, false);
    }

    public void setEnableBoost(boolean isEnableBoost) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(BOOST_STATUS, isEnableBoost);
        // commit writes to disk on the calling thread and returns a success flag, which these
        // setters discard.
        editor.commit();
    }

    public boolean isEnableEqualizer() {
        return preferences.getBoolean(EQ_STATUS, false);
    }

    public void setEnableEqualizer(boolean isEnableEqualizer) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(EQ_STATUS, isEnableEqualizer);
        editor.commit();
    }

    public int getBoost() {
        return preferences.getInt(BOOST_VALUE, 0);
    }

    public void setBoost(int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(BOOST_VALUE, value);
        editor.commit();
    }

    public int getMode() {
        // An unset mode reads as 2, whereas the other int settings default to 0.
        return preferences.getInt(VOLUME_MODE, 2);
    }

    public void setMode(int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(VOLUME_MODE, value);
        editor.commit();
    }

    public String getLanguage() {
        return preferences.getString(LANGUAGE, "en");
    }

    public void setLanguage(String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(LANGUAGE, value);
        editor.commit();
    }

    /**
     * Returns true only while the "first" flag has never been stored, and stores false in the same
     * call, so every later call returns false; calling it merely to check uses up the first-open
     * answer.
     */
    public boolean firstOpen() {
        boolean value = preferences.getBoolean("first", true);
        if (value) {
            SharedPreferences.Editor editor = getEditor();
            editor.putBoolean("first", false);
            editor.commit();
        }
        return value;
    }

    public void setEnableNotify(boolean value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(NOTIFY_BOOST, value);
        editor.commit();
    }

    public boolean isEnableNotify() {
        // Notifications count as enabled until set, unlike the boost and equalizer switches, which
        // default to off.
        return preferences.getBoolean(NOTIFY_BOOST, true);
    }

    public int getPresetPos() {
        return preferences.getInt(PRESET_POS, 0);
    }

    public void setPresetPos(int pos) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(PRESET_POS, pos);
        editor.commit();
    }

    /**
     * Indexes 0 to 4 map to keys band_1 to band_5; any other index returns 0 without reading
     * storage.
     */
    public int getBandLevel(int band) {
        switch (band) {
            case 0:
                return preferences.getInt("band_1", 0);
            case 1:
                return preferences.getInt("band_2", 0);
            case 2:
                return preferences.getInt("band_3", 0);
            case 3:
                return preferences.getInt("band_4", 0);
            case 4:
                return preferences.getInt("band_5", 0);
            default:
                return 0;
        }
    }

    /**
     * Example: setBandLevel(2, 300) writes band_3 = 300, and a later getBandLevel(2) returns 300;
     * setBandLevel(-1, anything) ignores the level and zeroes all five bands.
     */
    public void setBandLevel(int band, int level) {
        SharedPreferences.Editor editor = getEditor();
        switch (band) {
            case 0:
                editor.putInt("band_1", level);
                break;
            case 1:
                editor.putInt("band_2", level);

                break;
            case 2:
                editor.putInt("band_3", level);

                break;
            case 3:
                editor.putInt("band_4", level);

                break;
            case 4:
                editor.putInt("band_5", level);

                break;
            case -1:
            default:
                // Any other band index resets all bands
                editor.putInt("band_1", 0);
                editor.putInt("band_2", 0);
                editor.putInt("band_3", 0);
                editor.putInt("band_4", 0);
                editor.putInt("band_5", 0);
                break;
        }
        // One commit covers every key written in the chosen case, so a reset stores the five zeros
        // together.
        editor.commit();
    }
}
