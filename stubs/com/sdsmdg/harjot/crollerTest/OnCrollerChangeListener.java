package com.sdsmdg.harjot.crollerTest;

/**
 * Stand-in for the Croller dial library's listener (the library is not served here).
 */
public interface OnCrollerChangeListener {
    void onProgressChanged(Croller croller, int progress);

    void onStartTrackingTouch(Croller croller);

    void onStopTrackingTouch(Croller croller);
}
