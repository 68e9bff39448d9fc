/*
 * Runs a photo editing screen. It decodes the photo whose URI arrives in the intent extra
 * image_Uri, shrinks it toward the screen size, and shows it beneath a chosen decorative frame
 * image. Three strips, each toggled by its tab button, choose frames (onClick), colour filters
 * (setEffect) and stickers (itemsetSticker), and a flip button mirrors the shown photo. Touches on
 * the photo feed gesture detectors that change imageScale, and onTouch then rebuilds imageMatrix
 * from that shared state. scaledBitmap is the fitted base that every filter starts from,
 * currentBitmap holds the latest result that flipping mirrors, and saveImage draws the whole root
 * layout into a PNG, stores it with the pictures and opens ShareImage with its URI.
 */
package com.norberel.wildanimalphotoframe;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubFilter;

import editor.sticker.widget.MoveDetector;
import editor.sticker.widget.RotateDetector;
import editor.sticker.widget.ShoveDetector;
import editor.sticker.widget.StickerCounter;
import editor.sticker.widget.StickerOperationListener;
import editor.sticker.widget.StickerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * The activity is the touch listener of the photo view, set in onCreate. It also supplies onClick,
 * which swaps the frame image according to the id of the clicked button.
 */
public class ImageEditorActivity extends AppCompatActivity implements View.OnTouchListener,View.OnClickListener{
    /**
     * selectedFrameButton and selectedEffectButton hold the button whose background currently
     * marks the choice. They start on the first frame button and the no-effect button, and each
     * new pick clears the old highlight before setting the new one.
     */
    public ImageButton frameTabButton,filterButton,shareButton,selectedFrameButton,selectedEffectButton,flipButton;
    /**
     * These two are static, so every onCreate overwrites them with the views of the newest editor
     * instance.
     */
    public static ImageButton stickerButton;
    public ImageView mainImageView,frameImageView;
    /**
     * imageWidth and imageHeight end as the size of the bitmap actually shown after fitting, and
     * onTouch derives its pivot from them. imageAlpha stays 255 and is applied to the photo view
     * on every touch. stickerResId records the drawable id of the last sticker chosen.
     */
    public int imageAlpha=255,imageHeight,imageWidth,screenWidth,screenHeight,stickerResId;
    /**
     * centerX and centerY are half the display size, the point where the middle of the scaled
     * photo is pinned. imageScale starts at 0.6 and ZoomListener keeps it between 0.1 and 10.
     * imageRotation is the angle in degrees that onTouch rotates by.
     */
    public float centerY=0.0f,centerX=0.0f,imageRotation=0.0f,imageScale=0.6f;
    public ScaleGestureDetector scaleDetector,previewScaleDetector;
    public RotateDetector rotateDetector;
    /**
     * This is the longest side, in pixels, that loadBitmapForEditing decodes without subsampling.
     * onCreate sets it to the screen width before the first decode, and because it is static it
     * holds the value from the most recent onCreate.
     */
    public static int maxDecodeSize;
    public MoveDetector moveDetector;
    public ShoveDetector shoveDetector;
    public HorizontalScrollView imagesScrollView,effectScrollView,stickerScrollView;
    public RelativeLayout rootLayout,dialogBoxLayout;
    /**
     * After any tab button click at most one of these flags is true, because every tab handler
     * calls resetTabColors first. onTouch reads them to hide, and later restore, only the open
     * strip while a finger is down.
     */
    public boolean isStickerTabOpen=false,isFrameTabOpen=false,isEffectTabOpen=false;
    /**
     * originalBitmap is the plain full-size decode. scaledBitmap is the fitted photo.
     * effectSourceBitmap is a fresh copy of scaledBitmap for filtering. currentBitmap is the
     * latest shown result before any mirroring. screenshotBitmap is the last capture of the root
     * layout.
     */
    public Bitmap effectSourceBitmap,currentBitmap,originalBitmap,stickerBitmap,scaledBitmap,screenshotBitmap;
    /**
     * imageMatrix is rebuilt from scratch on every touch of the photo. previewMatrix is set by
     * PreviewScaleListener.
     */
    public Matrix imageMatrix=new Matrix(),previewMatrix;
    public TextView frameText,saveButtonText,flipText,effectText;
    public static TextView stickerButtonText;
    /**
     * This is true while the photo shows unmirrored and false while the view shows a horizontally
     * mirrored copy of currentBitmap. setEffect reads it so that a mirrored view stays mirrored
     * after a new filter.
     */
    public Boolean isFlipped=true;
    public Uri imageUri;
    public Button yesButton,noButton;
    public ProgressDialog progressDialog;
    /**
     * savedFile is the PNG written on releases before Android 10.
     */
    public File savedFile;
    /**
     * savedUri holds the URI of the last successful save. It is cleared at the start of each save
     * attempt and decides whether ShareImage opens.
     */
    public Uri savedUri = null;
    static {
        // This runs once when the class is loaded, so the native library is in place before
        // setEffect runs any filter.
        System.loadLibrary("NativeImageProcessor");
    }
    /**
     * Each sticker that itemsetSticker adds is appended here. currentView is the one most recently
     * put into edit mode.
     */
    public ArrayList<View> stickerViews;
    public StickerView currentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);
        // Hides the status bar for the editing session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Listens for the local AdLoadedNotification broadcast. onDestroy unregisters this same
        // receiver object, so the field must not be replaced in between.
        LocalBroadcastManager.getInstance(this).registerReceiver(adLoadedReceiver, new IntentFilter("AdLoadedNotification"));

        stickerViews=new ArrayList<>();

        // R.id.bottom is the photo and R.id.top is the frame drawn over it. The touch listener set
        // further down is attached to this same photo view.
        mainImageView=(ImageView)findViewById(R.id.bottom);
        frameImageView=(ImageView)findViewById(R.id.top);

        rootLayout=(RelativeLayout)findViewById(R.id.rootRelative);
        frameTabButton=(ImageButton) findViewById(R.id.selectsuitbutton);
        shareButton =(ImageButton) findViewById(R.id.shareimagebutton);
        stickerButton=(ImageButton) findViewById(R.id.stickerButton);
        stickerButtonText=(TextView) findViewById(R.id.stickerButtonText);
        selectedFrameButton =(ImageButton) findViewById(R.id.imgButton1);
        // The first frame button and the no-effect button start highlighted, which matches
        // frames_1 being set as the frame and the unfiltered photo being shown.
        selectedFrameButton.setBackgroundResource(R.drawable.buttonshape);
        selectedEffectButton =(ImageButton)findViewById(R.id.noeffect);
        selectedEffectButton.setBackgroundResource(R.drawable.buttonshape2);
        flipButton =(ImageButton)findViewById(R.id.Flip);
        filterButton =(ImageButton)findViewById(R.id.FilterEffects);
        frameText=(TextView) findViewById(R.id.frameText);
        saveButtonText=(TextView) findViewById(R.id.saveButtonText);
        flipText=(TextView) findViewById(R.id.flipText);
        effectText=(TextView) findViewById(R.id.effectText);

        // The screen size in pixels. Later it becomes maxDecodeSize, and the same metrics read
        // again give the fitting bounds.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        yesButton=(Button) findViewById(R.id.yes);
        noButton=(Button) findViewById(R.id.no);
        dialogBoxLayout=(RelativeLayout)findViewById(R.id.DialogBoxLayout);


        imagesScrollView=(HorizontalScrollView)findViewById(R.id.scrollViewImages);
        effectScrollView=(HorizontalScrollView)findViewById(R.id.FilterEffectView);
        stickerScrollView=(HorizontalScrollView)findViewById(R.id.stickerScollView);
        // All three strips start hidden. The frame strip is then opened below, so the screen
        // begins on the frame tab with its flag, icon and label in the selected state.
        stickerScrollView.setVisibility(View.INVISIBLE);
        imagesScrollView.setVisibility(View.INVISIBLE);
        effectScrollView.setVisibility(View.INVISIBLE);

        TextView appName=(TextView)findViewById(R.id.appname);
        appName.setVisibility(View.INVISIBLE);
        Typeface custom_font=Typeface.createFromAsset(getAssets(),"fonts/kitten.swash.ttf");
        appName.setTypeface(custom_font);

        frameImageView.setImageResource(R.drawable.frames_1);
        imagesScrollView.setVisibility(View.VISIBLE);
        isFrameTabOpen=true;
        frameTabButton.setColorFilter(getResources().getColor(R.color.selected));
        frameText.setTextColor(getResources().getColor(R.color.selected));


        // Every tab handler follows one pattern. It hides the other two strips and clears all tab
        // highlights and flags, then toggles its own strip by checking that strip's visibility,
        // not its flag. Tapping an open tab closes it and leaves all three flags false.
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagesScrollView.setVisibility(View.INVISIBLE);
                effectScrollView.setVisibility(View.INVISIBLE);
                resetTabColors();
                if(stickerScrollView.getVisibility()==View.VISIBLE){
                    isStickerTabOpen=false;
                    stickerScrollView.setVisibility(View.INVISIBLE);
                    stickerButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                    stickerButtonText.setTextColor(getResources().getColor(R.color.unselected));
                }
                else { isStickerTabOpen=true;
                    stickerScrollView.setVisibility(View.VISIBLE);
                    stickerButton.setColorFilter(getResources().getColor(R.color.selected));
                    stickerButtonText.setTextColor(getResources().getColor(R.color.selected));
                }
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagesScrollView.setVisibility(View.INVISIBLE);
                stickerScrollView.setVisibility(View.INVISIBLE);
                resetTabColors();
                if(effectScrollView.getVisibility()==View.VISIBLE){
                    isEffectTabOpen=false;
                    effectScrollView.setVisibility(View.INVISIBLE);
                    filterButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                    effectText.setTextColor(getResources().getColor(R.color.unselected));
                }
                else {
                    isEffectTabOpen=true;
                    effectScrollView.setVisibility(View.VISIBLE);
                    filterButton.setColorFilter(getResources().getColor(R.color.selected));
                    effectText.setTextColor(getResources().getColor(R.color.selected));
                }

            }
        });
        frameTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabColors();
                effectScrollView.setVisibility(View.INVISIBLE);
                stickerScrollView.setVisibility(View.INVISIBLE);
                if(imagesScrollView.getVisibility()==View.VISIBLE){
                    isFrameTabOpen=false;
                    imagesScrollView.setVisibility(View.INVISIBLE);
                    frameTabButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                    frameText.setTextColor(getResources().getColor(R.color.unselected));
                }
                else{
                    isFrameTabOpen=true;
                    imagesScrollView.setVisibility(View.VISIBLE);
                    frameTabButton.setColorFilter(getResources().getColor(R.color.selected));
                    frameText.setTextColor(getResources().getColor(R.color.selected));
                }

            }
        });
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flip icon shows the selected colour for 250 ms. The delayed Runnable runs on
                // the main thread and restores the idle colours whether or not a flip happens.
                flipButton.setColorFilter(getResources().getColor(R.color.selected));
                flipText.setTextColor(getResources().getColor(R.color.selected));
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                        flipText.setTextColor(getResources().getColor(R.color.unselected));
                    }
                }, 250);

                // There is nothing to mirror until the photo view has a drawable.
                if(mainImageView.getDrawable() == null){
                    return;}
                // Only the bitmap in the view changes. currentBitmap itself stays unmirrored, so
                // flipping back just shows it again. Value 2 asks flipBitmap for the left-right
                // mirror.
                if(isFlipped){
                    isFlipped=false;
                    mainImageView.setImageBitmap(flipBitmap(currentBitmap,2));
                    flipButton.setImageResource(R.drawable.flip_1);
                }
                else {
                    isFlipped=true;
                    mainImageView.setImageBitmap(currentBitmap);
                    flipButton.setImageResource(R.drawable.flip_2);

                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // saveImage runs the capture, storage and share steps after a one-second delay.
               saveImage(v);
            }
        });


        // This must be set before loadBitmapForEditing runs below, because that method compares
        // the photo's dimensions against it.
        maxDecodeSize=screenWidth;
        // The launching intent must carry the photo's URI string under image_Uri.
        imageUri=Uri.parse(getIntent().getStringExtra("image_Uri"));


        // The photo is decoded at full size into originalBitmap. This is the source for the
        // fallback path when loadBitmapForEditing throws.
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        originalBitmap = BitmapFactory.decodeStream(inputStream);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        currentBitmap = null;
        // These first values are replaced once the fitted bitmap is known.
        imageHeight=originalBitmap.getHeight();
        imageWidth=originalBitmap.getWidth();


        // The display centre, where both the initial matrix and onTouch place the middle of the
        // scaled photo.
        Display display = getWindowManager().getDefaultDisplay();
        centerX = display.getWidth() / 2.0f;
        centerY = display.getHeight() / 2.0f;

        ImageView imgView = (ImageView) findViewById(R.id.bottom);
        // Touches on the photo go to onTouch. Because onTouch returns true, those touches are
        // consumed there and do not reach the activity's own onTouchEvent.
        imgView.setOnTouchListener(this);

        // Each detector reports to one of the inner listener classes, which can read and change
        // this activity's fields.
        scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ZoomListener());
        shoveDetector = new ShoveDetector(getApplicationContext(), new ShoveListener());
        moveDetector = new MoveDetector(getApplicationContext(), new MoveListener());
        rotateDetector = new RotateDetector(getApplicationContext(), new RotateListener());

        previewMatrix = new Matrix();
        // A separate detector for touches that reach the activity itself. PreviewScaleListener
        // handles it and works on previewMatrix.
        previewScaleDetector = new ScaleGestureDetector(this, new PreviewScaleListener());

        Bitmap temp;
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int D_width = displaymetrics.widthPixels;
        int D_height = displaymetrics.heightPixels;
        System.out.print("D_width"+D_width+"D_height"+D_height);
        // The preferred path is the decode with orientation corrected and size limited. Any
        // exception from it, such as a failed query or an unexpected MIME type, drops to the catch
        // below, which fits originalBitmap by the same rules.
        try {
            temp = loadBitmapForEditing(this,imageUri);
            imageWidth=temp.getWidth();
            imageHeight=temp.getHeight();

            System.out.print("mImageWidth B "+imageWidth+" mImageHeight B "+imageHeight);
            // If either side is already smaller than the screen, the bitmap is shown as decoded.
            // For example, 1200x900 on a 1080x2160 screen passes because 900 < 2160.
            if(imageWidth<D_width || imageHeight<D_height){
                scaledBitmap=temp;
                mainImageView.setImageBitmap(scaledBitmap);
            }
            else {
                // Shrink by 20% steps until the image fits the screen
                if (imageWidth<imageHeight){
                    // Portrait case, where the loop stops once the width fits. Example: 3000x4000
                    // on a 1080-wide screen steps through 2400x3200, 1920x2560, 1536x2048 and
                    // 1228x1638, then to 982x1310, where 982 < 1080 ends the loop. Each int cast
                    // truncates.
                    while(imageWidth>=D_width){
                        imageWidth=(int)(imageWidth*0.8);
                        imageHeight=(int)(imageHeight*0.8);}
                    scaledBitmap=Bitmap.createScaledBitmap(temp, imageWidth, imageHeight, false);
                    // Width and height are read back from the result, so the fields match the
                    // displayed bitmap exactly.
                    imageWidth=scaledBitmap.getWidth();
                    imageHeight=scaledBitmap.getHeight();
                    System.out.print("mImageWidth BP "+imageWidth+" mImageHeight BP "+imageHeight);
                    mainImageView.setImageBitmap(scaledBitmap);
                }
                else{
                    // Landscape or square case, where the loop stops once the height fits.
                    // Example: 4000x3000 on a 2160-tall screen goes to 3200x2400 and then
                    // 2560x1920. The width can still exceed the screen, and the 0.6 matrix scale
                    // then reduces the displayed size.
                    while (imageHeight >= D_height) {
                        imageWidth=(int)(imageWidth*0.8);
                        imageHeight=(int)(imageHeight*0.8);}
                    scaledBitmap=Bitmap.createScaledBitmap(temp, imageWidth, imageHeight, false);
                    imageWidth=scaledBitmap.getWidth();
                    imageHeight=scaledBitmap.getHeight();
                    System.out.print("mImageWidth BL "+imageWidth+" mImageHeight BL "+imageHeight);
                    mainImageView.setImageBitmap(scaledBitmap);
                }}
            // currentBitmap starts as the fitted photo, and it is what flip mirrors until a filter
            // is chosen.
            currentBitmap=scaledBitmap;
        } catch (Exception e) {
            // The same fitting rules, applied to the plain full-size decode.
            imageWidth=originalBitmap.getWidth();
            imageHeight=originalBitmap.getHeight();
            System.out.print("mImageWidth N "+imageWidth+" mImageHeight N "+imageHeight);
            if(imageWidth<D_width || imageHeight<D_height){
                scaledBitmap=originalBitmap;
                mainImageView.setImageBitmap(scaledBitmap);
            }
            else {
                if (imageWidth<imageHeight){
                    while(imageWidth>=D_width){
                        imageWidth=(int)(imageWidth*0.8);
                        imageHeight=(int)(imageHeight*0.8);}
                    scaledBitmap=Bitmap.createScaledBitmap(originalBitmap, imageWidth, imageHeight, false);
                    imageWidth=scaledBitmap.getWidth();
                    imageHeight=scaledBitmap.getHeight();
                    System.out.print("mImageWidth NP "+imageWidth+" mImageHeight NP "+imageHeight);
                    mainImageView.setImageBitmap(scaledBitmap);}
                else{
                    while (imageHeight >= D_height) {
                        imageWidth=(int)(imageWidth*0.8);
                        imageHeight=(int)(imageHeight*0.8);}
                    scaledBitmap=Bitmap.createScaledBitmap(originalBitmap, imageWidth, imageHeight, false);
                    imageWidth=scaledBitmap.getWidth();
                    imageHeight=scaledBitmap.getHeight();
                    System.out.print("mImageWidth NL "+imageWidth+" mImageHeight NL "+imageHeight);
                    mainImageView.setImageBitmap(scaledBitmap);}}
            currentBitmap=scaledBitmap;
        }

        // This places the scaled photo's centre on the screen centre. Example: for a 982x1310
        // bitmap at scale 0.6 on a 1080x2160 display, the scaled size is 589.2x786, so it starts
        // at x 540-294.6 = 245.4 and y 1080-393 = 687.
        float imageX = centerX - (imageWidth*imageScale)/2.0f;
        float imageY = centerY - (imageHeight*imageScale)/2.0f;

        // The scale comes first and the translation after, so the offset is in screen pixels and
        // is not scaled again.
        imageMatrix.postScale(imageScale, imageScale);
        imageMatrix.postTranslate(imageX, imageY);


        // This matrix applies only until the first touch, because onTouch replaces it on every
        // touch.
        imgView.setImageMatrix(imageMatrix);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "No" just hides the confirmation layout and keeps the editor open.
                dialogBoxLayout.setVisibility(View.INVISIBLE);
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static sticker count is cleared so the next editor session starts from zero.
                // Portrait orientation is requested just before the activity finishes.
                StickerCounter.count=0;
                dialogBoxLayout.setVisibility(View.INVISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                finish();
            }
        });
    }

    /**
     * The photo is decoded in two passes. The first reads only the bounds, and the MediaStore
     * orientation then decides whether width and height swap. The second pass decodes with a
     * whole-number subsample when either side exceeds maxDecodeSize, rotates by the stored angle,
     * then re-encodes to PNG or JPEG at quality 100 and decodes those bytes into the bitmap it
     * returns.
     */
    public final Bitmap loadBitmapForEditing(ImageEditorActivity context, Uri imageUri) throws IOException {

        InputStream ins = context.getContentResolver().openInputStream(imageUri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        options.inJustDecodeBounds = true;


        BitmapFactory.decodeStream(ins, null, options);
        ins.close();


        // Reads the rotation stored in MediaStore's orientation column. A null cursor throws here,
        // which sends onCreate to its fallback path.
        Cursor cursor = context.getContentResolver().query(imageUri,
                new String[]{MediaStore.Images.Media.ORIENTATION}, null, null, null);
        int screenOrientation;
        // Unless exactly one row matches, the orientation is -1, meaning neither swap nor
        // rotation.
        if (cursor.getCount() != 1) {
            screenOrientation = -1;
        } else {
            cursor.moveToFirst();
            screenOrientation = cursor.getInt(0);
        }
        cursor.close();

        int width, height;
        // For a photo stored sideways, the displayed width is the stored height, so the size check
        // uses the upright dimensions.
        if (screenOrientation == 90 || screenOrientation == 270) {
            width = options.outHeight;
            height = options.outWidth;
        } else {
            width = options.outWidth;
            height = options.outHeight;
        }


        // The bounds pass consumed the first stream, so the photo is opened again for the real
        // decode.
        ins = context.getContentResolver().openInputStream(imageUri);
        Bitmap bitmap = null;

        // The larger ratio wins and the cast truncates. Example: a photo upright at 3000x4000 with
        // maxDecodeSize 1080 gives max(2.78, 3.70), which is 3.70 and becomes inSampleSize 3.
        if (width > maxDecodeSize || height > maxDecodeSize) {
            int inSampleSize = (int) Math.max((float) width / maxDecodeSize,
                    (float) height / maxDecodeSize);

            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inSampleSize = inSampleSize;

            bitmap = BitmapFactory.decodeStream(ins, null, op);

        } else {
            bitmap = BitmapFactory.decodeStream(ins);
        }
        ins.close();

        // Only positive angles rotate, so both 0 and the -1 "unknown" value keep the decoded
        // bitmap. The filtered createBitmap turns it upright.
        if (screenOrientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(screenOrientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }


        // The image is re-encoded in its own format. For any MIME type other than png, jpg or
        // jpeg, nothing is written, decoding the empty array gives null, and the caller's use of
        // the result throws into its fallback path.
        String type=context.getContentResolver().getType(imageUri);
        ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
        if(type.equals("image/png"))
            bitmap.compress(Bitmap.CompressFormat.PNG,100,byteArrayOutputStream);
        else if(type.equals("image/jpg")||type.equals("image/jpeg"))
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,byteArrayOutputStream);
        byte []bytes =byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        Bitmap resized= BitmapFactory.decodeByteArray(bytes,0,bytes.length);
        return resized;
    }

    /**
     * Each sticker button's tag must be a numeric string, and a drawable named stick_ followed by
     * that tag must exist.
     */
    public void itemsetSticker(View v) {
        // parseInt rejects a non-numeric tag with a NumberFormatException before any state
        // changes.
        int tagValue = Integer.parseInt((String) v.getTag());
        // Sticker buttons share selectedEffectButton with the filter buttons, so picking a sticker
        // moves the highlight away from the current filter button.
        if (selectedEffectButton != null) {
            selectedEffectButton.setBackgroundResource(0);
        }
        selectedEffectButton = (ImageButton) v;
        v.setBackgroundResource(R.drawable.buttonshape2);
        Context mContext = getApplicationContext();
        // getIdentifier returns 0 when no such drawable exists, and the getDrawable call that
        // follows then throws.
        int stickerId = mContext.getResources().getIdentifier("stick_" + v.getTag(), "drawable", mContext.getPackageName());
        Drawable drawable = getResources().getDrawable(stickerId);
        stickerResId = stickerId;
        StickerView stickerView = new StickerView(getApplicationContext());
        stickerBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), stickerId);
        // The sticker is sized against the root layout's current width and height, so the layout
        // must already be measured. Otherwise both are 0.
        stickerView.initWithBitmap(stickerBitmap,rootLayout.getWidth(),rootLayout.getHeight());
        // The operation listener gets this activity and the new sticker view, so it can act on
        // both.
        stickerView.setOperationListener(new StickerOperationListener(this,stickerView));

        // Every sticker view fills the root layout and is centred in it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // At most 10 stickers are allowed. StickerCounter.count is static, so it is reset in the
        // yes-button handler before finishing, and again when the screen is destroyed.
        if(StickerCounter.count==10) {
            Toast.makeText(this, "Please remove some stickers to add new", Toast.LENGTH_SHORT).show();
        }
        else {
            // Only a sticker accepted under the limit is added, counted and tracked. When the
            // limit is reached, the new view is simply dropped.
            rootLayout.addView(stickerView, layoutParams);
            StickerCounter.count++;
            stickerViews.add(stickerView);
            // Only one sticker stays in edit mode: the previous one leaves it before the new one
            // enters.
            if (currentView != null)
                currentView.setInEdit(false);
            currentView = stickerView;
            stickerView.setInEdit(true);
        }
    }

    /**
     * Reads the adLoaded flag from the broadcast extras, but neither value leads to any action
     * here.
     */
    public BroadcastReceiver adLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean adLoaded = intent.getExtras().getBoolean("adLoaded");
            System.out.println("Ad loaded  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            if (adLoaded) {

            }
        }
    };

    @Override
    public void onDestroy() {
        // This undoes the registration made in onCreate, and the static sticker counter is cleared
        // even when the activity closes without the yes button.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adLoadedReceiver);
        StickerCounter.count=0;
        super.onDestroy();
    }

    /**
     * Each filter button starts from a fresh copy of scaledBitmap, so choosing filters one after
     * another replaces the previous result instead of stacking it.
     */
    public void setEffect(View view){
        if(selectedEffectButton!=null)
            selectedEffectButton.setBackgroundResource(0);
        // The clicked button takes over the highlight that the previous filter or sticker button
        // had.
        selectedEffectButton=(ImageButton)view;
        selectedEffectButton.setBackgroundResource(R.drawable.buttonshape2);
        switch (view.getId()){
            case R.id.noeffect:
                // No image is set here. The view already shows scaledBitmap because
                // prepareEffectSource puts it there, and currentBitmap goes back to that fitted
                // photo, which flip reads.
                currentBitmap=scaledBitmap;
                prepareEffectSource();
                break;
            // The same steps repeat for every filter. prepareEffectSource shows scaledBitmap and
            // copies it, the copy passes through the listed sub-filters, and the result becomes
            // both currentBitmap and the image shown.
            case R.id.effectimage1:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage1 = new ArrayList<SubFilter>();
                effectimage1.add(new SaturationSubFilter(2.3f));
                // If no copy exists, currentBitmap keeps its previous value, and that value is
                // shown again.
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage1){
                        // On OutOfMemoryError it runs a garbage collection and tries once more. If
                        // that also fails, currentBitmap keeps the unprocessed copy, which is then
                        // shown.
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage2:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage2 = new ArrayList<SubFilter>();
                effectimage2.add( new ColorOverlaySubFilter(100,0.7f,0.0f,1f));
               if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage2){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage3:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage3 = new ArrayList<SubFilter>();
                effectimage3.add(new ColorOverlaySubFilter(100,0.2f,0.2f,0f));
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage3){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage4:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage4 = new ArrayList<SubFilter>();
                effectimage4.add(new ContrastSubFilter(1.2f));
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage4){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage5:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage5 = new ArrayList<SubFilter>();
                effectimage5.add(new BrightnessSubFilter(30));
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage5){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage6:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage6 = new ArrayList<SubFilter>();
                effectimage6.add(new ColorOverlaySubFilter(100,0.0f,0.4f,1f));
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage6){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage7:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage7 = new ArrayList<SubFilter>();
                effectimage7.add(new ColorOverlaySubFilter(100,0.5f,0.5f,0.5f));
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage7){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage8:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage8 = new ArrayList<SubFilter>();
                effectimage8.add(new ColorOverlaySubFilter(100,0.1f,1.0f,0.8f));
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage8){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage9:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage9 = new ArrayList<SubFilter>();
                effectimage9.add(new ColorOverlaySubFilter(100,0.3f,0.5f,0.0f));
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage9){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage10:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage10 = new ArrayList<SubFilter>();
                effectimage10.add(new ColorOverlaySubFilter(100,0.8f,0.0f,0.5f));
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage10){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage11:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage11 = new ArrayList<SubFilter>();
                effectimage11.add(new ColorOverlaySubFilter(100,1.0f,0.5f,0.0f));
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage11){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage12:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage12 = new ArrayList<SubFilter>();
                effectimage12.add(new ColorOverlaySubFilter(100,0.0f,0.0f,1f));
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage12){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage13:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage13 = new ArrayList<SubFilter>();
                effectimage13.add(new ColorOverlaySubFilter(100,1.0f,0.5f,0.0f));
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage13){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage14:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage14 = new ArrayList<SubFilter>();
                effectimage14.add(new ColorOverlaySubFilter(100,0.3f,0.0f,0.8f));
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage14){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage15:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage15 = new ArrayList<SubFilter>();
                effectimage15.add(new VignetteSubFilter(getApplicationContext(),200));
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage15){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage16:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage16 = new ArrayList<SubFilter>();
                // The tone curve is pinned at 0 and 255 and passes through input 100 at output
                // 159, which lifts the mid tones. Only the combined channel gets a curve; the
                // three per-colour curves are null.
                Point[] controlpoints16 = {
                        new Point(0,0),
                        new Point(100,159),
                        new Point(255,255)};
                effectimage16.add(new ToneCurveSubFilter(controlpoints16,null,null,null));
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage16){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage17:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage17 = new ArrayList<SubFilter>();
                effectimage17.add(new ColorOverlaySubFilter(100,0.8f,0.0f,0.0f));
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage17){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage18:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage18 = new ArrayList<SubFilter>();
                effectimage18.add(new ColorOverlaySubFilter(100,0.0f,0.6f,0f));
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage18){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage19:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage19 = new ArrayList<SubFilter>();
                // The same curve shape as the earlier one but steeper: input 100 now maps to 200.
                Point[] controlpoints19 = {
                        new Point(0,0),
                        new Point(100,200),
                        new Point(255,255)};
                effectimage19.add(new ToneCurveSubFilter(controlpoints19,null,null,null));
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage19){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
            case R.id.effectimage20:
                prepareEffectSource();
                ArrayList<SubFilter> effectimage20 = new ArrayList<SubFilter>();
                // A stronger version of the first saturation filter, with 4.3 in place of 2.3.
                effectimage20.add(new SaturationSubFilter(4.3f));
                if(effectSourceBitmap != null){
                    currentBitmap=effectSourceBitmap;
                    for(SubFilter effect: effectimage20){
                        try{
                            currentBitmap = effect.process(currentBitmap);
                        }catch(OutOfMemoryError oom){
                            System.gc();
                            try{
                                currentBitmap = effect.process(currentBitmap);
                            }catch(OutOfMemoryError oom2){
                            }
                        }
                    }
                }
                mainImageView.setImageBitmap(currentBitmap);
                break;
        }
        // If the view was mirrored before the filter, the new result is mirrored too. That keeps
        // isFlipped true to the screen, while currentBitmap stays unmirrored.
        if(!isFlipped){
            isFlipped=false;
            mainImageView.setImageBitmap(flipBitmap(currentBitmap,2));
            flipButton.setImageResource(R.drawable.flip_1);

        }
    }

    /**
     * Value 1 mirrors top to bottom with a -1 y scale, and value 2 mirrors left to right with a -1
     * x scale. Any other value returns null without creating a bitmap.
     */
    public static Bitmap flipBitmap(Bitmap source,int value) {
        Matrix matrix = new Matrix();
        if(value==1)
            matrix.preScale(1.0f,-1.0f);
        else if(value==2)
            matrix.preScale(-1.0f,1.0f);
        else
            return null;
        // The whole source area goes through the matrix, so the result has the same size in a new
        // bitmap, with filtering turned on.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Shows scaledBitmap, then draws that drawable onto a new ARGB_8888 bitmap at its intrinsic
     * size. The filters then write into effectSourceBitmap, not into scaledBitmap.
     */
    public void prepareEffectSource(){
        mainImageView.setImageBitmap(scaledBitmap);
        Drawable drawable = mainImageView.getDrawable();
        effectSourceBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(effectSourceBitmap);
        drawable.draw(canvas);
    }

    /**
     * Clears all three tab flags and returns every bottom button and label to the unselected
     * colours. Strip visibility is left to the caller.
     */
    public void resetTabColors(){
        isFrameTabOpen=false;
        isEffectTabOpen=false;
        isStickerTabOpen=false;
        frameTabButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        frameText.setTextColor(getResources().getColor(R.color.unselected));
        shareButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        saveButtonText.setTextColor(getResources().getColor(R.color.unselected));
        flipButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        flipText.setTextColor(getResources().getColor(R.color.unselected));
        filterButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        effectText.setTextColor(getResources().getColor(R.color.unselected));
        stickerButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        stickerButtonText.setTextColor(getResources().getColor(R.color.unselected));
    }

    @Override
    public void onBackPressed(){
        // Back never leaves directly. It shows the confirmation layout, whose yes button finishes
        // the activity.
        dialogBoxLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the frame highlight to the clicked button before swapping the frame image.
     */
    @Override
    public void onClick(View view) {

        if(selectedFrameButton!=null)
            selectedFrameButton.setBackgroundResource(0);
        selectedFrameButton=(ImageButton)view;
        selectedFrameButton.setBackgroundResource(R.drawable.buttonshape);
        // Each frame button id maps to the drawable with the same number. An id that is not listed
        // still takes the highlight but leaves the frame unchanged.
        switch (view.getId()){
            case R.id.imgButton1:
                frameImageView.setImageResource(R.drawable.frames_1);
                break;
            case R.id.imgButton2:
                frameImageView.setImageResource(R.drawable.frames_2);
                break;
            case R.id.imgButton3:
                frameImageView.setImageResource(R.drawable.frames_3);
                break;
            case R.id.imgButton4:
                frameImageView.setImageResource(R.drawable.frames_4);
                break;
            case R.id.imgButton5:
                frameImageView.setImageResource(R.drawable.frames_5);
                break;
            case R.id.imgButton6:
                frameImageView.setImageResource(R.drawable.frames_6);
                break;
            case R.id.imgButton7:
                frameImageView.setImageResource(R.drawable.frames_7);
                break;
            case R.id.imgButton8:
                frameImageView.setImageResource(R.drawable.frames_8);
                break;
            case R.id.imgButton9:
                frameImageView.setImageResource(R.drawable.frames_9);
                break;
            case R.id.imgButton10:
                frameImageView.setImageResource(R.drawable.frames_10);
                break;
            case R.id.imgButton11:
                frameImageView.setImageResource(R.drawable.frames_11);
                break;
            case R.id.imgButton12:
                frameImageView.setImageResource(R.drawable.frames_12);
                break;
            case R.id.imgButton13:
                frameImageView.setImageResource(R.drawable.frames_13);
                break;
            case R.id.imgButton14:
                frameImageView.setImageResource(R.drawable.frames_14);
                break;
            case R.id.imgButton15:
                frameImageView.setImageResource(R.drawable.frames_15);
                break;
            case R.id.imgButton16:
                frameImageView.setImageResource(R.drawable.frames_16);
                break;
            case R.id.imgButton17:
                frameImageView.setImageResource(R.drawable.frames_17);
                break;
            case R.id.imgButton18:
                frameImageView.setImageResource(R.drawable.frames_18);
                break;
            case R.id.imgButton19:
                frameImageView.setImageResource(R.drawable.frames_19);
                break;
            case R.id.imgButton20:
                frameImageView.setImageResource(R.drawable.frames_20);
                break;
           case R.id.imgButton21:
                frameImageView.setImageResource(R.drawable.frames_21);
                break;
            case R.id.imgButton22:
                frameImageView.setImageResource(R.drawable.frames_22);
                break;


        }
    }


    /**
     * Multiplies imageScale by each step's scale factor, then clamps the result. Example: 0.6 with
     * factor 1.5 becomes 0.9, and 8 with factor 2 would be 16, which is clamped to 10.
     */
    public class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale builds up over the gesture, and onTouch reads it when it rebuilds the
            // matrix.
            imageScale *= detector.getScaleFactor();
            imageScale = Math.max(0.1f, Math.min(imageScale, 10.0f));
            return true;
        }
    }

    /**
     * These three add no overrides, so each keeps the behaviour of its detector's base listener.
     */
    public class ShoveListener extends ShoveDetector.Listener {
    }
    public class MoveListener extends MoveDetector.Listener {
    }
    public class RotateListener extends RotateDetector.Listener {
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        previewScaleDetector.onTouchEvent(event);
        return true;
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The alpha set on the next line, 120, is the one that remains while the finger is
                // down.
                frameImageView.setImageAlpha(180);
                if(isFrameTabOpen)imagesScrollView.setVisibility(View.INVISIBLE);
                else if(isStickerTabOpen)stickerScrollView.setVisibility(View.INVISIBLE);
                else if(isEffectTabOpen)effectScrollView.setVisibility(View.INVISIBLE);

                frameImageView.setImageAlpha(120);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The int overload restores the frame's image alpha to fully opaque when the
                // finger lifts.
                frameImageView.setAlpha(255);
                if(isFrameTabOpen)imagesScrollView.setVisibility(View.VISIBLE);
                else if(isStickerTabOpen)stickerScrollView.setVisibility(View.VISIBLE);
                else if(isEffectTabOpen)effectScrollView.setVisibility(View.VISIBLE);
                frameImageView.setAlpha(255);

                break;
            }
        }
        // Every detector sees every event, even ACTION_DOWN and ACTION_UP, before the matrix is
        // rebuilt from whatever they changed.
        scaleDetector.onTouchEvent(event);
        shoveDetector.handleTouch(event);
        moveDetector.handleTouch(event);
        rotateDetector.handleTouch(event);

        // Touching the photo takes the current sticker out of edit mode.
        if (currentView != null) {
            currentView.setInEdit(false);
        }
        // The pivot is the centre of the scaled image in its own coordinates. Example: 982x1310 at
        // scale 0.9 gives a pivot of 441.9, 589.5, and translating by the centre minus the pivot
        // puts the image centre on the screen centre.
        float pivotX = (imageWidth*imageScale)/2.0f;
        float pivotY = (imageHeight*imageScale)/2.0f;
        // The matrix is reset and rebuilt on each touch, so scale, rotation and position never
        // accumulate inside the matrix itself.
        imageMatrix.reset();
        imageMatrix.postScale(imageScale, imageScale);
        imageMatrix.postRotate(imageRotation, pivotX, pivotY);
        imageMatrix.postTranslate(centerX - pivotX, centerY - pivotY);
        ImageView view2 = (ImageView) view;
        view2.setImageMatrix(imageMatrix);
        // Because imageAlpha is an int, this uses the int overload, applying 255 to the photo on
        // each touch.
        view2.setAlpha(imageAlpha);

        return true;
    }
    /**
     * Clamps each step's scale factor to between 0.1 and 0.5 and sets it as the entire scale of
     * previewMatrix. The value is absolute, not multiplied: a factor of 1.2 gives 0.5, and one of
     * 0.05 gives 0.1.
     */
    public class PreviewScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = Math.max(0.1f, Math.min(detector.getScaleFactor(), 0.5f));

            previewMatrix.setScale(scaleFactor, scaleFactor);
            // This matrix replaces the one onTouch gave the photo, until the next touch on the
            // photo rebuilds imageMatrix.
            mainImageView.setImageMatrix(previewMatrix);

            return true;
        }
    }

    /**
     * Puts the UI into the capture state, shows a progress dialog, then does all the work in a
     * Runnable after 1000 ms. That Runnable draws the root layout to a bitmap, writes it as a PNG,
     * and either opens ShareImage or shows a failure toast.
     */
    public void saveImage(View view) {

        resetTabColors();
        // The current sticker leaves edit mode, and all strips are hidden, before the root layout
        // is drawn.
        if (currentView != null)
            currentView.setInEdit(false);
        imagesScrollView.setVisibility(View.INVISIBLE);
        effectScrollView.setVisibility(View.INVISIBLE);
        stickerScrollView.setVisibility(View.INVISIBLE);
        shareButton.setColorFilter(getResources().getColor(R.color.selected));
        saveButtonText.setTextColor(getResources().getColor(R.color.selected));
        progressDialog=ProgressDialog.show(ImageEditorActivity.this,"Please Wait","Image is saving");
        // A Handler created here posts to this thread's looper, so the capture and file writing
        // later run on the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String path;
                Uri imageUri;
                savedUri = null;
                ContentResolver resolver = getContentResolver();
                Bitmap screenshot = null;
                try {
                    RelativeLayout ll = findViewById(R.id.rootRelative);
                    // The white background fills any area the photo and frame leave uncovered, so
                    // it appears in the capture.
                    ll.setBackgroundColor(Color.WHITE);
                    // The measured size of the root layout sets the screenshot size. If capture
                    // fails, screenshot stays null, the save branches below fail inside their try,
                    // and savedUri stays null.
                    screenshot = Bitmap.createBitmap(ll.getMeasuredWidth(),
                            ll.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(screenshot);
                    ll.draw(c);

                } catch (Exception e) {

                    Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
                }
                screenshotBitmap=screenshot;
                Random rand = new Random();
                // The file name number is random in the range 0 to 999, so names can repeat. The
                // pre-Q branch counts up from it to the first name no earlier picture holds.
                int fileNameId = rand.nextInt(1000);



                try {
                    // On Android 10 and later the picture goes through MediaStore. The entry is
                    // inserted under Pictures/WildAnimalEditor and the PNG is written to the URI
                    // it returns.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "wildanimaleditor" + fileNameId + ".png");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "WildAnimalEditor");

                        // The insert creates the MediaStore entry before any bytes are written.
                        imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                        FileOutputStream fos = (FileOutputStream) resolver.openOutputStream(imageUri);

                        screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        Objects.requireNonNull(fos);
                        fos.close();
                        // savedUri is set only after the stream closes without an exception.
                        savedUri=imageUri;

                    } else if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {

                        // Older releases write straight to a WildAnimalEditor folder in external
                        // storage and then register the file with MediaStore.
                        File sdCard = Environment.getExternalStorageDirectory();
                        File dir = new File(sdCard.getAbsolutePath() + "/WildAnimalEditor");
                        dir.mkdirs();

                        savedFile = new File(dir, String.format("%s_%d.png", "wildanimaleditor", fileNameId));
                        // Counts upward from the next number until a free name is found. Example:
                        // if 417 is drawn and wildanimaleditor_417.png and _418.png exist, the
                        // file becomes _419.png.
                        for (int n = fileNameId + 1; savedFile.exists(); n++) {
                            savedFile = new File(dir, String.format("%s_%d.png", "wildanimaleditor", n));
                        }
                        path = savedFile.getPath();
                        // A failed write goes to the outer catch, before the picture is registered.
                        FileOutputStream fileout = new FileOutputStream(savedFile.getAbsolutePath());
                        screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileout);
                        fileout.close();
                        ContentValues values = new ContentValues(3);
                        values.put(MediaStore.Images.Media.TITLE, "wildanimaleditor");
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                        // The _data column gives MediaStore the absolute path of the file just
                        // written.
                        values.put("_data", savedFile.getAbsolutePath());
                        // The share screen gets a file URI here, not the content URI that the
                        // MediaStore insert returns.
                        savedUri=Uri.fromFile(savedFile.getAbsoluteFile());
                        ContentResolver cr = getContentResolver();
                        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                } catch (Exception e) { }

                // Open the share screen unless another app's task is on top
                boolean isInApp = true;
                try {
                    // Only the top task is asked for. If the call fails or throws, the editor
                    // counts as being in the foreground.
                    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);

                    if (!runningTaskInfo.isEmpty()) {
                        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
                        isInApp = componentInfo.getPackageName().equals(getPackageName());
                    }
                } catch (Exception e) {
                    isInApp = true;
                }

                // A failed save is reported here, and the else branch below then only clears the
                // busy state.
                if (savedUri == null) {
                    Toast.makeText(ImageEditorActivity.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
                }
                if (isInApp && savedUri != null) {
                    Intent intent = new Intent(ImageEditorActivity.this, ShareImage.class);
                    // savedUri is null when the save failed, and the share screen then stays shut.
                    intent.putExtra("imageToShare-uri", savedUri.toString());
                    // Request code 2 tags the launch of the share screen.
                    startActivityForResult(intent, 2);
                    progressDialog.dismiss();
                    shareButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                    saveButtonText.setTextColor(getResources().getColor(R.color.unselected));
                } else {
                    shareButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                    saveButtonText.setTextColor(getResources().getColor(R.color.unselected));
                    progressDialog.dismiss();
                }

            }
        }, 1000);
    }
}
