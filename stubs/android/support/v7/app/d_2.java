/*
 * Stand-in for appcompat's AlertDialog (obfuscated name d_2) and its Builder (d_2.a_2), over
 * android.app.AlertDialog.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A framework alert dialog.
 */
public class d_2 extends AlertDialog {

    protected d_2(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Builder: collects a title, a message and a positive button.
     */
    public static class a_2 {

        private final Context context;
        private final int themeResId;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;

        /**
         * A theme of 0 means the default alert dialog theme.
         */
        public a_2(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        /**
         * setTitle.
         */
        public a_2 a(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * setMessage.
         */
        public a_2 b(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * setPositiveButton.
         */
        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /**
         * create.
         */
        public d_2 b() {
            d_2 dialog = new d_2(context, themeResId);
            dialog.setTitle(title);
            dialog.setMessage(message);
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            return dialog;
        }
    }
}
