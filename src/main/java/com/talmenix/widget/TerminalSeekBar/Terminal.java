package com.talmenix.widget.TerminalSeekBar;

/**
 * A terminal of the seek bar: its index and whether it is active.
 */
public class Terminal {
    private final int index;
    private final boolean active;

    public Terminal(int index, boolean active) {
        this.index = index;
        this.active = active;
    }

    public int getIndex() {
        return index;
    }

    public boolean isActive() {
        return active;
    }
}
