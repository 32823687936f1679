/*
 * Callback given a position index and whether it is now active.
 */
package com.talmenix.widget.TerminalSeekBar;

public interface SeekBarValueChangedListener {
    void onValueChanged(int index, boolean active);
}
