/*
 * Shows a two-item list dialog, stores the chosen language code through SharePreFUtils, then calls
 * the listener method for that choice.
 */
package com.bravonex.musicequalizer.volumebooster.main.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.bravonex.musicequalizer.volumebooster.R;
import com.bravonex.musicequalizer.volumebooster.main.utils.SharePreFUtils;

/**
 * Lets the user pick Vietnamese or English; the choice is saved before the listener is told.
 */
public class ChooseLanguageDialog {
    private final Context context;
    private final ChangeLanguageListener listener;

    public ChooseLanguageDialog(Context context, ChangeLanguageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        // The array order defines the index mapping: 0 is Vietnamese and 1 English, matching the
        // which checks below.
        String[] languages = {context.getString(R.string.language_vietnamese),
                context.getString(R.string.language_english)};
        new AlertDialog.Builder(context)
                .setTitle(R.string.language)
                .setItems(languages, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any index other than 0 is stored as "en", so a third item added to the
                        // array would be saved as English.
                        SharePreFUtils.getInstance(context).setLanguage(which == 0 ? "vi" : "en");
                        // Dismissed before either callback runs, so the callback works with the
                        // dialog already gone.
                        dialog.dismiss();
                        if (which == 0) {
                            listener.onChangeVietnamese();
                        } else {
                            listener.onChangeEnglish();
                        }
                    }
                }).show();
    }

    public interface ChangeLanguageListener {
        void onChangeVietnamese();

        void onChangeEnglish();
    }
}
