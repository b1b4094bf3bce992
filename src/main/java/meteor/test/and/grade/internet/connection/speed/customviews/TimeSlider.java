/*
 * Maps between frequency values and bar positions. The bar's max makes each position an index into
 * CollectionFrequency.values(), setValue searches that array for a value, and the internal
 * listener turns the user's moves back into values for the registered OnProgressListener.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import meteor.test.and.grade.internet.connection.speed.f.OnProgressListener;
import meteor.test.and.grade.internet.connection.speed.preferences.Settings;

/**
 * Slider over the Settings.CollectionFrequency steps. Values going in and out are the steps'
 * getValue(); the bar position is the step's index in CollectionFrequency.values().
 */
public class TimeSlider extends SeekBar {
    private OnProgressListener listener = null;

    public TimeSlider(Context context) {
        this(context, null);
    }

    public TimeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With n steps the positions run from 0 to n-1, so every progress is a valid index.
        setMax(Settings.CollectionFrequency.values().length - 1);
        // This internal listener is the slider's change listener; calling
        // setOnSeekBarChangeListener on the slider later would replace it and end the reports, so
        // outside code registers through setOnTimeSliderValueChange.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only moves made by the user are reported; setValue stays silent.
                if (fromUser && listener != null) {
                    listener.onProgressChanged(Settings.CollectionFrequency.values()[progress].getValue());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Moves the slider to the step whose getValue() is value. An unknown value leaves it in place.
     */
    public void setValue(int value) {
        Settings.CollectionFrequency[] steps = Settings.CollectionFrequency.values();
        for (int i = 0; i < steps.length; i++) {
            // The first step with that value wins.
            if (steps[i].getValue() == value) {
                setProgress(i);
                return;
            }
        }
    }

    public int getValue() {
        return Settings.CollectionFrequency.values()[getProgress()].getValue();
    }

    public void setOnTimeSliderValueChange(OnProgressListener listener) {
        this.listener = listener;
    }
}
