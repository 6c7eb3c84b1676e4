/*
 * Static helpers for the player screens: screen width, an API-level check, opening a link, setting
 * text through the view's queue and parsing HTML across API levels.
 */
package com.bravonex.musicequalizer.volumebooster.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

public class Utils {

    public static int getScreenWidth(Context context) {
        // Width in pixels from the current display metrics, which change with rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isMarshmallow() {
        // True on API 23 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void openURL(Context context, String url) {
        // With no app able to view the Uri, startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Sets the text through post(), so it may be called from playback callbacks.
     */
    public static void updateTextView(final TextView textView, final String text) {
        textView.post(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }

    @SuppressWarnings("deprecation")
    public static Spanned buildSpanned(String html) {
        // Both branches parse in legacy mode; the flag form is used only on API 24 and above,
        // where the one-argument form is deprecated.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }
}
