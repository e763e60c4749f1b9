/*
 * Forwards a checked-state change according to kind. Kinds 0 and 1 treat target as the settings
 * SharedPreferences and store the new state under the remember-gain or boost-system key. Any other
 * kind treats target as a Material Chip instead.
 */
package com.lanrilor.app;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    /**
     * Its runtime type must match kind, SharedPreferences for 0 and 1 and Chip otherwise, or the
     * cast in onCheckedChanged throws ClassCastException.
     */
    public final Object target;

    public SwitchCheckedListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (kind) {
            case 0: {
                SettingsActivity.onRememberGainChanged((SharedPreferences) target, compoundButton, isChecked);
                return;
            } case 1: {
                SettingsActivity.onBoostSystemChanged((SharedPreferences) target, compoundButton, isChecked);
                return;
            } default: {
                // 转发给 Chip 内部保存的监听器
                CompoundButton.OnCheckedChangeListener listener = ((Chip) target).onCheckedChangeListenerInternal;
                // When the Chip's internal listener is null, the change is dropped without any effect.
                if (listener != null) {
                    listener.onCheckedChanged(compoundButton, isChecked);
                }
                return;
            }
        }
    }
}
