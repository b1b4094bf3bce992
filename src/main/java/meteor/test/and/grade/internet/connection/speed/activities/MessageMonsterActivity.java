/*
 * Lets the user type a feedback message, pick a category from a radio group and hand both to an
 * email app as a prefilled draft. onCreate routes the keyboard's Done action, a button click and
 * the button gaining focus all to submitFeedback. submitFeedback checks the text, claims the
 * sending flag, shows the progress bar and picks a subject, then sendFeedbackEmail builds the
 * ACTION_SENDTO intent. The flag and progress bar stay set while the email app is in front;
 * onPostResume clears both when the activity returns, and sendFeedbackEmail clears them itself
 * when no app can take the intent.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicBoolean;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.utils.Logger;

public class MessageMonsterActivity extends AppCompatActivity {

    private static final String TAG = MessageMonsterActivity.class.getSimpleName();

    private EditText feedbackInput;
    private Toolbar toolbar;
    private Button sendButton;
    private ProgressBar progressBar;
    private RadioGroup optionsGroup;

    /**
     * Lets only the first of several quick triggers (Done key, click, focus) build an email; it
     * stays true until onPostResume or the no-email-app branch resets it.
     */
    private AtomicBoolean sending = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_monster);
        // Set custom Toolbar
        toolbar = findViewById(R.id.toolbarMessageMonsterActivity);
        toolbar.setTitle(R.string.message_monster);
        setSupportActionBar(toolbar);
        // A NullPointerException from this call is logged and setup continues with the next line.
        try {
            h().b(true);
        } catch (NullPointerException e) {
            Logger.logException(TAG, e);
        }
        h().a(true);
        // The navigation icon closes this activity outright.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Get layout elements
        feedbackInput = findViewById(R.id.etFeedback);
        sendButton = findViewById(R.id.btSendFeedback);
        progressBar = findViewById(R.id.pbActivityIndicator);
        optionsGroup = findViewById(R.id.rgFeedbackOptions);
        // Set listeners on layout elements
        feedbackInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action submits; returning false for any other action leaves it to
                // the field's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitFeedback();
                    return true;
                }

                return false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });

        // Moving keyboard or D-pad focus onto the button counts as a press, so it submits too; the
        // sending flag keeps a focus change followed by a click from starting two emails.
        sendButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.performClick();
                }
            }
        });

    }

    /**
     * Empty text shows a toast and leaves the flag untouched. For example, with rbIdea checked and
     * the text "Add dark mode", the subject becomes "Meteor - idea for feature".
     */
    private void submitFeedback() {

        String feedbackMessage = feedbackInput.getText().toString();

        if (feedbackMessage != null && !feedbackMessage.isEmpty()) {

            // getAndSet returns the old value: false means this call took the flag and proceeds,
            // true means an email is already pending and the call does nothing.
            if (!sending.getAndSet(true)) {

                progressBar.setVisibility(View.VISIBLE);

                String subject;

                switch (optionsGroup.getCheckedRadioButtonId()) {
                    case R.id.rbHello:
                        subject = "Meteor - feedback";
                        break;
                    case R.id.rbIdea:
                        subject = "Meteor - idea for feature";
                        break;
                    case R.id.rbBug:
                        subject = "Meteor - bug";
                        break;
                    case R.id.rbImprove:
                        subject = "Meteor - improvement";
                        break;
                    // With no button checked, getCheckedRadioButtonId returns -1 and lands here,
                    // giving the same subject as rbHello.
                    default:
                        subject = "Meteor - feedback";
                        break;
                }

                sendFeedbackEmail(subject, feedbackMessage);
            }

        } else {
            Toast.makeText(MessageMonsterActivity.this, R.string.please_write_something, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * ACTION_SENDTO with "mailto:" data restricts resolution to apps that handle mailto; the
     * extras prefill the subject, the body and a single recipient.
     */
    private void sendFeedbackEmail(String subject, String message) {

        if (message != null && !message.isEmpty()) {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});

            // resolveActivity is null when nothing can handle the intent. The activity then never
            // leaves the screen, so onPostResume will not run, and the flag and progress bar must
            // be reset here.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(MessageMonsterActivity.this, getString(R.string.no_email_app_installed), Toast.LENGTH_LONG).show();
                sending.set(false);
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Runs each time the activity comes back to the front, including after the email app closes,
     * which makes the form usable again.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        Logger.logDebug(TAG, "onPostResume()");
        sending.set(false);
        progressBar.setVisibility(View.GONE);
    }

}
