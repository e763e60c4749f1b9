/*
 * Routes a dialog button press to one of three static MainActivity.showPrivacyDialog handlers by
 * kind. The dialog and the which value are passed on unchanged, so the handler can still tell the
 * buttons apart. Kind 0 picks $lambda$1, kind 1 picks $lambda$2 and any other value picks
 * $lambda$0.
 */
package com.lanrilor.app;

import android.content.DialogInterface;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainDialogClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0: {
                MainActivity.showPrivacyDialog$lambda$1(activity, dialogInterface, i);
                return;
            } case 1: {
                MainActivity.showPrivacyDialog$lambda$2(activity, dialogInterface, i);
                return;
            } default: {
                MainActivity.showPrivacyDialog$lambda$0(activity, dialogInterface, i);
                return;
            }
        }
    }
}
