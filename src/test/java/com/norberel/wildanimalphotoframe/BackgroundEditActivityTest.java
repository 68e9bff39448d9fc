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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import editor.sticker.widget.StickerCounter;
import editor.sticker.widget.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BackgroundEditActivityTest {

    @Before
    public void clearStickers() {
        StickerCounter.count = 0;
    }

    /** Opened as the launcher opens it. */
    static BackgroundEditActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundEditActivity.class);
        intent.putExtra("imagePosition", 1);
        return Robolectric.buildActivity(BackgroundEditActivity.class, intent).setup().get();
    }

    /** Whether the sticker shows its edit handles (the green one sits at its bottom right corner). */
    static boolean inEdit(StickerView sticker, int cornerX, int cornerY) {
        return drawn(sticker).getPixel(cornerX, cornerY) == Color.GREEN;
    }

    @Test
    public void opensTheChosenBackgroundWithPanelsHidden() {
        BackgroundEditActivity editor = open();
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
        assertNotNull(thumbnail.getBackground());
        assertNull(editor.findViewById(R.id.imgButton1).getBackground());
    }

    @Test
    public void bothStickerSetsAddTheirOwnStickerInEditMode() {
        BackgroundEditActivity editor = open();
        int cornerX = editor.rootLayout.getWidth() / 2 + 40, cornerY = editor.rootLayout.getHeight() / 2 + 40;
        editor.imagesScrollView.findViewWithTag("2").performClick(); // setSticker: sticker_2
        StickerView first = editor.currentSticker;
        assertTrue(inEdit(first, cornerX, cornerY));
        assertEquals(resource(R.drawable.sticker_2).getPixel(40, 60),
                drawn(first).getPixel(editor.rootLayout.getWidth() / 2, editor.rootLayout.getHeight() / 2 + 20));
        editor.findViewById(R.id.itemsticker1).performClick(); // itemsetSticker: stick_1
        assertTrue(inEdit(editor.currentSticker, cornerX, cornerY));
        assertFalse(inEdit(first, cornerX, cornerY));
        assertEquals(resource(R.drawable.stick_1).getPixel(40, 40),
                drawn(editor.currentSticker).getPixel(editor.rootLayout.getWidth() / 2, editor.rootLayout.getHeight() / 2));
        assertEquals(2, StickerCounter.count);
    }

    @Test
    public void galleryPhotoComesBackThroughTheCropScreenAsASticker() throws Exception {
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
        cropScreen.findViewById(R.id.doneButton).performClick();
        screen.receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        // The whole 200x100 picture, fitted to the 320 px wide screen.
        assertEquals(1, StickerCounter.count);
        assertSame(editor.currentSticker, editor.stickerViews.get(0));
        assertEquals(320, editor.editedBitmap.getWidth());
        assertEquals(160, editor.editedBitmap.getHeight());
        assertTrue(near(LEFT, drawn(editor.currentSticker).getPixel(80, editor.rootLayout.getHeight() / 2)));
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
        editor.itemStickerButton.performClick();
        assertEquals(View.INVISIBLE, editor.imagesScrollView.getVisibility());
        assertEquals(editor.getColor(R.color.unselected), editor.itemStickerText.getCurrentTextColor());
    }

    @Test
    public void saveWritesThePictureAndOpensTheShareScreen() throws Exception {
        BackgroundEditActivity editor = open();
        editor.findViewById(R.id.itemsticker1).performClick();
        editor.shareButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent share = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        Uri saved = Uri.parse(share.getStringExtra("imageToShare-uri"));
        try (Cursor row = editor.getContentResolver().query(saved, new String[]{
                MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            row.moveToFirst();
            assertEquals("Pictures/WildAnimalEditor", row.getString(0).replaceAll("/$", ""));
            assertEquals("image/png", row.getString(1));
        }
        Bitmap picture;
        try (InputStream in = editor.getContentResolver().openInputStream(saved)) {
            picture = BitmapFactory.decodeStream(in);
        }
        assertEquals(editor.rootLayout.getWidth(), picture.getWidth());
        assertTrue(near(resource(R.drawable.bg_1).getPixel(0, 0), picture.getPixel(5, 5)));
        assertTrue(near(resource(R.drawable.stick_1).getPixel(40, 40),
                picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
    }

    @Test
    public void backAsksFirstAndYesLeaves() {
        BackgroundEditActivity editor = open();
        editor.findViewById(R.id.itemsticker1).performClick();
        editor.onBackPressed();
        assertEquals(View.VISIBLE, editor.dialogBoxLayout.getVisibility());
        editor.noButton.performClick();
        assertEquals(View.INVISIBLE, editor.dialogBoxLayout.getVisibility());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        editor.yesButton.performClick();
        assertEquals(0, StickerCounter.count);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void receivesTheAdLoadedBroadcast() {
        BackgroundEditActivity editor = open();
        java.io.PrintStream console = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(printed));
        try {
            LocalBroadcastManager.getInstance(editor).sendBroadcast(
                    new Intent("AdLoadedNotification").putExtra("adLoaded", true));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString().contains("Ad loaded"));
        assertFalse(editor.isFinishing());
    }
}
