/*
 * Dispatches a click to one of four static MainActivity handlers by the kind given at
 * construction. Kind 0 goes to initViews$lambda$10, kind 1 to onCreate$lambda_1 and kind 2 to
 * onCreate$lambda_0. Any other value goes to initViews$lambda$11.
 */
package com.lanrilor.app;

import android.view.View;

public final class MainClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MainActivity.initViews$lambda$10(activity, view);
                return;
            } case 1: {
                MainActivity.onCreate$lambda_1(activity, view);
                return;
            } case 2: {
                MainActivity.onCreate$lambda_0(activity, view);
                return;
            } default: {
                MainActivity.initViews$lambda$11(activity, view);
                return;
            }
        }
    }
}
