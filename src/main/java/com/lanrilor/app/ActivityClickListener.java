/*
 * Handles clicks on items in a row of choices by passing the item's index, stored at construction,
 * to a static handler along with the activity. The activity is held as BaseActivity and cast
 * according to kind. Kinds 0–2 need a MainActivity (effect mode, preset and timer preset
 * handlers), and every other kind needs an AiAssistantActivity; a mismatched pair throws
 * ClassCastException on click.
 */
package com.lanrilor.app;

import android.view.View;

import compat.BaseActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final BaseActivity activity;
    public final int index;

    public ActivityClickListener(BaseActivity activity, int index, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.index = index;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MainActivity.setupEffectModes$lambda_5((MainActivity) activity, index, view);
                return;
            } case 1: {
                MainActivity.setupPresets$lambda_3((MainActivity) activity, index, view);
                return;
            } case 2: {
                MainActivity.setupTimerPresets$lambda_8((MainActivity) activity, index, view);
                return;
            } default: {
                AiAssistantActivity.setupScenes$lambda_0((AiAssistantActivity) activity, index, view);
                return;
            }
        }
    }
}
