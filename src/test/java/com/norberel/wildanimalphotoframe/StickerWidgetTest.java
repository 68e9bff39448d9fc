/*
 * Runs one touch script and one cap check on both editors. Each test passes lambdas that add a
 * sticker and read the editor's current sticker, plus the editor's sticker list, so the same steps
 * cover both screens. Stickers are judged by what they draw: drawn renders a sticker and its
 * pixels are read at layout coordinates. A green pixel at a corner means the edit frame is
 * showing. StickerCounter.count is static, so it is reset before each test.
 */
package com.norberel.wildanimalphotoframe;

import static com.norberel.wildanimalphotoframe.TestSupport.drag;
import static com.norberel.wildanimalphotoframe.TestSupport.drawn;
import static com.norberel.wildanimalphotoframe.TestSupport.insertPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import editor.sticker.widget.StickerCounter;
import editor.sticker.widget.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Supplier;

/** The sticker widget as each editor uses it: 80x80 stickers added in the middle of the layout. */
@RunWith(RobolectricTestRunner.class)
public class StickerWidgetTest {

    @Before
    public void clearStickers() {
        // Left as it was, an earlier test's stickers would count against the cap of ten.
        StickerCounter.count = 0;
    }

    /**
     * A green pixel at a frame corner marks the sticker as selected. For an 80x80 sticker at the
     * centre, the bottom-right corner is at (cx + 40, cy + 40).
     */
    private static boolean inEdit(StickerView sticker, int cornerX, int cornerY) {
        return drawn(sticker).getPixel(cornerX, cornerY) == Color.GREEN;
    }

    /** Add, drag, select, bring to front, scale and turn, and delete, by touching the layout. */
    private static void handleStickers(RelativeLayout root, Runnable add, Supplier<StickerView> current, List<View> stickers) {
        // New stickers appear centred here, so an 80x80 one spans cx - 40 to cx + 40.
        int cx = root.getWidth() / 2, cy = root.getHeight() / 2;
        add.run();
        StickerView first = current.get();
        add.run();
        StickerView second = current.get();

        // The touch at the centre takes the top sticker, the second one, and moves it 100 px
        // right; its old spot draws nothing afterwards.
        drag(root, cx, cy, cx + 50, cy, cx + 100, cy);
        assertEquals(Color.TRANSPARENT, drawn(second).getPixel(cx, cy));
        assertTrue(drawn(second).getPixel(cx + 100, cy) != Color.TRANSPARENT);

        // A tap at the centre now finds only the first sticker, which becomes current and framed.
        // The moved one, whose corner is at cx + 140, loses its frame.
        drag(root, cx, cy);
        assertSame(first, current.get());
        assertTrue(inEdit(first, cx + 40, cy + 40));
        assertFalse(inEdit(second, cx + 140, cy + 40));

        // A tap on the first sticker's top-right corner puts it last in the list and last among
        // the layout's children, so it draws over the rest.
        drag(root, cx + 40, cy - 40);
        assertSame(first, stickers.get(stickers.size() - 1));
        assertSame(first, root.getChildAt(root.getChildCount() - 1));

        // The corner handle, turned a quarter clockwise about the centre and twice as far out.
        drag(root, cx + 40, cy + 40, cx - 80, cy + 80);
        assertTrue(inEdit(first, cx - 80, cy + 80));

        // The delete handle (top left) has gone round to (+80, -80).
        drag(root, cx + 80, cy - 80);
        // Deleting removes the sticker from the list and the layout, and the count drops from 2 to
        // 1.
        assertFalse(stickers.contains(first));
        assertEquals(-1, root.indexOfChild(first));
        assertEquals(1, StickerCounter.count);
    }

    /** Ten stickers at most; deleting the top one frees a slot. */
    private static void capAtTen(RelativeLayout root, Runnable add, List<View> stickers) {
        // Eleven adds, one past the cap; the eleventh is refused with a toast.
        for (int i = 0; i < 11; i++) {
            add.run();
        }
        assertEquals("Please remove some stickers to add new", ShadowToast.getTextOfLatestToast());
        assertEquals(10, StickerCounter.count);
        assertEquals(10, stickers.size());
        // All ten stickers sit unturned at the centre, so the top one's delete handle is its
        // top-left corner at (cx - 40, cy - 40).
        drag(root, root.getWidth() / 2 - 40, root.getHeight() / 2 - 40);
        assertEquals(9, StickerCounter.count);
        // The freed slot lets one more in, back to ten.
        add.run();
        assertEquals(10, stickers.size());
    }

    @Test
    public void photoEditorStickersMoveTurnComeToFrontAndGo() throws Exception {
        ImageEditorActivity editor = ImageEditorActivityTest.open(insertPhoto(200, 100, 0));
        // The photo editor adds from a tagged thumbnail in its sticker strip through
        // itemsetSticker and keeps the selection in currentView.
        handleStickers(editor.rootLayout, () -> editor.itemsetSticker(editor.stickerScrollView.findViewWithTag("1")),
                () -> editor.currentView, editor.stickerViews);
    }

    @Test
    public void backgroundEditorStickersMoveTurnComeToFrontAndGo() {
        BackgroundEditActivity editor = BackgroundEditActivityTest.open();
        // The background editor adds through its sticker button's click and keeps the selection in
        // currentSticker.
        handleStickers(editor.rootLayout, () -> editor.findViewById(R.id.itemsticker1).performClick(),
                () -> editor.currentSticker, editor.stickerViews);
    }

    @Test
    public void photoEditorTakesTenStickersAtMost() throws Exception {
        ImageEditorActivity editor = ImageEditorActivityTest.open(insertPhoto(200, 100, 0));
        capAtTen(editor.rootLayout, () -> editor.itemsetSticker(editor.stickerScrollView.findViewWithTag("2")),
                editor.stickerViews);
    }

    @Test
    public void backgroundEditorTakesTenStickersAtMost() {
        BackgroundEditActivity editor = BackgroundEditActivityTest.open();
        capAtTen(editor.rootLayout, () -> editor.imagesScrollView.findViewWithTag("3").performClick(),
                editor.stickerViews);
    }
}
