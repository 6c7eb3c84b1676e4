package com.bravonex.musicequalizer.volumebooster.equalizer;

/**
 * Holds no members and is not used by the code shown.
 */
public class Settings {
}
