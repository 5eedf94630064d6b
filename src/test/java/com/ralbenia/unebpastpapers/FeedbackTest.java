/*
 * Exercises the feedback form from the drawer: category spinner, message box, submit button,
 * confirmation, processing dialog and thank-you alert. openFeedback starts the main screen,
 * accepts the disclaimer, picks Feedback in the drawer and returns the FeedbackActivity that was
 * started. What gets stored is read back through AppHost.stored from the file named by the
 * firestore.data system property. That file is JSON, with the documents under an mFeedback object.
 * The processing dialog is checked to stay up about two seconds, and no alert may follow once its
 * screen is gone.
 */
package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The feedback form from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void confirmedFeedbackIsStoredThenThankedAndMainOpens() throws Exception {
        FeedbackActivity feedback = openFeedback();
        // The file the stored documents are read from, as named by the firestore.data property.
        File data = new File(System.getProperty("firestore.data"));
        Spinner categories = feedback.findViewById(R.id.spinner1);
        assertEquals(4, categories.getCount());
        assertEquals("General feedback,Bug report,Suggestion,Other", String.join(",",
                (String) categories.getItemAtPosition(0), (String) categories.getItemAtPosition(1),
                (String) categories.getItemAtPosition(2), (String) categories.getItemAtPosition(3)));
        // Index 1 is "Bug report", the category the stored document must carry.
        categories.setSelection(1);
        ((EditText) feedback.findViewById(R.id.editText1)).setText("The search is slow");
        feedback.findViewById(R.id.button1).performClick();
        // Confirms the dialog that submit opens.
        Browse.press(DialogInterface.BUTTON_POSITIVE);

        Dialog processing = ShadowDialog.getLatestDialog();
        // Read straight after confirming, before the wait for the stored document.
        assertEquals("Please wait…\n", AppHost.visibleText(processing));
        assertTrue(AppHost.idleUntil(() -> AppHost.stored(data).has("mFeedback")));
        JsonObject documents = AppHost.stored(data).getAsJsonObject("mFeedback");
        assertEquals(1, documents.size());
        JsonObject document = documents.entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("Bug report", document.get("category").getAsString());
        assertEquals("The search is slow", document.get("message").getAsString());
        // The date is the day of the run, written as day-month-year with UK formatting.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.UK).format(new Date()), document.get("date").getAsString());
        assertEquals("Version 1.1.3", document.get("appVersion").getAsString());
        assertEquals("Android " + Build.VERSION.RELEASE, document.get("platform").getAsString());
        // Exactly five fields: category, message, date, appVersion and platform.
        assertEquals(5, document.size());

        // The processing dialog is still showing after 1900 ms of idling and is gone after 100 ms
        // more.
        AppHost.idle(1900);
        assertTrue(processing.isShowing());
        AppHost.idle(100);
        assertFalse(processing.isShowing());
        // visibleText ends each piece of text with a newline: title, message, then the OK button.
        assertEquals("Feedback submitted\nThank you for your feedback.\nOK\n", AppHost.visibleText(ShadowDialog.getLatestDialog()));
        Browse.press(DialogInterface.BUTTON_POSITIVE);
        // OK starts MainActivity from the feedback screen.
        AppHost.next(feedback, MainActivity.class);
    }

    @Test
    public void aScreenClosedWhileProcessingGetsNoAlert() throws Exception {
        AppHost.start();
        // Built directly rather than from the drawer, so the controller can drive its lifecycle
        // below.
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.editText1)).setText("The search is slow");
        screen.get().findViewById(R.id.button1).performClick();
        Browse.press(DialogInterface.BUTTON_POSITIVE);
        Dialog processing = ShadowDialog.getLatestDialog();

        // Destroyed during the wait. After 2000 ms the latest dialog is still the processing one,
        // so no alert was shown for the closed screen.
        screen.pause().stop().destroy();
        AppHost.idle(2000);
        assertSame(processing, ShadowDialog.getLatestDialog());
    }

    @Test
    public void submitStaysDisabledAndLightUntilTheMessageHasText() throws Exception {
        FeedbackActivity feedback = openFeedback();
        Button submit = feedback.findViewById(R.id.button1);
        EditText message = feedback.findViewById(R.id.editText1);
        // textLight marks the disabled state. A message of only spaces counts as empty, while any
        // other character enables submit and turns it colorPrimary.
        int light = ContextCompat.getColor(feedback, R.color.textLight);
        assertFalse(submit.isEnabled());
        assertEquals(light, submit.getCurrentTextColor());

        message.setText("   ");
        assertFalse(submit.isEnabled());
        assertEquals(light, submit.getCurrentTextColor());

        message.setText(" ok ");
        assertTrue(submit.isEnabled());
        assertEquals(ContextCompat.getColor(feedback, R.color.colorPrimary), submit.getCurrentTextColor());
    }

    private static FeedbackActivity openFeedback() throws Exception {
        MainActivity main = AppHost.startMain();
        Browse.acceptDisclaimer();
        Browse.drawer(main, R.id.nav_feedback);
        return AppHost.next(main, FeedbackActivity.class);
    }
}
