/*
 * Tests Home's equalizer panel against the Equalizer that VolumeBoosterService shares, with band
 * levels and presets as ShadowDeviceEqualizer defines them. A slider's progress is its level plus
 * 1500, so progress 0..3000 covers -1500..1500 mB. The tests check that the switch, the band
 * sliders, the line chart and the preset spinner keep the equalizer and the saved preferences in
 * step.
 */
package com.bravonex.musicequalizer.volumebooster;

import android.app.Activity;
import android.media.audiofx.Equalizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.bravonex.musicequalizer.volumebooster.booster.VolumeBoosterService;
import com.db.chart.view.ChartView;

import org.junit.Test;

import static com.bravonex.musicequalizer.volumebooster.BoostTest.idle;
import static com.bravonex.musicequalizer.volumebooster.BoostTest.touch;
import static org.junit.Assert.*;

public class EqualizerTest extends AppTest {
    /**
     * Each test sets this field before slider() is used.
     */
    Activity home;

    SeekBar slider(int band) {
        // The band sliders share a parent with textView1 and sit at odd child indexes: band 0 is
        // child 1 and band 2 is child 5.
        return (SeekBar) ((ViewGroup) home.findViewById(R.id.textView1).getParent()).getChildAt(band * 2 + 1);
    }

    @Test
    public void switchSavesAndTogglesEqualizerBlockerAndSpinner() {
        home = home().get();
        View blocker = home.findViewById(R.id.equalizerBlocker), spinner = home.findViewById(R.id.equalizer_preset_spinner);
        // The first click turns the equalizer on and the second turns it off. Using !on as the
        // default makes a missing key fail the test. The blocker is hidden and the spinner enabled
        // only while the equalizer is on.
        for (boolean on : new boolean[]{true, false}) {
            home.findViewById(R.id.equalizer_switch).performClick();
            assertEquals(on, prefs().getBoolean("eq_status", !on));
            assertEquals(on, VolumeBoosterService.getEqualizer().getEnabled());
            assertEquals(on ? View.INVISIBLE : View.VISIBLE, blocker.getVisibility());
            assertEquals(on, spinner.isEnabled());
        }
    }

    @Test
    public void slidersSetSaveAndDrawBandLevels() {
        home = home().get();
        Equalizer eq = VolumeBoosterService.getEqualizer();
        ChartView chart = home.findViewById(R.id.lineChart);
        for (int b = 0; b < 5; b++) {
            // Touches band b at (b+1)/7 of the width and reads back the real progress instead of
            // computing it. The level is progress − 1500, it is saved under band_(b+1), and chart
            // point b plots the raw progress.
            touch(slider(b), (b + 1) / 7f, 0.5f);
            int progress = slider(b).getProgress();
            assertEquals(progress - 1500, eq.getBandLevel((short) b));
            assertEquals(progress - 1500, prefs().getInt("band_" + (b + 1), -9999));
            assertEquals(progress, chart.getData().get(0).getValue(b), 0);
        }
    }

    @Test
    public void presetMovesAndSavesSlidersUntilASliderIsTouched() {
        // Turns the equalizer on before Home opens, so the spinner is enabled when the test
        // selects from it.
        prefs().edit().putBoolean("eq_status", true).commit();
        home = home().get();
        Spinner spinner = home.findViewById(R.id.equalizer_preset_spinner);
        // Four items: "Custom", then the three device presets. So spinner position 2, "Rock", is
        // preset 1 and uses LEVELS[1].
        assertEquals(4, spinner.getCount());
        assertEquals("Custom", spinner.getItemAtPosition(0));
        assertEquals("Rock", spinner.getItemAtPosition(2));
        spinner.setSelection(2);
        idle(1);
        for (int b = 0; b < 5; b++) {
            int level = ShadowDeviceEqualizer.LEVELS[1][b];
            // For example, Rock's band 0 level of 500 puts the slider at 2000.
            assertEquals(level + 1500, slider(b).getProgress());
            assertEquals(level, prefs().getInt("band_" + (b + 1), -9999));
            assertEquals(level, VolumeBoosterService.getEqualizer().getBandLevel((short) b));
        }
        assertEquals(2, prefs().getInt("preset_position", 0));
        // Touching a slider by hand sets the spinner back to Custom and saves preset_position 0.
        touch(slider(0), 0.2f, 0.5f);
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals(0, prefs().getInt("preset_position", -1));
    }
}
