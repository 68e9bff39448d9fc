/*
 * Robolectric tests that open ImageEditorActivity on a photo Uri and check how it shows the photo,
 * frames, effects, mirror, pinch zoom, panels, saving, the back dialog and the ad broadcast. The
 * static StickerCounter is reset before each test so that counts do not carry over. Shown bitmaps
 * are read through TestSupport.shown and compared with the LEFT and RIGHT colours, or with exact
 * colours where the effect arithmetic gives them.
 */
package com.norberel.wildanimalphotoframe;

import static com.norberel.wildanimalphotoframe.TestSupport.LEFT;
import static com.norberel.wildanimalphotoframe.TestSupport.RIGHT;
import static com.norberel.wildanimalphotoframe.TestSupport.insertPhoto;
import static com.norberel.wildanimalphotoframe.TestSupport.near;
import static com.norberel.wildanimalphotoframe.TestSupport.resource;
import static com.norberel.wildanimalphotoframe.TestSupport.shown;
import static com.norberel.wildanimalphotoframe.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;


import editor.sticker.widget.StickerCounter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageEditorActivityTest {

    @Before
    public void clearStickers() {
        // The static count survives between tests in the same JVM.
        StickerCounter.count = 0;
    }

    static ImageEditorActivity open(Uri photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity.class);
        // Passes the Uri as a string in "image_Uri", just as MainActivity does after a gallery
        // pick.
        intent.putExtra("image_Uri", photo.toString());
        return Robolectric.buildActivity(ImageEditorActivity.class, intent).setup().get();
    }

    @Test
    public void opensThePhotoUprightAndFittedUnderFrameOne() throws Exception {
        // Stored landscape, left half LEFT; orientation 90 turns it so that LEFT is on top.
        ImageEditorActivity editor = open(insertPhoto(1500, 1000, 90));
        Bitmap photo = shown(editor.mainImageView);
        assertTrue(photo.getWidth() < photo.getHeight());
        assertTrue(photo.getWidth() <= editor.screenWidth);
        assertTrue(near(LEFT, photo.getPixel(photo.getWidth() / 2, 5)));
        assertTrue(near(RIGHT, photo.getPixel(photo.getWidth() / 2, photo.getHeight() - 5)));
        // The photo's centre, mapped through the view's image matrix, must land on the editor's
        // centre point within half a pixel.
        float[] middle = {photo.getWidth() / 2f, photo.getHeight() / 2f};
        editor.mainImageView.getImageMatrix().mapPoints(middle);
        assertEquals(editor.centerX, middle[0], 0.5f);
        assertEquals(editor.centerY, middle[1], 0.5f);
        assertEquals(resource(R.drawable.frames_1).getPixel(0, 0), shown(editor.frameImageView).getPixel(0, 0));
        assertEquals(View.VISIBLE, editor.imagesScrollView.getVisibility());
        assertEquals(editor.getColor(R.color.selected), editor.frameText.getCurrentTextColor());
        TestSupport.everyImageShows(editor.findViewById(android.R.id.content));
    }

    @Test
    public void opensAPhotoWithNoOrientationRowOrType() throws Exception {
        // A plain file Uri with no media-store row, so the editor has no orientation or type to
        // read.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            TestSupport.photo(400, 600).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageEditorActivity editor = open(Uri.fromFile(file));
        Bitmap photo = shown(editor.mainImageView);
        // A photo smaller than the screen is not enlarged.
        assertTrue(photo.getWidth() < editor.screenWidth && photo.getHeight() < editor.screenHeight);
        assertTrue(near(LEFT, photo.getPixel(5, 5)));
    }

    @Test
    public void frameThumbnailPutsItsFrameOnTopAndTakesTheHighlight() throws Exception {
        ImageEditorActivity editor = open(insertPhoto(200, 100, 0));
        View thumbnail = editor.findViewById(R.id.imgButton5);
        thumbnail.performClick();
        assertEquals(resource(R.drawable.frames_5).getPixel(0, 0), shown(editor.frameImageView).getPixel(0, 0));
        assertNotNull(thumbnail.getBackground());
        assertNull(editor.findViewById(R.id.imgButton1).getBackground());
    }

    @Test
    public void effectsStartFromTheFittedPhotoAndKeepTheMirror() throws Exception {
        ImageEditorActivity editor = open(insertPhoto(200, 100, 0));
        Bitmap fitted = editor.scaledBitmap;
        editor.findViewById(R.id.effectimage5).performClick(); // brightness +30
        // Brightness adds 30 per channel: the fitted pixel (100, 150, 50) becomes (130, 180, 80).
        assertEquals(Color.rgb(130, 180, 80), shown(editor.mainImageView).getPixel(10, 50));
        editor.findViewById(R.id.effectimage4).performClick(); // contrast 1.2, not on top of +30
        // Contrast 1.2 about 128 applied to the fitted photo, not to the brightened one: 1.2 ×
        // (100 − 128) + 128 ≈ 94, 150 gives about 154, and 50 gives about 34.
        assertEquals(Color.rgb(94, 154, 34), shown(editor.mainImageView).getPixel(10, 50));
        for (int i = 1; i <= 20; i++) {
            // Effect buttons are found by the id names effectimage1 to effectimage20, and each one
            // must change the picture.
            int id = editor.getResources().getIdentifier("effectimage" + i, "id", editor.getPackageName());
            editor.findViewById(id).performClick();
            assertFalse("effect " + i, shown(editor.mainImageView).sameAs(fitted));
        }
        editor.findViewById(R.id.noeffect).performClick();
        assertTrue(shown(editor.mainImageView).sameAs(fitted));

        editor.flipButton.performClick();
        editor.findViewById(R.id.effectimage5).performClick();
        // After the flip, pixel (10, 50) comes from the photo's other side, whose (50, 60, 200)
        // plus 30 gives (80, 90, 230), so the effect now starts from the mirrored photo.
        assertEquals(Color.rgb(80, 90, 230), shown(editor.mainImageView).getPixel(10, 50));
    }

    @Test
    public void flipMirrorsTheFittedPhotoAndBack() throws Exception {
        ImageEditorActivity editor = open(insertPhoto(700, 1000, 0));
        Bitmap fitted = editor.scaledBitmap;
        // The 700×1000 photo is shrunk to fit, so the mirror is checked against the fitted size,
        // not the stored size.
        assertTrue(fitted.getWidth() < 700);
        editor.findViewById(R.id.noeffect).performClick();
        editor.flipButton.performClick();
        Bitmap mirrored = shown(editor.mainImageView);
        assertEquals(fitted.getWidth(), mirrored.getWidth());
        assertEquals(fitted.getHeight(), mirrored.getHeight());
        assertTrue(near(RIGHT, mirrored.getPixel(5, 5)));
        editor.flipButton.performClick();
        assertTrue(shown(editor.mainImageView).sameAs(fitted));
    }

    @Test
    public void pinchZoomsThePhotoAndHidesThePanelWhileDown() throws Exception {
        ImageEditorActivity editor = open(insertPhoto(200, 100, 0));
        View photo = editor.mainImageView;
        editor.imageScale = 9f;
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 200));
        // While a finger is down on the photo, the panel hides and the frame drops to alpha 120;
        // both come back on the final up.
        assertEquals(View.INVISIBLE, editor.imagesScrollView.getVisibility());
        assertEquals(120, editor.frameImageView.getImageAlpha());
        pinch(photo);
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 200));
        assertEquals(View.VISIBLE, editor.imagesScrollView.getVisibility());
        assertEquals(255, editor.frameImageView.getImageAlpha());
        // The asserted zoom after the pinch is 10, which is read from the image matrix.
        assertEquals(10f, scaleOf(editor.mainImageView.getImageMatrix()), 1e-4);

        // A pinch anywhere else scales the preview, to half size at most.
        editor.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 200));
        pinch(null, editor);
        assertEquals(0.5f, scaleOf(editor.mainImageView.getImageMatrix()), 1e-4);
    }

    private static void pinch(View view) {
        pinch(view, null);
    }

    /** A second finger goes down 200 px from the first, then the two spread to 300 and 400 px. */
    private static void pinch(View view, ImageEditorActivity screen) {
        // The second finger lands 200 px from the first, the two spread to 300 and then 400 px,
        // and the second finger lifts.
        MotionEvent[] events = {
                touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 200, 260, 200),
                touch(MotionEvent.ACTION_MOVE, 10, 200, 310, 200),
                touch(MotionEvent.ACTION_MOVE, -40, 200, 360, 200),
                touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -40, 200, 360, 200)};
        for (MotionEvent event : events) {
            // A view gets the events through normal dispatch; otherwise they go straight to the
            // activity's onTouchEvent, as touches outside any view would.
            if (view != null) {
                view.dispatchTouchEvent(event);
            } else {
                screen.onTouchEvent(event);
            }
        }
    }

    private static float scaleOf(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // MSCALE_X equals the zoom only while the matrix has no rotation or skew.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void eachToolButtonOpensItsPanelAlone() throws Exception {
        ImageEditorActivity editor = open(insertPhoto(200, 100, 0));
        editor.stickerButton.performClick();
        assertEquals(View.VISIBLE, editor.stickerScrollView.getVisibility());
        assertEquals(View.INVISIBLE, editor.imagesScrollView.getVisibility());
        editor.filterButton.performClick();
        assertEquals(View.VISIBLE, editor.effectScrollView.getVisibility());
        assertEquals(View.INVISIBLE, editor.stickerScrollView.getVisibility());
        // Opening the filter panel also resets the sticker button's text colour.
        assertEquals(editor.getColor(R.color.unselected), editor.stickerButtonText.getCurrentTextColor());
        editor.filterButton.performClick();
        assertEquals(View.INVISIBLE, editor.effectScrollView.getVisibility());
        editor.frameTabButton.performClick();
        assertEquals(View.VISIBLE, editor.imagesScrollView.getVisibility());
    }

    @Test
    public void saveWritesThePictureAndOpensTheShareScreen() throws Exception {
        ImageEditorActivity editor = open(insertPhoto(200, 100, 0));
        // Calls the handler directly with the sticker view tagged "1", as a click on it would.
        editor.itemsetSticker(editor.stickerScrollView.findViewWithTag("1"));
        editor.shareButton.performClick();
        Bitmap picture = TestSupport.savedPicture(editor);
        assertEquals(editor.rootLayout.getWidth(), picture.getWidth());
        assertEquals(editor.rootLayout.getHeight(), picture.getHeight());
        Bitmap frame = resource(R.drawable.frames_1);
        // A pixel near the corner matches the frame's corner, so the frame was drawn over the
        // whole saved picture.
        assertTrue(near(frame.getPixel(0, 0), picture.getPixel(2, 2)));
        Bitmap sticker = resource(R.drawable.stick_1);
        assertTrue(near(sticker.getPixel(40, 40), picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
        // The photo at scale 0.6, centred on the screen: its left half lies left of the sticker.
        assertTrue(near(LEFT, picture.getPixel(editor.screenWidth / 2 - 55, editor.screenHeight / 2 + 20)));
    }

    @Test
    public void saveKeepsEarlierPicturesAndSaysWhenRefused() throws Exception {
        ImageEditorActivity editor = open(insertPhoto(200, 100, 0));
        TestSupport.saveKeepsEarlierPicturesAndSaysWhenRefused(editor, editor.shareButton);
    }

    @Test
    public void backAsksFirstAndYesLeaves() throws Exception {
        ImageEditorActivity editor = open(insertPhoto(200, 100, 0));
        editor.itemsetSticker(editor.stickerScrollView.findViewWithTag("2"));
        TestSupport.backAsksFirst(editor, editor.dialogBoxLayout, editor.yesButton, editor.noButton);
    }

    @Test
    public void receivesTheAdLoadedBroadcast() throws Exception {
        TestSupport.receivesAdLoaded(open(insertPhoto(200, 100, 0)));
    }
}
