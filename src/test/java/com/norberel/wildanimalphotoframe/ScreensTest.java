/*
 * Opens the crop and share screens straight from intents carrying a MediaStore URI as a string.
 * The crop test drags a box over the picture's right half, taps done and decodes the picture
 * handed back in the result. A second crop screen, left untouched, must hand back the whole
 * picture. The share test checks the shown bitmap and the send intent wrapped in a chooser.
 */
package com.norberel.wildanimalphotoframe;

import static com.norberel.wildanimalphotoframe.TestSupport.LEFT;
import static com.norberel.wildanimalphotoframe.TestSupport.RIGHT;
import static com.norberel.wildanimalphotoframe.TestSupport.drag;
import static com.norberel.wildanimalphotoframe.TestSupport.insertPhoto;
import static com.norberel.wildanimalphotoframe.TestSupport.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

/** The crop and share screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static CropActivity openCrop(Uri photo) throws Exception {
        // FileProvider's static cache would still hold an earlier test's data folder, so the
        // crop's output URI would point at the wrong place.
        TestSupport.forgetFileProviderRoots();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class);
        intent.putExtra("imageToCrop", photo.toString());
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    /**
     * Taps done and reads the result: code 30 and the cropped picture's URI as the "edited_image"
     * string, opened through the content resolver.
     */
    private static Bitmap handedBack(CropActivity crop) throws Exception {
        crop.findViewById(R.id.doneButton).performClick();
        assertEquals(30, shadowOf(crop).getResultCode());
        Uri cropped = Uri.parse(shadowOf(crop).getResultIntent().getStringExtra("edited_image"));
        try (InputStream in = crop.getContentResolver().openInputStream(cropped)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void cropHandsBackTheMarkedPartOrTheWholePicture() throws Exception {
        Uri photo = insertPhoto(200, 100, 0);
        CropActivity crop = openCrop(photo);
        // Where the picture's right half lies in the view.
        RectF rightHalf = new RectF(100, 0, 200, 100);
        // Maps picture pixels to view pixels through the image matrix, so the drag covers the
        // right half whatever scaling the view applied; for example, the picture's x = 100 becomes
        // the view x where that column is drawn.
        crop.cropImage.getImageMatrix().mapRect(rightHalf);
        // One finger from the area's top-left corner to its bottom-right corner.
        drag(crop.cropImage, rightHalf.left, rightHalf.top, rightHalf.right, rightHalf.bottom);
        assertEquals(View.VISIBLE, crop.cropOutline.getVisibility());
        // The outline is sized in view pixels, give or take 1 for rounding.
        assertEquals(Math.round(rightHalf.width()), crop.cropOutline.getLayoutParams().width, 1);
        Bitmap part = handedBack(crop);
        // The result is in picture pixels: about 100x100 for a 100x100 area, with 1 px of slack.
        assertEquals(100, part.getWidth(), 1);
        assertEquals(100, part.getHeight(), 1);
        // Samples at x = 2 and near the right edge must both be the right half's colour, so none
        // of the left half was kept; near allows 3 per channel.
        assertTrue(near(RIGHT, part.getPixel(2, 2)) && near(RIGHT, part.getPixel(part.getWidth() - 2, 50)));

        // With no drag the full 200 px picture comes back, starting with the left half's colour.
        Bitmap whole = handedBack(openCrop(photo));
        assertEquals(200, whole.getWidth());
        assertTrue(near(LEFT, whole.getPixel(2, 2)));
    }

    @Test
    public void shareScreenShowsThePictureAndSendsItThroughAChooser() throws Exception {
        Uri picture = insertPhoto(200, 100, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImage.class);
        // The share screen reads the picture's URI from this string extra.
        intent.putExtra("imageToShare-uri", picture.toString());
        ShareImage share = Robolectric.buildActivity(ShareImage.class, intent).setup().get();
        ImageView shown = share.findViewById(R.id.sharedImage);
        assertEquals(200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        share.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual send intent travels inside the chooser as its extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(picture, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant lets the chosen app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
