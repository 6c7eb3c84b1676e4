package com.bravonex.musicequalizer.volumebooster.equalizer;

/**
 * Holds no members and is not used.
 */
public class Settings {
}
