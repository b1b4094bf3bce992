/*
 * Shows the data-collection settings: a switch that turns collection on or off and a time slider
 * that picks its frequency, both read from and written to the Settings singleton. Turning the
 * switch on posts enableRunnable with a 300 ms delay; the runnable applies the stored frequency,
 * marks collection enabled and enables the slider. Turning it off cancels any pending enable,
 * calls b_2.a(), stores collection as disabled and disables the slider. Slider moves go through
 * applyFrequency, which sends an analytics event and calls the b_2 method matching the frequency.
 * onPause drops the delayed enable and onResume posts it again.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;

import com.opensignal.datacollection.b_2;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;
import meteor.test.and.grade.internet.connection.speed.f.OnProgressListener;
import meteor.test.and.grade.internet.connection.speed.preferences.Settings;
import meteor.test.and.grade.internet.connection.speed.utils.AnalyticsTracker;
import meteor.test.and.grade.internet.connection.speed.utils.Logger;

public class SettingsActivity extends AppCompatActivity {

    private final static String TAG = SettingsActivity.class.getSimpleName();

    private Toolbar toolbar = null;
    private TimeSlider timeSlider = null;
    private Switch dataCollectionSwitch = null;

    /**
     * Created while the activity is built on the main thread, so posted runnables run on the UI
     * thread and can touch the slider.
     */
    private Handler handler = new Handler();
    /**
     * A single shared instance, so removeCallbacks in the switch listener and in onPause can find
     * and drop exactly what was posted.
     */
    private Runnable enableRunnable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Set custom Toolbar
        toolbar = findViewById(R.id.toolbarSettingsActivity);
        toolbar.setTitle(R.string.your_settings);
        setSupportActionBar(toolbar);
        // A NullPointerException from this call is logged and setup continues with the next line.
        try {
            h().b(true);
        } catch (NullPointerException e) {
            Logger.logException(TAG, e);
        }
        h().a(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Get time slider
        timeSlider = findViewById(R.id.sliderDataCollection);
        // Disable if data collection is disabled
        timeSlider.setEnabled(Settings.getInstance().isDataCollectionEnabled());
        // Set time slider position once layout is done
        timeSlider.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                timeSlider.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                timeSlider.setValue(Settings.getInstance().getDataCollectionFrequency().getValue());
            }
        });

        timeSlider.setOnTimeSliderValueChange(new OnProgressListener() {
            @Override
            public void onProgressChanged(int step) {
                // The same fromValue result is applied and stored, so the frequency later read by
                // enableRunnable and by the layout listener matches what was applied here.
                applyFrequency(Settings.CollectionFrequency.fromValue(step));
                Settings.getInstance().setDataCollectionFrequency(Settings.CollectionFrequency.fromValue(step));
            }
        });

        enableRunnable = new Runnable() {
            @Override
            public void run() {
                applyFrequency(Settings.getInstance().getDataCollectionFrequency());
                Settings.getInstance().setDataCollectionEnabled(true);

                // Also reached from onResume, when the slider may already be enabled.
                if (!timeSlider.isEnabled()) {
                    timeSlider.setEnabled(true);
                }
            }
        };

        // Get data collection switch
        dataCollectionSwitch = findViewById(R.id.swDataCollection);
        // Check if data collection is enabled and turn on if so
        dataCollectionSwitch.setChecked(Settings.getInstance().isDataCollectionEnabled());
        // Set switch checked listener
        dataCollectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On switch change state
                if (isChecked) {
                    // Set preferred frequency
                    handler.postDelayed(enableRunnable, 300L);
                } else {
                    // Turn off data collection
                    handler.removeCallbacks(enableRunnable);
                    // Example: switching on and then off within 300 ms removes the pending enable
                    // before it runs, so collection is never marked enabled.
                    b_2.a();
                    Settings.getInstance().setDataCollectionEnabled(false);

                    timeSlider.setEnabled(false);
                }


            }
        });

    }

    /**
     * Sends the frequency's name and value to analytics, then makes one b_2 call; NORMAL and any
     * value without its own case share b_2.c().
     */
    private void applyFrequency(Settings.CollectionFrequency frequency) {
        // Track the change
        AnalyticsTracker.INSTANCE.sendEvent(TAG, "Data Collection Frequency Changed", frequency.name(), frequency.getValue());

        switch (frequency) {
            case LOW:
                b_2.b();
                break;
            case NORMAL:
                b_2.c();
                break;
            case HIGH:
                b_2.d();
                break;
            default:
                b_2.c();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A switch left on while its enable was dropped by onPause is enabled again.
        if (dataCollectionSwitch.isChecked() && !Settings.getInstance().isDataCollectionEnabled()) {
            // Uses the same 300 ms delay as the switch listener.
            handler.postDelayed(enableRunnable, 300L);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending enable. A switch turned on less than 300 ms before pausing leaves
        // collection off until onResume posts the enable again.
        if (handler != null && enableRunnable != null) {
            handler.removeCallbacks(enableRunnable);
        }
    }
}
