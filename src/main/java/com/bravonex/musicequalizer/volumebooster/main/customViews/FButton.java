/*
 * Button with no behavior beyond AppCompatButton; the two-argument constructor is the one layout
 * inflation calls with the XML attributes.
 */
package com.bravonex.musicequalizer.volumebooster.main.customViews;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Flat button used from layouts.
 */
public class FButton extends AppCompatButton {
    public FButton(Context context) {
        super(context);
    }

    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
