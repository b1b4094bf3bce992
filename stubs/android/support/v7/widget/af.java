/*
 * Stand-in for the support library's DefaultItemAnimator (obfuscated name af): a no-op, since the
 * RecyclerView stand-in does not animate its rows.
 */
package android.support.v7.widget;

/**
 * The default item animator; it animates nothing.
 */
public class af extends RecyclerView.ItemAnimator {
}
