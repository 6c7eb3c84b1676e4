// The audio device's stand-in for tests and the start run: five bands, -1500..1500 mB, three presets.
package com.bravonex.musicequalizer.volumebooster;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Replaces the framework Equalizer's behaviour in tests. Parameters handled here get fixed
 * answers, and everything else falls through to ShadowEqualizer.
 */
@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {
    static final String[] PRESETS = {"Normal", "Rock", "Jazz"};
    /**
     * Rows are indexed by preset number and columns by band, in millibels; row 1 is "Rock".
     */
    static final short[][] LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -100, 300, 500}, {400, 200, -200, 200, 500}};
    /**
     * Band centre frequencies in milliHertz, the unit Equalizer.getCenterFreq returns, so 60000 is
     * 60 Hz.
     */
    static final int[] FREQS = {60000, 230000, 910000, 3600000, 14000000};

    /**
     * Uses native byte order to match how parameter keys and values are read in this class.
     */
    static ByteBuffer buf(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
        // A key holds the parameter id as an int at offset 0 and, when longer than 4 bytes, a band
        // or preset index at offset 4. A key with only the id reads the index as 0.
        key.order(ByteOrder.nativeOrder());
        int i = key.limit() > 4 ? key.getInt(4) : 0;
        switch (key.getInt(0)) {
            case Equalizer.PARAM_LEVEL_RANGE:
                // The level range is two shorts, minimum then maximum.
                return Optional.of(buf(4).putShort(0, (short) -1500).putShort(2, (short) 1500));
            case Equalizer.PARAM_BAND_LEVEL:
                // An unset band level reads as a zeroed short, that is 0 mB.
                return Optional.of(buf(2));
            case Equalizer.PARAM_CENTER_FREQ:
                return Optional.of(buf(4).putInt(0, FREQS[i]));
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                return Optional.of(buf(2).putShort(0, (short) PRESETS.length));
            case Equalizer.PARAM_GET_PRESET_NAME:
                // The name ends in a NUL byte, which marks the end of the name when it is read
                // back.
                return Optional.of(ByteBuffer.wrap((PRESETS[i] + "\0").getBytes()));
        }
        return super.getDefaultParameter(key);
    }

    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        // Stores the parameter through super first. When the parameter is the current preset, it
        // then writes every band level from that preset's row, so later band reads match the
        // preset; for example, preset 1 sets band 0 to 500.
        int status = super.native_setParameter(psize, param, vsize, value);
        ByteOrder order = ByteOrder.nativeOrder();
        if (ByteBuffer.wrap(param).order(order).getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
            short[] levels = LEVELS[ByteBuffer.wrap(value).order(order).getShort(0)];
            for (int b = 0; b < levels.length; b++) {
                // Param size 8 holds two ints (PARAM_BAND_LEVEL and the band), and value size 2
                // holds the short level.
                super.native_setParameter(8, buf(8).putInt(0, Equalizer.PARAM_BAND_LEVEL).putInt(4, b).array(),
                        2, buf(2).putShort(0, levels[b]).array());
            }
        }
        return status;
    }
}
