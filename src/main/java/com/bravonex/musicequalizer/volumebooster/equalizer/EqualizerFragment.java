/*
 * Screen for a five-band equalizer: an enable switch, a preset spinner, five seek bars, and a line
 * chart that mirrors the band levels. It acts directly on the shared Equalizer from
 * VolumeBoosterService.getEqualizer and saves each change through SharePreFUtils, so levels come
 * back when the screen reopens. A bar's progress and its chart point both hold the band level
 * minus the lowest level in the equalizer's range, so progress 0 is the minimum. onViewCreated
 * sets up the chart and bars, then equalizeSound fills the spinner, then initEvents wires the
 * switch. The flagListener field lets a preset move the bars without their listeners writing back.
 */
package com.bravonex.musicequalizer.volumebooster.equalizer;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.bravonex.musicequalizer.volumebooster.R;
import com.bravonex.musicequalizer.volumebooster.booster.VolumeBoosterService;
import com.bravonex.musicequalizer.volumebooster.main.fragments.BaseFragment;
import com.bravonex.musicequalizer.volumebooster.main.utils.SharePreFUtils;

import java.util.ArrayList;

public class EqualizerFragment extends BaseFragment{
    static int themeColor;

    private Context mContext;
    private ImageView spinnerDropDownIcon;
    private SwitchCompat equalizerSwitch;

    private Spinner presetSpinner;
    private LineSet dataset;
    private LineChartView chart;
    private float[] points;

    private Paint paint;

    //slider
    private final short numberOfFrequencyBands = 5;
    /**
     * Holds the bars in band order, so the preset listener can set each one by band index.
     */
    private SeekBar[] seekBarFinal = new SeekBar[numberOfFrequencyBands];
    /**
     * True normally. Cleared while a preset is applied so the bar listeners ignore the setProgress
     * calls.
     */
    private boolean flagListener = true;
    /**
     * Made visible when the equalizer is off and hidden when it is on.
     */
    private FrameLayout equalizerBlocker;



    public static EqualizerFragment newInstance() {
        Bundle args = new Bundle();
        EqualizerFragment fragment = new EqualizerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is a field that BaseFragment supplies.
        mRootView = inflater.inflate(R.layout.fragment_equalizer, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A failure here leaves later views null. The next block uses dataset and chart inside its
        // own try.
        try {
            equalizerSwitch = view.findViewById(R.id.equalizer_switch);
            equalizerSwitch.setChecked(SharePreFUtils.getInstance(getContext()).isEnableEqualizer());

            //get textview and spinner
            spinnerDropDownIcon = view.findViewById(R.id.spinner_dropdown_icon);
            spinnerDropDownIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            presetSpinner = view.findViewById(R.id.equalizer_preset_spinner);

            equalizerBlocker = view.findViewById(R.id.equalizerBlocker);

            paint = new Paint();
            paint.setColor(getResources().getColor(R.color.colorAccent));
            // Scales the grid paint's stroke width by the shared ratio.
            paint.setStrokeWidth((float)(VolumeBoosterService.ratio * 1.1));
            //get line chart
            dataset = new LineSet();
            dataset.setColor(getResources().getColor(R.color.colorChartEQ));
            dataset.setSmooth(true);
            dataset.setThickness(5);
            chart = view.findViewById(R.id.lineChart);
            chart.setXAxis(false);
            chart.setYAxis(false);
            chart.setYLabels(AxisController.LabelPosition.NONE);
            chart.setXLabels(AxisController.LabelPosition.NONE);

            //set border Grid
            chart.setGrid(ChartView.GridType.NONE, 7, 10, paint);
            //set border chart view
            chart.setAxisBorderValues(-300, 3300);

            //add line and show
            chart.addData(dataset);
            chart.show();
        } catch (Exception e){

        }

        // If getEqualizer returns null, the exception skips setting up every bar.
        try {
            //init array points
            points = new float[numberOfFrequencyBands];

            //slider with level for EQ
            final short lowerEqualizerBandLevel = VolumeBoosterService.getEqualizer().getBandLevelRange()[0];
            // Band levels are in millibels. With a range of -1500 to 1500, each bar runs 0 to
            // 3000, and a flat level of 0 sits at progress 1500.
            final short upperEqualizerBandLevel = VolumeBoosterService.getEqualizer().getBandLevelRange()[1];

            // Bands are fixed at five by numberOfFrequencyBands, not read from the equalizer.
            for (short i = 0; i < numberOfFrequencyBands; i++){

                // Final copy of the index for use in the listener. getCenterFreq returns
                // milliHertz, so integer division by 1000 turns 60000 into "60Hz".
                final short equalizerBandIndex = i;
                // level text at top of the slider eq

                final String frequencyHeaderText = (VolumeBoosterService.getEqualizer().getCenterFreq(equalizerBandIndex) / 1000) + "Hz";

                // slider
                SeekBar seekBar = new SeekBar(getContext());
                TextView frequencyHeaderTextview = new TextView(getContext());

                // Binds band index 0 to 4 to the matching bar and label in the layout.
                switch (i){
                    case 0:
                        seekBar = view.findViewById(R.id.seekBar1);
                        frequencyHeaderTextview = view.findViewById(R.id.textView1);
                        break;
                    case 1:
                        seekBar = view.findViewById(R.id.seekBar2);
                        frequencyHeaderTextview = view.findViewById(R.id.textView2);
                        break;
                    case 2:
                        seekBar = view.findViewById(R.id.seekBar3);
                        frequencyHeaderTextview = view.findViewById(R.id.textView3);
                        break;
                    case 3:
                        seekBar = view.findViewById(R.id.seekBar4);
                        frequencyHeaderTextview = view.findViewById(R.id.textView4);
                        break;
                    case 4:
                        seekBar = view.findViewById(R.id.seekBar5);
                        frequencyHeaderTextview = view.findViewById(R.id.textView5);
                        break;
                }

                seekBarFinal[i] = seekBar;

                seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_seekbar_eq));
                seekBar.setThumb(getResources().getDrawable(R.drawable.thumb_eq));


                // The id is the band index, which the listener reads back to index points and the
                // saved band level.
                seekBar.setId(i);
                seekBar.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
                frequencyHeaderTextview.setText(frequencyHeaderText);
                frequencyHeaderTextview.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                frequencyHeaderTextview.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

                // Stored absolute level to progress: a stored 300 with a lower bound of -1500
                // gives 1800.
                points[i] = SharePreFUtils.getInstance(getContext()).getBandLevel(i) - lowerEqualizerBandLevel;

                // Each chart point is labelled with the band's frequency text.
                dataset.addPoint(frequencyHeaderText, points[i]);
                // Set before the listener is attached, so restoring does not write back. It also
                // leaves the equalizer's current levels untouched.
                seekBar.setProgress((int)(points[i]));

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                        try {
                            // The point is read back from the equalizer rather than taken from
                            // progress, and the saved value is absolute (progress plus the lower
                            // bound), matching the subtraction used on restore.
                            if (flagListener) {
                                //set band level for equalizer
                                VolumeBoosterService.getEqualizer().setBandLevel(equalizerBandIndex, (short) (lowerEqualizerBandLevel + progress));
                                //set points for linechart
                                points[seekBar.getId()] = VolumeBoosterService.getEqualizer().getBandLevel(equalizerBandIndex) - lowerEqualizerBandLevel;
                                //save band level so it is restored when the app is reopened
                                SharePreFUtils.getInstance(getContext()).setBandLevel(seekBar.getId(), progress + lowerEqualizerBandLevel);
                                //set value for line chart view
                                dataset.updateValues(points);
                                //notify data change
                                chart.notifyDataUpdate();
                            }
                        } catch (Exception e){

                        }
                    }

                    // A drag starts by switching the spinner to Custom (position 0) and saving
                    // that, and onItemSelected ignores 0, so the current levels stay.
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        try {
                            //when seek to any band -> preset -> set as default
                            presetSpinner.setSelection(0);
                            SharePreFUtils.getInstance(getContext()).setPresetPos(0);
                        } catch (Exception e){

                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }

        } catch (Exception e){

        }

        //call function manage spinner
        equalizeSound();

        initEvents();

    }

    /**
     * Wires the switch, sets the initial enabled state, and makes the dropdown icon open the
     * spinner.
     */
    private void initEvents() {
        try {
            equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean enableEQ) {
                    try {
                        // Saves the flag first, then switches the effect, then locks or unlocks
                        // the controls.
                        SharePreFUtils.getInstance(getContext()).setEnableEqualizer(enableEQ);

                        VolumeBoosterService.setEnableEQ(enableEQ);

                        if(enableEQ) {
                            equalizerBlocker.setVisibility(FrameLayout.INVISIBLE);
                            presetSpinner.setEnabled(true);
                        }else {
                            equalizerBlocker.setVisibility(FrameLayout.VISIBLE);
                            presetSpinner.setEnabled(false);
                        }
                    } catch (Exception e){

                    }

                }
            });

            // The switch was checked in onViewCreated before this listener existed, so the initial
            // blocker and spinner state is set here directly.
            if(SharePreFUtils.getInstance(getContext()).isEnableEqualizer()){
                equalizerBlocker.setVisibility(View.INVISIBLE);
                presetSpinner.setEnabled(true);
            } else {
                equalizerBlocker.setVisibility(View.VISIBLE);
                presetSpinner.setEnabled(false);
            }

            spinnerDropDownIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon opens the spinner only while the stored equalizer flag is on.
                    if(SharePreFUtils.getInstance(getContext()).isEnableEqualizer()) presetSpinner.performClick();
                }
            });
        } catch (Exception e){

        }
    }

    /**
     * Adapter position 0 is Custom, and position i+1 is the equalizer's preset i, so position 3
     * applies preset 2.
     */
    public void equalizeSound(){
        try {
            //data for spinner
            ArrayList<String> equalizerPresetNames = new ArrayList<>();
            //Creating adapter for spinner
            ArrayAdapter<String> equalizerPresetSpinnerAdapter = new ArrayAdapter<String>(mContext,R.layout.spinner_item, equalizerPresetNames);
            //Spinner Drop down layout
            equalizerPresetSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //Use custom
            equalizerPresetNames.add(getString(R.string.custom));
            //Get preset already exist
            for (short i = 0; i < VolumeBoosterService.getEqualizer().getNumberOfPresets(); i++) {
                // Preset names are appended in the equalizer's own order after Custom.
                equalizerPresetNames.add(VolumeBoosterService.getEqualizer().getPresetName(i));
            }
            //Update UI
            presetSpinner.setAdapter(equalizerPresetSpinnerAdapter);

            //already -> default pos preset 0
            if (SharePreFUtils.getInstance(getContext()).getPresetPos() != 0)
                presetSpinner.setSelection(SharePreFUtils.getInstance(getContext()).getPresetPos());

            // Choosing Custom (position 0) does nothing here, which keeps the bars as they are.
            presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                /*
                This is what to do when the Item / Equalizer is Selected
                 */
                    if (index != 0) {
                        try {

                            // Suppresses the bar listeners so moving the bars does not call
                            // setBandLevel again or save offsets.
                            flagListener = false;

                            // Shifts back by one to skip the Custom entry.
                            VolumeBoosterService.getEqualizer().usePreset((short) (index - 1));
                            SharePreFUtils.getInstance(getContext()).setPresetPos(index);

                            short lowerEqualizerBandLevel = VolumeBoosterService.getEqualizer().getBandLevelRange()[0];

                            for (short i = 0; i < numberOfFrequencyBands; i++) {
                                int progress = VolumeBoosterService.getEqualizer().getBandLevel(i) - lowerEqualizerBandLevel;
                                seekBarFinal[i].setProgress(progress);

                                points[i] = VolumeBoosterService.getEqualizer().getBandLevel(i) - lowerEqualizerBandLevel;

                                // Saves the absolute level, the same form the bar listener saves
                                // and onViewCreated subtracts from.
                                SharePreFUtils.getInstance(getContext()).setBandLevel(i, VolumeBoosterService.getEqualizer().getBandLevel(i));
                            }

                            dataset.updateValues(points);

                            chart.notifyDataUpdate();

                            flagListener = true;

                        } catch (Exception e) {
                            // Any failure while applying the preset shows a short toast instead of
                            // being ignored.
                            Toast.makeText(mContext, "Error while updating Equalizer", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception e){

        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
