/*
 * Stand-in for the design library's NavigationView (named), kept small over
 * android.widget.FrameLayout: one clickable row per item of the menu resource given as app:menu.
 */
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Shows the titles of its menu's items in a column; a click on a row hands the item to the
 * listener.
 */
public class NavigationView extends FrameLayout {

    /**
     * Told when a row is clicked.
     */
    public interface OnNavigationItemSelectedListener {

        boolean onNavigationItemSelected(MenuItem item);
    }

    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context) {
        this(context, null);
    }

    /**
     * Reads the app:menu attribute and inflates that menu through a MenuInflater.
     */
    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int menuRes = 0;
        for (int index = 0; attrs != null && index < attrs.getAttributeCount(); index++) {
            if ("menu".equals(attrs.getAttributeName(index))) {
                menuRes = attrs.getAttributeResourceValue(index, 0);
            }
        }
        if (menuRes == 0) {
            return;
        }
        Menu menu = new PopupMenu(context, this).getMenu();
        new MenuInflater(context).inflate(menuRes, menu);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int index = 0; index < menu.size(); index++) {
            final MenuItem item = menu.getItem(index);
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener's boolean is dropped in this stub, whereas the design
                        // library's NavigationView marks a checkable item checked when its
                        // listener returns true. Rows also show only the title, without the item's
                        // icon.
                        listener.onNavigationItemSelected(item);
                    }
                }
            });
            rows.addView(row);
        }
    }

    /**
     * The rows show no icons, so there is nothing to tint.
     */
    public void setItemIconTintList(ColorStateList tint) {
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }
}
