/*
 * Entry screen that sets up the volume booster service and the interstitial helper, sizes the
 * logo, applies the saved or device language, then after a delay checks read storage permission.
 * Once permission is granted, the interstitial is shown and HomeActivity starts when it closes.
 * Without permission, a dialog explains the need and offers to request it, exit the app or open
 * the policy page; a denied request brings the dialog back.
 */
package com.bravonex.musicequalizer.volumebooster.main.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravonex.musicequalizer.volumebooster.R;
import com.bravonex.musicequalizer.volumebooster.admob.InterstitialUtils;
import com.bravonex.musicequalizer.volumebooster.booster.VolumeBoosterService;
import com.bravonex.musicequalizer.volumebooster.main.utils.SharePreFUtils;
import com.bravonex.musicequalizer.volumebooster.player.Utils;

import java.util.Locale;

public class SplashActivity extends BaseActivity {
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, and this order keeps that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        VolumeBoosterService.init(this);
        setContentView(R.layout.activity_splash);
        InterstitialUtils.getInstance().init(getApplicationContext());


        ImageView img_small = findViewById(R.id.img_small);
        ViewGroup.LayoutParams imgParams = img_small.getLayoutParams();
        int screenWidth = Utils.getScreenWidth(this);
        // The logo is a third of the screen width minus 10, with height two thirds of that; a
        // width of 1080 gives 350 by 233.
        imgParams.width = screenWidth / 3 - 10;
        imgParams.height = imgParams.width * 2 / 3;
        img_small.setLayoutParams(imgParams);


        setLocale();
        // The permission check waits 5 seconds so the splash stays up and the interstitial has
        // time to load; it is dropped if the splash is destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkReadStoragePermissions();
            }
        }, 5000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void setLocale() {
        String lang = SharePreFUtils.getInstance(this).getLanguage();
        // On first open the device language is applied, but it is saved only when it is vi; for
        // example a device set to fr gets fr for this run while the stored value stays unchanged.
        if (SharePreFUtils.getInstance(this).firstOpen()) {
            lang = Locale.getDefault().getLanguage();
            if (lang.equalsIgnoreCase("vi")) {
                SharePreFUtils.getInstance(this).setLanguage(lang);
            }
        }
        Locale myLocale = new Locale(lang);

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    private void checkReadStoragePermissions() {
        try {
            // Runtime permission checks apply from Marshmallow on; older versions hold
            // install-time permissions and go straight on.
            if (Utils.isMarshmallow()) {

                int perm = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (perm != PackageManager.PERMISSION_GRANTED) {
                    showPermissionRationale();
                } else {
                    onPermissionGranted();
                }
            } else {
                onPermissionGranted();
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only a first result that is not granted reopens the dialog; an empty result array goes
        // on to onPermissionGranted.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            showPermissionRationale();
        } else {
            onPermissionGranted();
        }
    }

    private void onPermissionGranted() {
        // Navigation happens only inside onAdClosed, so HomeActivity starts after the helper
        // reports the ad closed.
        InterstitialUtils.getInstance().showInterstitialAd(new InterstitialUtils.AdCloseListener() {
            @Override
            public void onAdClosed() {
                try {
                    Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(i);
                    finish();
                } catch (Exception ignored) {
                }

            }
        });

    }

    @TargetApi(Build.VERSION_CODES.M)
    private void showPermissionRationale() {
        try {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            View view = View.inflate(this, R.layout.dialog_one_button, null);
            dialog.setIcon(R.drawable.ic_folder);
            dialog.setView(view);

            // The dialog window's title bar is turned off; the layout's own title view shows the
            // app name.
            if (dialog.getWindow() != null)
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            TextView tvTitle = view.findViewById(R.id.title);
            TextView tvMess = view.findViewById(R.id.message);
            tvTitle.setText(getString(R.string.app_name));
            tvMess.setText(getString(R.string.perm_rationale));
            view.findViewById(R.id.dlg_one_button_btn_ok)
                    .setOnClickListener(v -> {
                        dialog.dismiss();
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                2588);
                    });
            view.findViewById(R.id.dlg_one_button_btn_exit)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Exit closes this activity and those beneath it in the same task.
                            finishAffinity();
                        }
                    });
            view.findViewById(R.id.tvPolicy)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.openURL(SplashActivity.this, getString(R.string.link_policy));
                        }
                    });
            // Touches outside the dialog do not close it.
            dialog.setCanceledOnTouchOutside(false);
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception ignored) {
        }
    }

}
