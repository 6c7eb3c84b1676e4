/*
 * Base fragment holding the root view that each subclass inflates and assigns in onCreateView.
 */
package com.bravonex.musicequalizer.volumebooster.main.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {
    protected View mRootView;
}
