/*
 * Routes a click to SettingsActivity's static handlers by kind. Kind 0 finishes the activity,
 * kinds 1 and 2 open PrivacyPolicyActivity with policy_type 0 and 1, and any other value shows the
 * about dialog.
 */
package com.lanrilor.app;

import android.view.View;

public final class SettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                SettingsActivity.onBackClick(activity, view);
                return;
            } case 1: {
                SettingsActivity.onPrivacyPolicyClick(activity, view);
                return;
            } case 2: {
                SettingsActivity.onUserAgreementClick(activity, view);
                return;
            } default: {
                SettingsActivity.onAboutClick(activity, view);
                return;
            }
        }
    }
}
