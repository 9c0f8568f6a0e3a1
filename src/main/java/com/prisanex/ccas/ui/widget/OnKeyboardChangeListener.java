/*
 * Receives LayoutHelper's keyboard show and hide signals, which it infers from height changes.
 */
package com.prisanex.ccas.ui.widget;

public interface OnKeyboardChangeListener {
    void onKeyboardShow();

    void onKeyboardHide();
}
