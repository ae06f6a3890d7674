// Stands in for com.gs.keyboard.SecurityConfigure of the secure-keyboard library (no registry serves it):
// the settings handed to SecurityKeyboard. Only the member the app calls; the system keyboard that does the
// typing here serves every keyboard type.
package com.gs.keyboard;

public class SecurityConfigure {

    private KeyboardType defaultKeyboardType;

    public SecurityConfigure setDefaultKeyboardType(KeyboardType defaultKeyboardType) {
        this.defaultKeyboardType = defaultKeyboardType;
        return this;
    }
}
