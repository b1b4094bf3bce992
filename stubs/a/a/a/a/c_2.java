/*
 * Stand-in for the crash reporter's entry point (obfuscated name c_2): starting it only keeps the
 * kits given; no crash is reported anywhere.
 */
package a.a.a.a;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Starts the crash reporter with its kits.
 */
public class c_2 {

    private static volatile c_2 instance;

    private final List<Kit> kits;

    private c_2(Kit[] kits) {
        this.kits = Collections.unmodifiableList(Arrays.asList(kits.clone()));
    }

    /**
     * Starts the crash reporter with the given kits; returns it.
     */
    public static c_2 a(Context context, Kit... kits) {
        instance = new c_2(kits);
        return instance;
    }

    /**
     * The running crash reporter, or null before a(Context, Kit...).
     */
    public static c_2 getInstance() {
        return instance;
    }

    /**
     * The kits it was started with.
     */
    public List<Kit> getKits() {
        return kits;
    }
}
