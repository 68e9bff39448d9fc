/*
 * Drives the launcher screen under Robolectric by clicking its buttons and reading the intents it
 * starts from its shadow. Gallery results are handed back by hand. Each captured intent is then
 * used to build the editor it names, which checks that the editor starts from it. The photo is a
 * 200x100 PNG row made by TestSupport.insertPhoto.
 */
package com.norberel.wildanimalphotoframe;

import static com.norberel.wildanimalphotoframe.TestSupport.insertPhoto;
import static com.norberel.wildanimalphotoframe.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedGalleryPhotoOpensInThePhotoFrameEditor() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity screen = shadowOf(launcher);
        launcher.findViewById(R.id.pickPhotoButton).performClick();
        // Each call takes the next recorded start, so the later null check can only pass if the
        // cancelled pick started nothing new.
        Intent pick = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // The same pick intent is handed back so the result matches the request; a cancel carries
        // no data.
        screen.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(screen.getNextStartedActivity());

        // Orientation 0 leaves the photo as it is, so the editor's bitmap can be checked against
        // the 200 px width.
        Uri photo = insertPhoto(200, 100, 0);
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent editor = screen.getNextStartedActivity();
        // The editor gets the photo as a string extra, not as the intent's data.
        assertEquals(photo.toString(), editor.getStringExtra("image_Uri"));
        ImageEditorActivity opened = Robolectric.buildActivity(ImageEditorActivity.class, editor).setup().get();
        assertEquals(200, shown(opened.mainImageView).getWidth());
    }

    @Test
    public void backgroundButtonOpensTheBackgroundEditor() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher.findViewById(R.id.backgroundButton).performClick();
        Intent editor = shadowOf(launcher).getNextStartedActivity();
        assertEquals(BackgroundEditActivity.class.getName(), editor.getComponent().getClassName());
        // The read defaults to 0, so 1 shows the launcher set the position itself.
        assertEquals(1, editor.getIntExtra("imagePosition", 0));
        // Building the editor from this intent checks that it starts without throwing.
        Robolectric.buildActivity(BackgroundEditActivity.class, editor).setup();
    }
}
