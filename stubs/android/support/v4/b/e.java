/*
 * Stand-in for the support library's ActivityOptionsCompat (obfuscated name e), over
 * android.app.ActivityOptions.
 */
package android.support.v4.b;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Bundle;
import android.support.v4.g.i;
import android.util.Pair;
import android.view.View;

/**
 * Options for starting an activity with shared-element transitions.
 */
public class e {

    private final ActivityOptions options;

    private e(ActivityOptions options) {
        this.options = options;
    }

    /**
     * makeSceneTransitionAnimation: each pair holds a shared View and its transition name.
     */
    @SuppressWarnings("unchecked")
    public static e a(Activity activity, i... sharedElements) {
        Pair<View, String>[] pairs = new Pair[sharedElements.length];
        for (int index = 0; index < sharedElements.length; index++) {
            pairs[index] = Pair.create((View) sharedElements[index].first, (String) sharedElements[index].second);
        }
        return new e(ActivityOptions.makeSceneTransitionAnimation(activity, pairs));
    }

    /**
     * toBundle.
     */
    public Bundle a() {
        return options.toBundle();
    }
}
