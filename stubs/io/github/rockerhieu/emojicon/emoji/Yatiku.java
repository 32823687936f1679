// Stand-in for the Emojicon set of the live room: image N.png of a chat message is DATA[N-1], shown
// as a plain Unicode emoji.
package io.github.rockerhieu.emojicon.emoji;

public final class Yatiku {

    private Yatiku() {
    }

    public static final Emojicon[] DATA = {
            new Emojicon("\uD83D\uDE00"), // 1 grinning face
            new Emojicon("\uD83D\uDE02"), // 2 tears of joy
            new Emojicon("\uD83D\uDE0A"), // 3 smiling eyes
            new Emojicon("\uD83D\uDE0D"), // 4 heart eyes
            new Emojicon("\uD83D\uDE18"), // 5 blowing a kiss
            new Emojicon("\uD83D\uDE09"), // 6 winking
            new Emojicon("\uD83D\uDE0E"), // 7 sunglasses
            new Emojicon("\uD83E\uDD14"), // 8 thinking
            new Emojicon("\uD83D\uDE33"), // 9 flushed
            new Emojicon("\uD83D\uDE2D"), // 10 loudly crying
            new Emojicon("\uD83D\uDE21"), // 11 pouting
            new Emojicon("\uD83D\uDE31"), // 12 screaming in fear
            new Emojicon("\uD83D\uDE34"), // 13 sleeping
            new Emojicon("\uD83D\uDE1C"), // 14 winking with tongue
            new Emojicon("\uD83D\uDE05"), // 15 grinning with sweat
            new Emojicon("\uD83D\uDE44"), // 16 rolling eyes
            new Emojicon("\uD83D\uDC4D"), // 17 thumbs up
            new Emojicon("\uD83D\uDC4E"), // 18 thumbs down
            new Emojicon("\uD83D\uDC4F"), // 19 clapping hands
            new Emojicon("\uD83D\uDE4F"), // 20 folded hands
            new Emojicon("\uD83D\uDCAA"), // 21 flexed biceps
            new Emojicon("\u270C\uFE0F"), // 22 victory hand
            new Emojicon("\uD83D\uDC4C"), // 23 OK hand
            new Emojicon("\u2764\uFE0F"), // 24 red heart
            new Emojicon("\uD83D\uDC94"), // 25 broken heart
            new Emojicon("\uD83C\uDF39"), // 26 rose
            new Emojicon("\uD83C\uDF89"), // 27 party popper
            new Emojicon("\uD83D\uDD25"), // 28 fire
            new Emojicon("\u2B50"), // 29 star
            new Emojicon("\uD83C\uDF81"), // 30 gift
    };
}
