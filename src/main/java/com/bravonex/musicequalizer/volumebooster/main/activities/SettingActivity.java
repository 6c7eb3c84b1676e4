/*
 * Lets the user turn the notification on or off and switch the app language. The checkbox listener
 * saves the choice with SharePreFUtils and starts NotificationService with ACTION_INIT; tapping
 * the notification row only flips the checkbox, so both paths go through that listener. Picking a
 * language in ChooseLanguageDialog applies that locale to the app resources and reopens
 * HomeActivity.
 */
package com.bravonex.musicequalizer.volumebooster.main.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravonex.musicequalizer.volumebooster.R;
import com.bravonex.musicequalizer.volumebooster.booster.NotificationService;
import com.bravonex.musicequalizer.volumebooster.main.dialogs.ChooseLanguageDialog;
import com.bravonex.musicequalizer.volumebooster.main.utils.SharePreFUtils;

import java.util.Locale;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private View layoutNotification;
    private View layoutLanguage;
    private CheckBox cbNotification;
    private TextView txtLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initViews sets the checkbox from preferences before initEvents adds its listener, so
        // that first setChecked neither saves the value nor starts NotificationService.
        initViews();
        initEvents();
    }

    private void initEvents() {
        try {
            layoutLanguage.setOnClickListener(this);
            layoutNotification.setOnClickListener(this);
            cbNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The preference is stored first, so NotificationService reads the new value
                    // when it gets ACTION_INIT.
                    SharePreFUtils.getInstance(SettingActivity.this).setEnableNotify(isChecked);
                    NotificationService.start(SettingActivity.this, NotificationService.ACTION_INIT);
                }
            });
        } catch (Exception ignored) {
        }
    }

    private void initViews() {
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            layoutNotification = findViewById(R.id.layout_setting_notification);
            layoutLanguage = findViewById(R.id.layout_setting_language);
            cbNotification = findViewById(R.id.cb_notification);
            txtLanguage = findViewById(R.id.txt_language_value);
            // Any stored language other than vi is shown as English.
            if (SharePreFUtils.getInstance(this).getLanguage().equals("vi")) {
                txtLanguage.setText(getString(R.string.language_vietnamese));
            } else {
                txtLanguage.setText(getString(R.string.language_english));
            }
            cbNotification.setChecked(SharePreFUtils.getInstance(this).isEnableNotify());
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_setting_language:
                new ChooseLanguageDialog(this, new ChooseLanguageDialog.ChangeLanguageListener() {
                    @Override
                    public void onChangeVietnamese() {
                        setLocale("vi");
                    }

                    @Override
                    public void onChangeEnglish() {
                        setLocale("en");
                    }
                }).show();
                break;
            case R.id.layout_setting_notification:
                // Flipping the checkbox fires its change listener, so the row and the box share
                // one path that saves the value and notifies the service.
                cbNotification.setChecked(!cbNotification.isChecked());
                break;
        }
    }

    /**
     * Writes the locale into the resources configuration, then starts HomeActivity with CLEAR_TOP
     * and NEW_TASK so activities above it are dropped and screens are rebuilt with the new
     * strings; finish closes this screen.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent(this, HomeActivity.class);
        refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(refresh);
        finish();
    }
}
