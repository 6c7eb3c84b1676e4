/*
 * Tests the settings screen. The notification checkbox and its row both toggle the saved flag and
 * show or remove the boost notification. Choosing a language saves it and restarts Home, whose
 * strings and page titles then come out in that language, and the settings screen shows the chosen
 * language when opened again.
 */
package com.bravonex.musicequalizer.volumebooster;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravonex.musicequalizer.volumebooster.main.activities.HomeActivity;
import com.bravonex.musicequalizer.volumebooster.main.activities.SettingActivity;
import com.bravonex.musicequalizer.volumebooster.main.utils.SharePreFUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the settings screen. */
public class SettingsTest extends AppTest {
    @Test
    public void notificationCheckboxAndRowSaveAndShowOrRemoveIt() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        CheckBox box = settings.findViewById(R.id.cb_notification);
        // Notifications start enabled, so the checkbox is already checked.
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(SharePreFUtils.getInstance(app).isEnableNotify());
        assertNull(boostNotification());
        // Clicking the row, not the box itself, toggles the setting back on and shows the
        // notification again.
        settings.findViewById(R.id.layout_setting_notification).performClick();
        assertTrue(box.isChecked() && SharePreFUtils.getInstance(app).isEnableNotify());
        assertNotNull(boostNotification());
    }

    @Test
    public void languageChoiceIsSavedAndHomeRestartsInIt() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.layout_setting_language).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("vi", SharePreFUtils.getInstance(app).getLanguage());
        // Settings starts Home and finishes itself, so Home is rebuilt with the new language.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        musicService();
        // Builds Home from the intent Settings started. Page 2, titled "Player" in StartTest, now
        // reads in Vietnamese.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals("Cài đặt", home.getString(R.string.settings));
        assertEquals("Trình phát", ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter().getPageTitle(2));
        SettingActivity reopened = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("Tiếng Việt", ((TextView) reopened.findViewById(R.id.txt_language_value)).getText());
    }
}
