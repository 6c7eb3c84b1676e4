/*
 * Tests the launch flow. splash() builds SplashActivity and advances five seconds so its delayed
 * work has run. With the permission granted it opens Home and finishes, and Home then shows three
 * pages. When the permission is refused, a rationale dialog links to the policy, asks again and
 * lets the user exit. An empty permission result counts as granted, and on first open only a
 * Vietnamese device language is saved.
 */
package com.bravonex.musicequalizer.volumebooster;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.bravonex.musicequalizer.volumebooster.main.activities.HomeActivity;
import com.bravonex.musicequalizer.volumebooster.main.activities.SplashActivity;
import com.bravonex.musicequalizer.volumebooster.main.utils.SharePreFUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1 (start) and job 2's Home: also the start command of the README, which prints what Home shows.
 */
public class StartTest extends AppTest {
    /**
     * Advances the main looper five seconds so the splash's delayed navigation or dialog has
     * happened before any assertion.
     */
    private SplashActivity splash() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return splash;
    }

    /**
     * Passes only if the next started activity is Home and the splash is finishing.
     */
    private void assertOpensHome(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startOpensHome() {
        // The permission and the music service are prepared before the splash is built, so it
        // takes the path to Home.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        musicService();
        SplashActivity splash = splash();
        // peek leaves the intent in the queue, so assertOpensHome can still take it.
        Intent next = shadowOf(splash).peekNextStartedActivity();
        assertOpensHome(splash);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // These printed lines are output only; just the page count and the third title are
        // asserted.
        for (int i = 0; i < 3; i++) System.out.println("Home page: " + pager.getAdapter().getPageTitle(i));
        System.out.println("Boost button: " + ((Button) home.findViewById(R.id.btn_boost)).getText());
        assertEquals("Player", pager.getAdapter().getPageTitle(2));
    }

    @Test
    public void deniedShowsRationale() {
        // No permission is granted here, so the splash shows the rationale dialog.
        SplashActivity splash = splash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.perm_rationale), ((TextView) dialog.findViewById(R.id.message)).getText());
        dialog.findViewById(R.id.tvPolicy).performClick();
        assertEquals(Uri.parse(app.getString(R.string.link_policy)), shadowOf(splash).getNextStartedActivity().getData());
        dialog.findViewById(R.id.dlg_one_button_btn_ok).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Reports a refusal: -1 is PackageManager.PERMISSION_DENIED. The splash must then show a
        // new dialog, not the same one again.
        splash.onRequestPermissionsResult(2588, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        again.findViewById(R.id.dlg_one_button_btn_exit).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void emptyGrantResultCountsAsGranted() {
        SplashActivity splash = splash();
        // With empty permission and result arrays, the splash still goes to Home.
        splash.onRequestPermissionsResult(2588, new String[0], new int[0]);
        assertOpensHome(splash);
    }

    @Test
    public void firstOpenKeepsOnlyVietnameseDeviceLanguage() {
        // Saves the device locale and restores it in finally, so later tests don't inherit the
        // changed default.
        Locale device = Locale.getDefault();
        SharedPreferences prefs = prefs();
        try {
            for (String lang : new String[]{"fr", "vi"}) {
                // Clears preferences on each pass, so every pass is a first open.
                prefs.edit().clear().commit();
                Locale.setDefault(new Locale(lang));
                SplashActivity splash = splash();
                // The splash takes on the device language in both passes, but only "vi" is saved;
                // with "fr" the LANGUAGE key stays absent.
                assertEquals(lang, splash.getResources().getConfiguration().locale.getLanguage());
                assertEquals(lang.equals("vi") ? "vi" : null, prefs.getString(SharePreFUtils.LANGUAGE, null));
            }
        } finally {
            Locale.setDefault(device);
        }
    }
}
