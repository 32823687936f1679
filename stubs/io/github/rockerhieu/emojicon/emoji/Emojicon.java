// Stand-in for the Emojicon library's Emojicon: one emoji, and the emoji sets by type.
package io.github.rockerhieu.emojicon.emoji;

public class Emojicon {

    /** The type under which the live room's set (Yatiku.DATA) is asked for. */
    private static final int TYPE_ROOM = 6;

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }

    /** The set of the given type; a type with no set gives an empty array. */
    public static Emojicon[] getEmojicons(int type) {
        if (type == TYPE_ROOM) {
            return Yatiku.DATA.clone();
        }
        return new Emojicon[0];
    }
}
