package editor.sticker.widget;

/**
 * The number of stickers on screen, shared by both editors. Each editor adds one per sticker
 * shown, takes one off per sticker removed, refuses a new one at ten, and clears it on leaving.
 */
public class StickerCounter {
    /**
     * Static, so it outlives an editor; the tests reset it before each test.
     */
    public static int count = 0;
}
