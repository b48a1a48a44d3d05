package androidx.appcompat.app;

import android.content.Context;

/** Stand-in for AppCompat's AlertDialog (not served here): its Builder shows a framework AlertDialog. */
public class AlertDialog {
    public static class Builder {
        public final AlertController.AlertParams a = new AlertController.AlertParams();
        public final Context context;
        public final int theme;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        /** Builds the dialog from the parameters and shows it. */
        public android.app.AlertDialog b() {
            return new android.app.AlertDialog.Builder(context, theme)
                    .setIcon(a.c)
                    .setTitle(a.e)
                    .setMessage(a.g)
                    .setPositiveButton(a.h, a.i)
                    .setNegativeButton(a.j, a.k)
                    .setCancelable(a.n)
                    .show();
        }
    }
}
