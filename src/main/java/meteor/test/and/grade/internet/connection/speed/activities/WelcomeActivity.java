/*
 * Serves as the entry screen: when Settings reports that the first launch already happened, it
 * forwards straight to MainActivity without animation and finishes. Otherwise it shows a
 * full-screen welcome layout whose button sends an analytics event and opens MainActivity with a
 * slide animation. openMain marks the first launch complete before starting MainActivity, so the
 * welcome layout keeps appearing on each launch until the button has been pressed once.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.preferences.Settings;
import meteor.test.and.grade.internet.connection.speed.utils.AnalyticsTracker;

public class WelcomeActivity extends AppCompatActivity {

    private Button acceptButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies to the window and every view created
        // afterwards.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // finish() does not return from onCreate, so the window setup and layout below still run
        // for this closing activity.
        if (!Settings.getInstance().isFirstLaunch()) {
            // Open Main activity
            openMain(false);
            // Close this activity
            finish();
        }
        // Set no title bar and fullscreen
        Window w = getWindow();
        if (w != null) {
            // requestFeature has to come before setContentView, which is why the window is
            // configured before the layout is set.
            w.requestFeature(Window.FEATURE_NO_TITLE);
            w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_welcome);

        acceptButton = findViewById(R.id.btLetsGo);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.INSTANCE.sendEvent("WelcomeActivity", "Clicked button to accept terms", "", -1L);
                openMain(true);
                finish();
            }
        });

    }

    private void openMain(boolean animate) {
        Settings.getInstance().setFirstLaunchCompleted();

        Intent intent = new Intent(this, MainActivity.class);

        if (animate) {
            startActivity(intent, ActivityOptions.makeCustomAnimation(WelcomeActivity.this, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
        } else {
            startActivity(intent);
        }
    }

}
