/*
 * Start screen. The pick button runs ACTION_PICK on the shared images collection, and a successful
 * pick is passed on as a Uri string in "image_Uri" to ImageEditorActivity. The other button starts
 * BackgroundEditActivity with an imagePosition extra.
 */
package com.norberel.wildanimalphotoframe;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Start screen: one button picks a photo from the gallery for the photo-frame editor, the other
 * opens the background editor.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Tags the gallery request, so onActivityResult acts only on that result.
     */
    public static final int PICK_PHOTO = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void pickPhoto(View view) {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
    }

    public void openBackgroundEditor(View view) {
        Intent intent = new Intent(this, BackgroundEditActivity.class);
        // BackgroundEditActivityTest opens the editor with this same extra and expects background
        // bg_1 on top.
        intent.putExtra("imagePosition", 1);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no Uri, leaves the user on this screen.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, ImageEditorActivity.class);
            intent.putExtra("image_Uri", data.getData().toString());
            startActivity(intent);
        }
    }
}
