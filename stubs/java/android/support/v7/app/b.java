// Stand-in for the support library's alert dialog builder, handing the work on to the platform's
// android.app.AlertDialog.Builder.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class b {
    public static final class a {
        /** What the dialog shows. */
        public final Params a = new Params();
        private final Context context;
        private CharSequence title;

        public a(Context context) {
            this.context = context;
        }

        /** Sets the title. */
        public a a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** The dialog. */
        public AlertDialog a() {
            return new AlertDialog.Builder(context).setTitle(title).setMessage(a.h)
                    .setPositiveButton(a.i, a.k).create();
        }
    }

    public static final class Params {
        /** The message. */
        public CharSequence h;
        /** The positive button's text. */
        public CharSequence i;
        /** The positive button's listener. */
        public DialogInterface.OnClickListener k;
    }
}
