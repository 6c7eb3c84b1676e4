/*
 * Drives the boost screen: a dial sets volume, a 0–100 seek bar sets boost, one button switches
 * boost on or off, and another cycles three presets. While dragging, the listeners only update the
 * volume and boost fields. Those values reach VolumeBoosterService when the touch ends or a preset
 * is applied. The boost value, on/off flag and mode are kept in SharePreFUtils, and this code
 * reads them back later. Switching boost off takes effect at once. Switching it on is finished by
 * a task posted to a Handler 2000 ms later, and the button stays disabled until then. The toggle
 * and boost changes also send ACTION_INIT to NotificationService.
 */
package com.bravonex.musicequalizer.volumebooster.main.fragments;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bravonex.musicequalizer.volumebooster.R;
import com.bravonex.musicequalizer.volumebooster.booster.NotificationService;
import com.bravonex.musicequalizer.volumebooster.booster.VolumeBoosterService;
import com.bravonex.musicequalizer.volumebooster.main.customViews.FButton;
import com.bravonex.musicequalizer.volumebooster.main.utils.SharePreFUtils;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.sdsmdg.harjot.crollerTest.OnCrollerChangeListener;
import com.skyfishjy.library.RippleBackground;

public class BoostFragment extends BaseFragment implements View.OnClickListener {
    private Croller controllerVolume;
    private FButton btnBoost;
    private AppCompatSeekBar sbBoost;
    private Handler handler;
    /**
     * Posted 2000 ms after boost is switched on; it re-enables the button and applies the volume
     * and boost.
     */
    private ButtonBoostTask enableButtonTask;
    /**
     * Current on/off state; onOffBoost flips it and saves the new value to preferences.
     */
    private boolean enableBoost = false;
    /**
     * Latest dial and seek bar values; they reach the service only on touch release or when a
     * preset is applied.
     */
    private int volume = 0, boost = 0;
    private RippleBackground rippleBackground;
    /**
     * Preset index that handlerMode moves through 1, 2, 3 and back to 1.
     */
    private int mode = 0;
    private ImageView btnMode;
    /**
     * Set only by a click on the boost button, so the toggle run from initViews stays silent;
     * playNotificationSound clears it again.
     */
    private boolean isUser = false;

    public static BoostFragment newInstance() {
        BoostFragment fragment = new BoostFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends ACTION_INIT to NotificationService when the fragment is created; later
        // changes send the same action again.
        NotificationService.start(getContext(), NotificationService.ACTION_INIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_boost, container, false);
        initViews();
        initEvents();
        return mRootView;
    }

    private void initViews() {
        try {
            controllerVolume = mRootView.findViewById(R.id.croller);
            btnBoost = mRootView.findViewById(R.id.btn_boost);
            btnBoost.setText(getString(R.string.btn_volume_off));
            sbBoost = mRootView.findViewById(R.id.sb_boost);
            // Boost runs from 0 to 100; the mode 3 preset uses the top of this range.
            sbBoost.setMax(100);
            boost = SharePreFUtils.getInstance(getContext()).getBoost();
            sbBoost.setProgress(boost);
            rippleBackground = mRootView.findViewById(R.id.rippleBackground);
            enableBoost = SharePreFUtils.getInstance(getContext()).isEnableBoost();
            // Inverted so that the toggle in onOffBoost() restores the saved state
            enableBoost = !enableBoost;
            // Created in onCreateView on the main thread, so the posted task runs there and may
            // touch views.
            handler = new Handler();
            enableButtonTask = new ButtonBoostTask();
            // Because the flag is already inverted, this call restores the saved state and saves
            // it. If the saved state is off, it shows the off state. If on, it schedules the
            // 2-second enable task. isUser is still false here, so no sound plays.
            onOffBoost();
            btnMode = mRootView.findViewById(R.id.btn_mode);
            mode = SharePreFUtils.getInstance(getContext()).getMode();
            // Only modes 1 to 3 choose an icon; any other stored value keeps the layout's default
            // image.
            if (mode == 1) {
                btnMode.setImageResource(R.drawable.ic_volume_mute);
            } else if (mode == 2) {
                btnMode.setImageResource(R.drawable.ic_volume_normal);
            } else if (mode == 3) {
                btnMode.setImageResource(R.drawable.ic_volume_max);
            }
            btnMode.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } catch (Exception e) {
        }
    }

    private void initEvents() {
        try {
            controllerVolume.setOnCrollerChangeListener(new OnCrollerChangeListener() {
                @Override
                public void onProgressChanged(Croller croller, int progress) {
                    // Only records the value; the service is called once the drag ends.
                    volume = progress;
                }

                @Override
                public void onStartTrackingTouch(Croller croller) {

                }

                @Override
                public void onStopTrackingTouch(Croller croller) {
                    setVolume();
                }
            });
            sbBoost.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    boost = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // setBoost stores the value before calling the service, so the new boost is in
                    // preferences before ACTION_INIT is sent.
                    setBoost();
                    NotificationService.start(getContext(), NotificationService.ACTION_INIT);
                }
            });
            btnBoost.setOnClickListener(this);
            btnMode.setOnClickListener(this);
        } catch (Exception e) {
        }
    }

    /**
     * The value is saved before the service is called, because the service reads it back from
     * preferences.
     */
    private void setBoost() {
        SharePreFUtils.getInstance(getContext()).setBoost(boost);
        VolumeBoosterService.setBoost(getContext());
    }

    private void setVolume() {
        VolumeBoosterService.setVolume(volume, getContext());
    }

    /**
     * Applies the stored mode as a preset. Mode 1 gives volume 0 and boost 0, mode 2 gives 40 and
     * 0, and mode 3 gives 50 and 100. Both controls are moved and both values are pushed to the
     * service, and setBoost also saves the boost. Example: a click from mode 2 moves to mode 3, so
     * the dial goes from 40 to 50 and the bar to 100.
     */
    private void setButtons() {
        try {
            mode = SharePreFUtils.getInstance(getContext()).getMode();
            switch (mode) {
                case 1:
                    btnMode.setImageResource(R.drawable.ic_volume_mute);
                    volume = 0;
                    boost = 0;
                    controllerVolume.setProgress(volume);
                    sbBoost.setProgress(boost);
                    setVolume();
                    setBoost();
                    break;
                case 2:
                    btnMode.setImageResource(R.drawable.ic_volume_normal);
                    volume = 40;
                    boost = 0;
                    controllerVolume.setProgress(volume);
                    sbBoost.setProgress(boost);
                    setVolume();
                    setBoost();
                    break;
                case 3:
                    btnMode.setImageResource(R.drawable.ic_volume_max);
                    volume = 50;
                    boost = 100;
                    controllerVolume.setProgress(volume);
                    sbBoost.setProgress(boost);
                    setVolume();
                    setBoost();
                    break;
            }
            btnMode.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the dial from the service on each resume, so the volume field holds the
        // service's value before the next drag or enable task uses it.
        volume = VolumeBoosterService.getVolume(getContext());
        controllerVolume.setProgress(volume);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_boost:
                // Marks the toggle as a user action so a sound plays: at once when switching off,
                // or from ButtonBoostTask when switching on.
                isUser = true;
                onOffBoost();
                break;
            case R.id.btn_mode:
                handlerMode();
                break;
        }
    }

    private void handlerMode() {
        // Wraps past 3 back to 1; a starting value of 0 also becomes 1.
        mode++;
        if (mode > 3) {
            mode = 1;
        }
        // Saved before setButtons, which reads the mode from preferences rather than from the
        // field.
        SharePreFUtils.getInstance(getContext()).setMode(mode);
        setButtons();
    }

    /**
     * Flips enableBoost. Going off updates the text, stops the ripple and plays a sound after a
     * click. Going on disables the button and schedules ButtonBoostTask. The new flag is saved
     * either way, and ACTION_INIT is sent in both cases.
     */
    private void onOffBoost() {
        try {
            if (enableBoost) {
                enableBoost = false;
                btnBoost.setText(getString(R.string.btn_volume_on));
                stopAnimation();
                if (isUser) {
                    playNotificationSound();
                }
            } else {
                enableBoost = true;
                // Disabled so no second toggle can happen until ButtonBoostTask enables it again
                // 2000 ms later.
                btnBoost.setEnabled(false);
                btnBoost.setText(getString(R.string.btn_volume_off));
                handler.postDelayed(enableButtonTask, 2000);
            }
            SharePreFUtils.getInstance(getContext()).setEnableBoost(enableBoost);
            // Switching off reaches the service here, after the flag is saved. Switching on
            // reaches it later, through ButtonBoostTask.
            if (!enableBoost) {
                VolumeBoosterService.setBoost(getContext());
            }
            NotificationService.start(getContext(), NotificationService.ACTION_INIT);
        } catch (Exception ignored) {
        }
    }

    private void playNotificationSound() {
        // Cleared first, so the flag resets even if looking up or playing the ringtone throws.
        isUser = false;
        try {
            // Plays the device's default notification sound once.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startAnimation() {
        rippleBackground.startRippleAnimation();
    }

    private void stopAnimation() {
        rippleBackground.stopRippleAnimation();
    }

    /**
     * Second half of switching boost on. It runs on the handler 2000 ms after onOffBoost and
     * enables the button again. It then starts the ripple, applies the current volume field and
     * the stored boost, refreshes the notification, and plays the sound if a click caused the
     * toggle.
     */
    class ButtonBoostTask implements Runnable {

        @Override
        public void run() {
            try {
                btnBoost.setEnabled(true);
                startAnimation();
                setVolume();
                VolumeBoosterService.setBoost(getContext());
                NotificationService.start(getContext(), NotificationService.ACTION_INIT);
                if (isUser) {
                    playNotificationSound();
                }
            } catch (Exception ignored) {
            }

        }
    }
}
