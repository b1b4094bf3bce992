/*
 * Stand-in for the crash reporter's kit base type (not named in the app's files), which
 * a.a.a.a.c_2.a(Context, Kit...) takes.
 */
package a.a.a.a;

/**
 * A crash-reporter kit.
 */
public abstract class Kit {
}
