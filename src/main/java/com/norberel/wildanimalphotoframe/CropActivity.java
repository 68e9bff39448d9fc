/*
 * Lets the user drag out a rectangle over a decoded picture and returns that part of the picture
 * as a PNG. onCreate decodes the picture from the Uri string in the intent. onTouch keeps `marked`
 * in view coordinates and sizes the outline view to match it. cropDone maps `marked` back to
 * bitmap pixels through the inverse of the image view's matrix, writes the crop to the cache
 * directory and returns a FileProvider Uri. Both onTouch and cropDone need the bitmap that
 * onCreate set, and onCreate closes the screen when it gets none.
 */
package com.norberel.wildanimalphotoframe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crop screen: shows "imageToCrop", a finger dragged across it marks the part to keep, and Done
 * hands that part back as a PNG content Uri in "edited_image", with result code 30.
 */
public class CropActivity extends AppCompatActivity implements View.OnTouchListener {

    public ImageView cropImage;
    public View cropOutline;
    public Bitmap bitmap;
    /** The marked part, in view coordinates; empty while nothing is marked. */
    public RectF marked = new RectF();
    /**
     * Point where the current drag went down; every later event of the same gesture spans the
     * rectangle from here.
     */
    private float startX, startY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        cropImage = findViewById(R.id.cropImage);
        cropOutline = findViewById(R.id.cropOutline);
        // A failure to open the stream throws FileNotFoundException, an IOException, so it lands
        // in the catch below with bitmap still null.
        try (InputStream in = getContentResolver().openInputStream(
                Uri.parse(getIntent().getStringExtra("imageToCrop")))) {
            // decodeStream returns null when the data is not a picture it can decode.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed open and a failed decode both end here, so the screen closes before any touch
        // or Done can reach a null bitmap. With no setResult call, the caller gets
        // RESULT_CANCELED.
        if (bitmap == null) {
            finish();
            return;
        }
        cropImage.setImageBitmap(bitmap);
        cropImage.setOnTouchListener(this);
    }

    /**
     * Only ACTION_DOWN moves the start point; every event after it, the final up included,
     * stretches `marked` from that point to the finger. Taking min and max keeps the rectangle
     * positive when the drag goes left or up: down at (80, 50) and a move to (20, 90) give left
     * 20, top 50, right 80, bottom 90.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startY = event.getY();
        }
        marked.set(Math.min(startX, event.getX()), Math.min(startY, event.getY()),
                Math.max(startX, event.getX()), Math.max(startY, event.getY()));
        // Precondition: the outline's parent is a FrameLayout, or this cast throws. The float
        // edges are truncated to whole pixels for the margins and size.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cropOutline.getLayoutParams();
        params.leftMargin = (int) marked.left;
        params.topMargin = (int) marked.top;
        params.width = (int) marked.width();
        params.height = (int) marked.height();
        cropOutline.setLayoutParams(params);
        // A tap leaves a zero-size rectangle, which counts as empty, so the outline hides and Done
        // keeps the whole picture.
        cropOutline.setVisibility(marked.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        return true;
    }

    public void cropDone(View view) {
        // Maps the marked part from the view onto the picture and keeps what lies inside it.
        RectF part = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (!marked.isEmpty()) {
            Matrix toBitmap = new Matrix();
            // The image matrix takes drawable coordinates to the view's content area, so its
            // inverse takes view points back to the drawable.
            cropImage.getImageMatrix().invert(toBitmap);
            // Drawable units can differ from bitmap pixels because a BitmapDrawable's intrinsic
            // size follows screen density. A 200 px wide bitmap with an intrinsic width of 100
            // gives a factor of 2.
            toBitmap.postScale((float) bitmap.getWidth() / cropImage.getDrawable().getIntrinsicWidth(),
                    (float) bitmap.getHeight() / cropImage.getDrawable().getIntrinsicHeight());
            RectF mapped = new RectF(marked);
            // The image matrix works inside the padding, so the padding is taken off before
            // mapping.
            mapped.offset(-cropImage.getPaddingLeft(), -cropImage.getPaddingTop());
            toBitmap.mapRect(mapped);
            // Clips the mapped part to the picture. If the two do not overlap, Done does nothing
            // and the screen stays open.
            if (!part.intersect(mapped)) {
                return;
            }
        }
        // Rounding can make a very thin part collapse: edges at 10.2 and 10.4 both round to 10.
        // The Math.max(1, …) below keeps width and height at least 1, because createBitmap rejects
        // a zero size.
        int left = Math.round(part.left), top = Math.round(part.top);
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top,
                Math.max(1, Math.round(part.right) - left), Math.max(1, Math.round(part.bottom) - top));
        // The name is fixed, so each crop overwrites the one before.
        File file = new File(getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, and the quality argument has no effect for it.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // If the write fails, no result is set and the screen stays open.
            return;
        }
        // The authority must belong to a FileProvider whose paths cover the cache directory;
        // otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent result = new Intent();
        result.putExtra("edited_image", uri.toString());
        // Lets the activity that receives the result read the content Uri.
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Sets result code 30, not RESULT_OK, so a caller checking for RESULT_OK would not see
        // this result.
        setResult(30, result);
        finish();
    }
}
