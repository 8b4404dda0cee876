/*
 * Stand-in for com.github.angads25.toggle.interfaces.OnToggledListener (angads25's toggle). The
 * registry here serves no build of it, so this is a small replacement written from the app's
 * calls: the callback a LabeledSwitch makes when the user flips it.
 */
package com.github.angads25.toggle.interfaces;

import com.github.angads25.toggle.model.ToggleableView;

public interface OnToggledListener {
    void onSwitched(ToggleableView toggleableView, boolean isOn);
}
