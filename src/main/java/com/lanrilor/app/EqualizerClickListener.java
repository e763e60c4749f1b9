/*
 * Forwards a click to one of six static EqualizerActivity handlers chosen by kind, which is fixed
 * when the listener is built. Kinds 1 to 4 map in order to setupPresets$lambda_2 through
 * setupPresets$lambda_5, and kind 0 goes to onCreate$lambda_2. Every other value, not only 5, goes
 * to onCreate$lambda_3, so a mistyped kind still triggers that handler.
 */
package com.lanrilor.app;

import android.view.View;

public final class EqualizerClickListener implements View.OnClickListener {
    public final int kind;
    public final EqualizerActivity activity;

    public EqualizerClickListener(EqualizerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                EqualizerActivity.onCreate$lambda_2(activity, view);
                return;
            } case 1: {
                EqualizerActivity.setupPresets$lambda_2(activity, view);
                return;
            } case 2: {
                EqualizerActivity.setupPresets$lambda_3(activity, view);
                return;
            } case 3: {
                EqualizerActivity.setupPresets$lambda_4(activity, view);
                return;
            } case 4: {
                EqualizerActivity.setupPresets$lambda_5(activity, view);
                return;
            } default: {
                EqualizerActivity.onCreate$lambda_3(activity, view);
                return;
            }
        }
    }
}
