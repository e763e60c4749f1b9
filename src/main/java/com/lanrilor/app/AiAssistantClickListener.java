/*
 * Routes a click to one of four static AiAssistantActivity handlers, picked by the kind fixed at
 * construction, so one class can serve several buttons. Kinds 0, 1 and 2 select specific handlers.
 * Any other value, including a negative one, falls to setupClickListeners$lambda$4 rather than
 * being ignored.
 */
package com.lanrilor.app;

import android.view.View;

public final class AiAssistantClickListener implements View.OnClickListener {
    public final int kind;
    public final AiAssistantActivity activity;

    public AiAssistantClickListener(AiAssistantActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                AiAssistantActivity.setupClickListeners$lambda$6(activity, view);
                return;
            } case 1: {
                AiAssistantActivity.setupClickListeners$lambda$5(activity, view);
                return;
            } case 2: {
                AiAssistantActivity.setupScenes$lambda$1(activity, view);
                return;
            } default: {
                AiAssistantActivity.setupClickListeners$lambda$4(activity, view);
                return;
            }
        }
    }
}
