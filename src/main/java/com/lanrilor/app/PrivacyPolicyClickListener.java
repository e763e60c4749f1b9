/*
 * Routes a click to a screen's static handler by the kind given at construction, with the target
 * cast to the screen that kind belongs to. Kind 4 is PrivacyPolicyActivity's back button.
 */
package com.lanrilor.app;

import android.view.View;

public final class PrivacyPolicyClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public PrivacyPolicyClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 4: {
                PrivacyPolicyActivity.onBackClick((PrivacyPolicyActivity) target, view);
                return;
            }
        }
    }
}
