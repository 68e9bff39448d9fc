/*
 * Robolectric tests that drive BackgroundEditActivity through its own views and check its fields
 * and drawn pixels. Each test opens a fresh activity with open(). Before each test the static
 * StickerCounter is reset, because its count would otherwise carry over from one test to the next
 * in the same JVM. Sticker pixels are read through TestSupport.drawn, and whether a sticker is in
 * edit mode is read from the colour at its green handle.
 */
package com.norberel.wildanimalphotoframe;

import static com.norberel.wildanimalphotoframe.TestSupport.LEFT;
import static com.norberel.wildanimalphotoframe.TestSupport.drawn;
import static com.norberel.wildanimalphotoframe.TestSupport.insertPhoto;
import static com.norberel.wildanimalphotoframe.TestSupport.near;
import static com.norberel.wildanimalphotoframe.TestSupport.resource;
import static com.norberel.wildanimalphotoframe.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;


import editor.sticker.widget.StickerCounter;
import editor.sticker.widget.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class BackgroundEditActivityTest {

    @Before
    public void clearStickers() {
        // Count checks and the ten-sticker limit must start from zero in every test.
        StickerCounter.count = 0;
    }

    /** Opened as the launcher opens it. */
    static BackgroundEditActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundEditActivity.class);
        intent.putExtra("imagePosition", 1);
        // setup() runs the activity through create, start and resume, so the layout is in place
        // before any click.
        return Robolectric.buildActivity(BackgroundEditActivity.class, intent).setup().get();
    }

    /** Whether the sticker shows its edit handles (the green one sits at its bottom right corner). */
    static boolean inEdit(StickerView sticker, int cornerX, int cornerY) {
        // Only a sticker in edit mode draws the green handle at its bottom-right corner, so a
        // green pixel there means edit mode.
        return drawn(sticker).getPixel(cornerX, cornerY) == Color.GREEN;
    }

    @Test
    public void opensTheChosenBackgroundWithPanelsHidden() {
        BackgroundEditActivity editor = open();
        // sameAs compares size and pixels, not object identity.
        assertTrue(shown(editor.topImage).sameAs(resource(R.drawable.bg_1)));
        assertEquals(View.INVISIBLE, editor.bgScrollView.getVisibility());
        assertEquals(View.INVISIBLE, editor.imagesScrollView.getVisibility());
        TestSupport.everyImageShows(editor.findViewById(android.R.id.content));
    }

    @Test
    public void backgroundThumbnailShowsItsBackgroundAndTakesTheHighlight() {
        BackgroundEditActivity editor = open();
        View thumbnail = editor.findViewById(R.id.imgButton7);
        thumbnail.performClick();
        assertTrue(shown(editor.topImage).sameAs(resource(R.drawable.bg_7)));
        // The chosen thumbnail gains a background, and the first one, highlighted at start, loses
        // its own.
        assertNotNull(thumbnail.getBackground());
        assertNull(editor.findViewById(R.id.imgButton1).getBackground());
    }

    @Test
    public void bothStickerSetsAddTheirOwnStickerInEditMode() {
        BackgroundEditActivity editor = open();
        // 40 px right of and below the layout centre, where the bottom-right handle of the centred
        // stickers in these checks falls.
        int cornerX = editor.rootLayout.getWidth() / 2 + 40, cornerY = editor.rootLayout.getHeight() / 2 + 40;
        editor.imagesScrollView.findViewWithTag("2").performClick(); // setSticker: sticker_2
        StickerView first = editor.currentSticker;
        assertTrue(inEdit(first, cornerX, cornerY));
        // Pixel (40, 60) of the sticker showing up 20 px below the layout centre means the sticker
        // is drawn unscaled with its pixel (40, 40) on that centre.
        assertEquals(resource(R.drawable.sticker_2).getPixel(40, 60),
                drawn(first).getPixel(editor.rootLayout.getWidth() / 2, editor.rootLayout.getHeight() / 2 + 20));
        editor.findViewById(R.id.itemsticker1).performClick(); // itemsetSticker: stick_1
        assertTrue(inEdit(editor.currentSticker, cornerX, cornerY));
        // Adding the second sticker takes edit mode away from the first one.
        assertFalse(inEdit(first, cornerX, cornerY));
        assertEquals(resource(R.drawable.stick_1).getPixel(40, 40),
                drawn(editor.currentSticker).getPixel(editor.rootLayout.getWidth() / 2, editor.rootLayout.getHeight() / 2));
        assertEquals(2, StickerCounter.count);
    }

    @Test
    public void galleryPhotoComesBackThroughTheCropScreenAsASticker() throws Exception {
        // Walks the full path: the gallery button starts a pick with request code 20, the picked
        // Uri goes to CropActivity in "imageToCrop", and the crop result comes back and becomes a
        // sticker.
        BackgroundEditActivity editor = open();
        ShadowActivity screen = shadowOf(editor);
        editor.galleryButton.performClick();
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(20, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = insertPhoto(200, 100, 0);
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(photo.toString(), crop.intent.getStringExtra("imageToCrop"));
        TestSupport.forgetFileProviderRoots();
        CropActivity cropScreen = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        // The left 100×100 of the photo in bitmap pixels, mapped through the crop view's image
        // matrix so that the drag covers exactly that part on screen.
        RectF leftHalf = new RectF(0, 0, 100, 100);
        cropScreen.cropImage.getImageMatrix().mapRect(leftHalf);
        TestSupport.drag(cropScreen.cropImage, leftHalf.left, leftHalf.top, leftHalf.right, leftHalf.bottom);
        cropScreen.findViewById(R.id.doneButton).performClick();
        // Hands the crop screen's result code (30) and intent back to the editor as if the crop
        // screen had returned them.
        screen.receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        // The marked 100x100 part, fitted to the 320 px wide screen.
        assertEquals(1, StickerCounter.count);
        assertSame(editor.currentSticker, editor.stickerViews.get(0));
        // Fitting 100 px to the 320 px wide screen scales by 3.2, so both sides become 320.
        assertEquals(320, editor.editedBitmap.getWidth());
        assertEquals(320, editor.editedBitmap.getHeight());
        // A point near the right edge of the fitted sticker still shows the photo's left-half
        // colour, so only the marked part was kept.
        assertTrue(near(LEFT, drawn(editor.currentSticker).getPixel(300, editor.rootLayout.getHeight() / 2)));
    }

    @Test
    public void eachToolButtonOpensItsPanelAlone() {
        BackgroundEditActivity editor = open();
        editor.bgFrameButton.performClick();
        assertEquals(View.VISIBLE, editor.bgScrollView.getVisibility());
        editor.itemStickerButton.performClick();
        assertEquals(View.VISIBLE, editor.imagesScrollView.getVisibility());
        assertEquals(View.INVISIBLE, editor.bgScrollView.getVisibility());
        assertEquals(editor.getColor(R.color.selected), editor.itemStickerText.getCurrentTextColor());
        // A second click on the same button closes its panel and resets the text colour to
        // unselected.
        editor.itemStickerButton.performClick();
        assertEquals(View.INVISIBLE, editor.imagesScrollView.getVisibility());
        assertEquals(editor.getColor(R.color.unselected), editor.itemStickerText.getCurrentTextColor());
    }

    @Test
    public void saveWritesThePictureAndOpensTheShareScreen() throws Exception {
        BackgroundEditActivity editor = open();
        editor.findViewById(R.id.itemsticker1).performClick();
        editor.shareButton.performClick();
        Bitmap picture = TestSupport.savedPicture(editor);
        assertEquals(editor.rootLayout.getWidth(), picture.getWidth());
        // near allows small colour differences where the saved picture does not match the source
        // pixel for pixel.
        assertTrue(near(resource(R.drawable.bg_1).getPixel(0, 0), picture.getPixel(5, 5)));
        assertTrue(near(resource(R.drawable.stick_1).getPixel(40, 40),
                picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
    }

    @Test
    public void saveKeepsEarlierPicturesAndSaysWhenRefused() throws Exception {
        BackgroundEditActivity editor = open();
        TestSupport.saveKeepsEarlierPicturesAndSaysWhenRefused(editor, editor.shareButton);
    }

    @Test
    public void backAsksFirstAndYesLeaves() {
        BackgroundEditActivity editor = open();
        editor.findViewById(R.id.itemsticker1).performClick();
        TestSupport.backAsksFirst(editor, editor.dialogBoxLayout, editor.yesButton, editor.noButton);
    }

    @Test
    public void receivesTheAdLoadedBroadcast() {
        TestSupport.receivesAdLoaded(open());
    }
}
