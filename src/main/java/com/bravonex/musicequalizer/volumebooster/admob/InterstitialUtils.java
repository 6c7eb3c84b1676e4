package com.bravonex.musicequalizer.volumebooster.admob;

import android.content.Context;

/**
 * Stand-in for the ad network's interstitial: ads are not part of this build, so nothing is
 * loaded or shown, and every request to show one closes it at once.
 */
public class InterstitialUtils {
    private static InterstitialUtils instance;

    /**
     * Creates the one instance on first call, with no locking, so call it from the main thread.
     */
    public static InterstitialUtils getInstance() {
        if (instance == null) {
            instance = new InterstitialUtils();
        }
        return instance;
    }

    public void init(Context context) {
    }

    /**
     * The listener runs before this method returns, so callers must be ready for it to fire inside
     * the call; a null listener throws NullPointerException.
     */
    public void showInterstitialAd(AdCloseListener listener) {
        listener.onAdClosed();
    }

    public interface AdCloseListener {
        void onAdClosed();
    }
}
