/*
 * Collects a feedback message with a category, then, after a yes/no confirmation, writes it to the
 * Firestore collection mFeedback while a non-cancelable progress dialog shows. The submit button
 * stays disabled until the message has non-whitespace text. The flow runs confirm dialog, then
 * progress dialog plus write, then a success alert whose OK opens MainActivity; the progress and
 * success steps are timed and not tied to the write's result.
 */
package com.ralbenia.unebpastpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ralbenia.unebpastpapers.models.Feedback;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedbackActivity extends AppCompatActivity {

    private EditText feedbackMessageEditText;
    private Spinner spinnerOptions;

    /**
     * Lets showProcessingDialog build its dialogs from this activity; it refers to the same
     * instance as this.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        activity = this;

        // Insertion order sets the spinner order; the selected label itself, not an index, is
        // stored with the feedback.
        List<String> options = new ArrayList<>();
        options.add(getString(R.string.general_feedback));
        options.add(getString(R.string.bug_report));
        options.add(getString(R.string.suggestion));
        options.add(getString(R.string.other));

        spinnerOptions = findViewById(R.id.spinner1);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, R.layout.support_simple_spinner_dropdown_item, options);
        spinnerOptions.setAdapter(adapter);

        feedbackMessageEditText = findViewById(R.id.editText1);

        Button btnSubmit = findViewById(R.id.button1);
        // Starts disabled and greyed because the message box is empty when the screen is created.
        btnSubmit.setEnabled(false);
        btnSubmit.setTextColor(ContextCompat.getColor(this, R.color.textLight));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postFeedbackConfirmation();
            }
        });

        feedbackMessageEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Trimming means a message of only spaces or newlines counts as empty, so the
                // button stays disabled and light-coloured.
                boolean isEmpty = s.toString().trim().isEmpty();
                btnSubmit.setEnabled(!isEmpty);
                if (!isEmpty) {
                    btnSubmit.setTextColor(ContextCompat.getColor(FeedbackActivity.this, R.color.colorPrimary));
                } else {
                    btnSubmit.setTextColor(ContextCompat.getColor(FeedbackActivity.this, R.color.textLight));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
    }

    public void postFeedbackConfirmation() {
        AlertDialog confirmDialog = new AlertDialog.Builder(this).create();
        confirmDialog.setTitle(getString(R.string.confirm));
        confirmDialog.setMessage(getString(R.string.send_feedback));
        confirmDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.no), (dialog, which) ->
                dialog.dismiss());
        // Yes dismisses the confirmation, shows the progress dialog and starts the write, in that
        // order; No only closes the dialog.
        confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), (dialog, which) -> {
            dialog.dismiss();
            showProcessingDialog();
            writeFeedback();
        });
        confirmDialog.show();
    }

    public void showProcessingDialog(){
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_processing, null);

        final AlertDialog progressDialog = new AlertDialog.Builder(activity).create();
        progressDialog.setCancelable(false);
        progressDialog.setView(view);
        progressDialog.show();

        // The dismiss runs after a fixed 2000 ms, unrelated to when or whether the Firestore write
        // completes. The success alert follows unless the screen has been closed by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips both dialogs if the activity is finishing or destroyed, so no dialog is
                // touched after the screen closes.
                if (isFinishing() || isDestroyed()) return;
                progressDialog.dismiss();
                postFeedbackAlert();
            }
        }, 2000);

    }

    public void postFeedbackAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.feedback_submitted));
        alertDialog.setMessage(getString(R.string.feedback_message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
            // Opens MainActivity as a new activity on top; this screen is not finished here.
            startActivity(new Intent(this, MainActivity.class));
        });
        alertDialog.show();
    }

    private void writeFeedback(){
        CollectionReference collectionReference = FirebaseFirestore.getInstance().collection("mFeedback");

        // Day-month-year with a two-digit day and month and a four-digit year, in the UK locale so
        // the digits and format do not depend on the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.UK);
        Date date = new Date(System.currentTimeMillis());
        String feedbackDate = dateFormat.format(date);

        // Reads the spinner's current label and the raw, untrimmed message text at write time; the
        // version and OS fields are prefixed strings built from BuildConfig and Build.
        Feedback feedback = new Feedback(spinnerOptions.getSelectedItem().toString(), feedbackMessageEditText.getText().toString(),
                feedbackDate, String.format("Version %s", BuildConfig.VERSION_NAME), "Android " + Build.VERSION.RELEASE);
        // add stores the object as a new document with a generated ID; the returned task is not
        // observed, so success or failure is not reported to the user.
        collectionReference.add(feedback);
    }

}
