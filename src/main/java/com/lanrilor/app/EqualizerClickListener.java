/*
 * Forwards a click to one of six static EqualizerActivity handlers chosen by kind, which is fixed
 * when the listener is built. Kind 0 goes to onBackClick, and kinds 1 to 4 map in order to
 * onFlatClick, onBassClick, onTrebleClick and onVocalClick. Every other value, not only 5, goes
 * to onResetClick, so a mistyped kind still triggers that handler.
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
                EqualizerActivity.onBackClick(activity, view);
                return;
            } case 1: {
                EqualizerActivity.onFlatClick(activity, view);
                return;
            } case 2: {
                EqualizerActivity.onBassClick(activity, view);
                return;
            } case 3: {
                EqualizerActivity.onTrebleClick(activity, view);
                return;
            } case 4: {
                EqualizerActivity.onVocalClick(activity, view);
                return;
            } default: {
                EqualizerActivity.onResetClick(activity, view);
                return;
            }
        }
    }
}
