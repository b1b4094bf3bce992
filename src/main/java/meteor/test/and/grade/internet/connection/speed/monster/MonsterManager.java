/*
 * Keeps one monster ImageView in a host ViewGroup, plus the activity that handles taps on it,
 * shared for the whole process through getInstance. setup must run before the monster shows: it
 * builds the view for a new host, places it top right below offsetY, applies the enabled setting
 * and then runs work queued by whenReady. While a dialog is up, setTipGeometry moves and scales
 * the monster onto it, and onDialogDismissed undoes that. turnOn and turnOff write the setting and
 * toggle visibility, and turnOff also drops queued work.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.app.Activity;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.f.OnBackPressedListener;
import meteor.test.and.grade.internet.connection.speed.f.OnMoreClickListener;
import meteor.test.and.grade.internet.connection.speed.preferences.Settings;
import meteor.test.and.grade.internet.connection.speed.utils.Utils;

/**
 * Process-wide singleton that keeps the monster picture in the host view (MainActivity's
 * activity_main), top right just below the toolbar and tabs. A click on the monster calls
 * onMoreClicked of the attached activity, and so does showIfNeeded. Work handed to whenReady
 * waits until a host is set up, and is dropped while the monster is turned off.
 */
public class MonsterManager {
    private static final int MONSTER_SIZE_DP = 64;
    private static final int MONSTER_MARGIN_DP = 8;

    private static MonsterManager instance = null;

    /**
     * The host and the monster view are set together in setup, and isReady needs both.
     */
    private ViewGroup hostView = null;
    private ImageView monsterView = null;
    private float offsetY = 0;
    /**
     * Receives monster taps. It is set by attach, kept until replaced, and checked for
     * OnMoreClickListener at each tap.
     */
    private Activity activity = null;
    /**
     * Listeners kept by whenReady before a host exists; showPendingMonster, dismissPending and
     * turnOff empty the list.
     */
    private final List<OnBackPressedListener> pending = new ArrayList<OnBackPressedListener>();

    private MonsterManager() {
    }

    /**
     * Lazy creation without locking, so all calls must come from the UI thread.
     */
    public static MonsterManager getInstance() {
        if (instance == null) instance = new MonsterManager();
        return instance;
    }

    /**
     * Puts the monster into host, offsetY pixels below its top. A new host gets a new monster
     * view; the one in the old host is removed. Work kept by whenReady runs once this is done.
     */
    public void setup(ViewGroup host, float offsetY) {
        // A null host leaves everything as it was, including the queued work.
        if (host == null) return;

        // Stored even when the host is unchanged, so a second call with the same host only moves
        // the monster.
        this.offsetY = offsetY;

        // A new monster view is built only for a new host or on the first call. A repeat call with
        // the same host keeps the view and its click listener and just reapplies layout and
        // visibility.
        if (host != hostView || monsterView == null) {
            // A dialog left showing in the old host is closed, so the new host can show its own.
            if (hostView != null && MonsterDialog.getInstance().isShowing()) {
                MonsterDialog.getInstance().dismiss();
            }
            // The old monster is taken out of its old parent so a view never sits in two hosts;
            // removeFromParent ignores null on the first call.
            removeFromParent(monsterView);
            hostView = host;
            monsterView = new ImageView(host.getContext());
            monsterView.setImageResource(R.drawable.monster);
            monsterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is read at click time, so calling attach after setup still takes
                    // effect.
                    if (activity instanceof OnMoreClickListener) {
                        ((OnMoreClickListener) activity).onMoreClicked();
                    }
                }
            });
        }

        int size = Utils.dpToPx(host.getContext(), MONSTER_SIZE_DP);
        int margin = Utils.dpToPx(host.getContext(), MONSTER_MARGIN_DP);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The int cast drops the fraction: with offsetY 112.6 and a 16 px margin, topMargin is
        // 128.
        params.topMargin = (int) offsetY + margin;
        params.rightMargin = margin;
        monsterView.setLayoutParams(params);

        // Added only when it has no parent, so repeated setup with the same host never adds it
        // twice.
        if (monsterView.getParent() == null) hostView.addView(monsterView);

        // Visibility follows the saved setting each time setup runs.
        if (Settings.getInstance().isMonsterEnabled()) {
            showMonster();
        } else {
            hideMonster();
        }

        // Runs last so queued work finds the monster already placed and visible.
        showPendingMonster();
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public boolean isReady() {
        return hostView != null && monsterView != null;
    }

    public ViewGroup getHostView() {
        return hostView;
    }

    public View getMonsterView() {
        return monsterView;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * Runs the listener's onBackPressed() now if the host is ready, otherwise keeps it until it
     * is. Nothing is run or kept while the monster is turned off.
     */
    public void whenReady(OnBackPressedListener listener) {
        if (listener == null) return;
        // While the monster is off, the listener is dropped, not queued, so turning it on later
        // does not run it.
        if (!Settings.getInstance().isMonsterEnabled()) return;

        if (isReady()) {
            listener.onBackPressed();
        } else {
            pending.add(listener);
        }
    }

    /**
     * Runs the work kept by whenReady, once the host is ready and the monster is on.
     */
    public void showPendingMonster() {
        if (!isReady() || !Settings.getInstance().isMonsterEnabled()) return;

        // Copying and clearing first means each kept listener runs once, and a listener that
        // touches pending does not change the list being iterated.
        List<OnBackPressedListener> waiting = new ArrayList<OnBackPressedListener>(pending);
        pending.clear();
        for (OnBackPressedListener listener : waiting) {
            listener.onBackPressed();
        }
    }

    public void dismissPending() {
        pending.clear();
    }

    /**
     * Brings up what a tap on the monster brings up (the attached activity's onMoreClicked), when
     * the monster and its tips are on and no dialog shows.
     */
    public void showIfNeeded() {
        if (isReady() && Settings.getInstance().isMonsterEnabled() && Settings.getInstance().isMonsterTipsEnabled()
                && !MonsterDialog.getInstance().isShowing() && activity instanceof OnMoreClickListener) {
            ((OnMoreClickListener) activity).onMoreClicked();
        }
    }

    /**
     * Moves the monster onto the picture of a shown dialog: position in host coordinates, width
     * of the dialog's picture.
     */
    public void setTipGeometry(float width, PointF position) {
        if (monsterView == null || position == null) return;

        // Scaling is skipped until the monster has been laid out and has a width. With the pivot
        // at 0,0 its top-left corner stays on position; for example, a 128 px dialog picture over
        // a 64 px monster gives scale 2.
        if (width > 0 && monsterView.getWidth() > 0) {
            monsterView.setPivotX(0);
            monsterView.setPivotY(0);
            monsterView.setScaleX(width / monsterView.getWidth());
            monsterView.setScaleY(width / monsterView.getWidth());
        }
        monsterView.setX(position.x);
        monsterView.setY(position.y);
    }

    /**
     * Puts the monster back in its place after a dialog closed.
     */
    public void onDialogDismissed() {
        if (monsterView == null) return;

        // setX and setY in setTipGeometry work through translation, so zero translation and a
        // scale of 1 return the monster to the spot its layout params give.
        monsterView.setTranslationX(0);
        monsterView.setTranslationY(0);
        monsterView.setScaleX(1);
        monsterView.setScaleY(1);
    }

    public void showMonster() {
        // Does nothing while the setting is off, so callers can call it without checking first.
        if (monsterView == null || !Settings.getInstance().isMonsterEnabled()) return;
        monsterView.setVisibility(View.VISIBLE);
    }

    public void hideMonster() {
        if (monsterView == null) return;
        // GONE also removes the monster from layout, so it takes no space.
        monsterView.setVisibility(View.GONE);
    }

    public void turnOn() {
        // The setting is written before showMonster because showMonster checks it.
        Settings.getInstance().setMonsterEnabled(true);
        showMonster();
    }

    public void turnOff() {
        Settings.getInstance().setMonsterEnabled(false);
        // Queued work is dropped here so it cannot run when the monster is next turned on.
        pending.clear();
        hideMonster();
    }

    private void removeFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
