// Stands in for com.gs.keyboard.KeyboardType of the secure-keyboard library (no registry serves it):
// the keyboard type a SecurityKeyboard starts with. Only the value the app uses.
package com.gs.keyboard;

public enum KeyboardType {
    NUMBER
}
