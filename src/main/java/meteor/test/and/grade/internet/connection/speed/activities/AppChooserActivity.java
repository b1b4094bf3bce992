/*
 * Builds one CheckBox per catalogue app from PerformanceThresholdsFactory, ticked by the app's
 * stored choice, and writes every tick or untick straight back through the same factory. The list
 * is filled once in onCreate, and nothing more is saved when the screen closes.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.model.apps.AppSpeedItem;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceThresholdsFactory;

/**
 * Lists every app of the catalogue with a CheckBox for whether the speed test screen shows it.
 * Any change is stored at once and answers result code 1 ("the app list changed").
 */
public class AppChooserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_chooser);

        LinearLayout list = findViewById(R.id.llAppChooserList);
        for (final AppSpeedItem item : PerformanceThresholdsFactory.getAllAppItems(this)) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(item.getName());
            // The state is set before the listener is attached, so filling the list stores nothing
            // and leaves the result unset.
            checkBox.setChecked(PerformanceThresholdsFactory.isChosen(this, item));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PerformanceThresholdsFactory.setChosen(AppChooserActivity.this, item, isChecked);
                    // Any change at all sets result 1, even one undone later; with no change the
                    // caller gets the activity's default result.
                    setResult(1);
                }
            });
            list.addView(checkBox);
        }
    }
}
