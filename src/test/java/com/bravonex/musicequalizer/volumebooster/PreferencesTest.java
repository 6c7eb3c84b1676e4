/*
 * Checks SharePreFUtils' stored keys and defaults: band levels under band_1..band_5 with -1
 * resetting all of them, a first-open flag that is true only once, and a default mode of 2.
 */
package com.bravonex.musicequalizer.volumebooster;

import com.bravonex.musicequalizer.volumebooster.main.utils.SharePreFUtils;

import org.junit.Test;

import static org.junit.Assert.*;

public class PreferencesTest extends AppTest {
    SharePreFUtils utils() {
        return SharePreFUtils.getInstance(app);
    }

    @Test
    public void bandLevelsUseBandKeysAndMinusOneResetsAll() {
        // Band index b is stored under "band_" + (b+1), so band 0 goes to band_1.
        for (int b = 0; b < 5; b++) utils().setBandLevel(b, 100 * (b + 1));
        for (int b = 0; b < 5; b++) assertEquals(100 * (b + 1), prefs().getInt("band_" + (b + 1), 0));
        // Index -1 sets all five bands to 0 and ignores the value 700 passed with it.
        utils().setBandLevel(-1, 700);
        for (int b = 0; b < 5; b++) assertEquals(0, prefs().getInt("band_" + (b + 1), -1));
    }

    @Test
    public void firstOpenIsTrueOnce() {
        assertTrue(utils().firstOpen());
        // Reading the flag also clears it, so a second call returns false.
        assertFalse(utils().firstOpen());
    }

    @Test
    public void modeDefaultsToNormal() {
        assertEquals(2, utils().getMode());
    }
}
