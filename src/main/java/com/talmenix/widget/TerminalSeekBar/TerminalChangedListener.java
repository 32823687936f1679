/*
 * Callback told which Terminal is nearest after a change.
 */
package com.talmenix.widget.TerminalSeekBar;

public interface TerminalChangedListener {
    void onTerminalChanged(Terminal nearestTo);
}
