/*
 * Stand-in for AppCompat's AlertDialog.Builder: field b collects the dialog's parts, a() builds a
 * platform AlertDialog from them.
 */
package androidx.fragment.app;

import android.app.AlertDialog;
import android.content.Context;

import compat.DialogParams;

public final class l_2 {
    private final Context context;
    public final DialogParams b = new DialogParams();

    public l_2(Context context) {
        this.context = context;
    }

    public AlertDialog a() {
        return new AlertDialog.Builder(context)
                .setTitle(b.title)
                .setMessage(b.message)
                .setPositiveButton(b.positiveButtonText, b.positiveButtonListener)
                .setNegativeButton(b.negativeButtonText, b.negativeButtonListener)
                .setNeutralButton(b.neutralButtonText, b.neutralButtonListener)
                .setCancelable(b.cancelable)
                .create();
    }
}
