package com.ralbenia.unebpastpapers.utilities;

import android.app.Activity;
import android.content.Intent;

/**
 * Sharing of plain text through the system share sheet.
 */
public final class ShareUtil {

    private static final String CHOOSER_TITLE = "Share via";

    private ShareUtil() {
    }

    /**
     * Opens a chooser for sending the message as plain text. Does nothing without an activity.
     */
    public static void shareApp(Activity activity, String message) {
        if (activity == null) return;
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(Intent.createChooser(sendIntent, CHOOSER_TITLE));
    }
}
