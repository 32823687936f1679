/*
 * Two animation choices: blinking while still, or blinking while active.
 */
package com.talmenix.widget.TerminalSeekBar;

public enum TerminalAnimationType {
    BLINK_STILL,
    BLINK_ACTIVE
}
