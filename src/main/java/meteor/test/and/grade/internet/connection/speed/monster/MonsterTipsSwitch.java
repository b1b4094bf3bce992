/*
 * Builds the switch row, used as a dialog extension, that turns the monster's automatic tips on or
 * off. The switch starts from the stored setting. Each toggle sends an analytics event with the
 * given label and stores the new value in Settings. It then tells the context when that context
 * implements OnToggleListener.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.f.OnToggleListener;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;
import meteor.test.and.grade.internet.connection.speed.preferences.Settings;
import meteor.test.and.grade.internet.connection.speed.utils.AnalyticsTracker;

public class MonsterTipsSwitch {
    private View view = null;
    private Switch tipsSwitch = null;

    public MonsterTipsSwitch(final Context context, final String label) {
        // The layout is inflated from the application context; the passed context is used only for
        // the toggle callback.
        LayoutInflater inflater = (LayoutInflater) Application.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.monster_extension_dialog_switch, null);
        tipsSwitch = view.findViewById(R.id.switchMonsterTips);
        tipsSwitch.setChecked(Settings.getInstance().isMonsterTipsEnabled());
        tipsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The event is sent first, then the setting is stored, then the callback runs, so
                // a listener reading Settings sees the new value.
                AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Monster auto tips turned " + (isChecked ? "on" : "off"), label, -1);
                Settings.getInstance().setMonsterTipsEnabled(isChecked);
                if(context instanceof OnToggleListener){
                    ((OnToggleListener) context).onToggled(isChecked);
                }
            }
        });
    }

    public View getView() {
        return view;
    }
}
