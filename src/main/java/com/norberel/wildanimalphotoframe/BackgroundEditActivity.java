/*
 * Builds a picture on one screen: a background drawable, picked by an intent extra or by tapping
 * thumbnails, with movable stickers stacked on top inside rootLayout. A sticker is either a
 * resource image or a gallery photo that goes to the crop screen and comes back. Each sticker is a
 * StickerView child of rootLayout, listed in stickerViews and capped through the static
 * StickerCounter.count, and currentSticker holds the one in edit mode. Saving waits one second,
 * draws rootLayout into a bitmap and writes it as a PNG through MediaStore on API 29+ or to an
 * external-storage file below that. If the app is still on top, it then opens ShareImage with the
 * saved URI. Back shows a confirm layout instead of leaving, and only its yes button finishes the
 * screen.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import editor.sticker.widget.StickerCounter;
import editor.sticker.widget.StickerOperationListener;
import editor.sticker.widget.StickerView;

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
 * Implements OnTouchListener for rootLayout, so touches that reach onTouch take the current
 * sticker out of edit mode.
 */
public class BackgroundEditActivity extends AppCompatActivity implements View.OnTouchListener {

    public ImageView topImage;
    public ImageButton bgFrameButton,  itemStickerButton, shareButton,selectedBgButton,selectedStickerButton,galleryButton;
    public TextView bgFrameText,itemStickerText,saveButtonText;

    // variables for Sticker
    public StickerView currentSticker;
    /**
     * Insertion order of the stickers. onStickerBroughtToFront moves an entry to the end, so the
     * last entry is the front-most in this list's order.
     */
    public ArrayList<View> stickerViews;
    public RelativeLayout rootLayout;
    public Bitmap stickerBitmap;

    public HorizontalScrollView bgScrollView;

    public HorizontalScrollView imagesScrollView;

    public int screenWidth;
    public int screenHeight;


    public RelativeLayout dialogBoxLayout;
    public Button yesButton;
    public Button noButton;
    /**
     * Drawable id resolved by setSticker or itemsetSticker from a button tag, then handed to
     * addSticker.
     */
    public int selectedStickerResId;
    public Bitmap backgroundBitmap;
    public ProgressDialog progressDialog;

    public Bitmap screenshot;
    public File savedFile;



    /**
     * Output of saveBitmap, reset to null at the start of every save. saveImage only opens the
     * share screen when it is non-null.
     */
    public Uri savedImageUri = null;

    /**
     * In the shown code this is only written to and read back from the saved instance state.
     */
    public Uri picUri = null;
    public Bitmap editedBitmap;



    /**
     * Decodes the resource into stickerBitmap and sizes the sticker against rootLayout's current
     * width and height. Those are only non-zero after layout, which holds here because the callers
     * are button clicks. The listener keeps stickerViews, StickerCounter.count and currentSticker
     * in step with what the sticker reports.
     */
    public final void addSticker(int selectedStickerResId) {

        final StickerView sticker = new StickerView(getApplicationContext());
        stickerBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), selectedStickerResId);
        sticker.initWithBitmap(stickerBitmap, rootLayout.getWidth(), rootLayout.getHeight());
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onStickerSelected(StickerView stickerView) {
                // currentSticker is non-null whenever this fires, because a sticker is only added
                // to the layout after currentSticker has been set to it below.
                currentSticker.setInEdit(false);
                currentSticker = stickerView;
                currentSticker.setInEdit(true);
            }

            @Override
            public void onStickerRemoved() {
                // Undoes the three steps of a successful add: view, list entry and counter.
                rootLayout.removeView(sticker);
                stickerViews.remove(sticker);
                StickerCounter.count-=1;
            }

            @Override
            public void onStickerBroughtToFront(StickerView stickerView) {
                // A sticker that is already last in the list is already in front, so nothing
                // moves.
                int stickerPos = stickerViews.indexOf(stickerView);
                if (stickerPos == stickerViews.size() - 1) {
                    return;
                }

                // Remove then append: with four stickers, bringing index 1 forward gives order 0,
                // 2, 3, 1. Adding at size() is the same as a plain add.
                StickerView sticker2 = (StickerView) stickerViews.remove(stickerPos);
                stickerViews.add(stickerViews.size(), sticker2);
            }

        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The sticker view fills the parent and is centred in it, so its drawing area matches
        // rootLayout's size passed to initWithBitmap.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // StickerCounter.count is static; leaving through the yes button or destroying the screen
        // clears it. The view and listener built above are dropped when the cap is hit.
        if(StickerCounter.count==10){
            Toast.makeText(this,"Please remove some stickers to add new",Toast.LENGTH_SHORT).show();
        }
        else {
            // Added to the layout first and then to the list, so both hold the same stickers.
            rootLayout.addView(sticker, layoutParams);


            stickerViews.add(sticker);

            StickerCounter.count+=1;

            // Only one sticker is in edit mode at a time: the old one is switched off before the
            // new one becomes current.
            if (currentSticker != null) {
                currentSticker.setInEdit(false);
            }
            currentSticker = sticker;
            currentSticker.setInEdit(true);
        }


    }


    /**
     * Handles two linked results. Request code 20 is the gallery pick, which starts the crop
     * screen with code 40. Code 40 with result code 30 carries the cropped image back, and it is
     * turned into a sticker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if(data==null){
            System.out.println("&&&&&&&&&&&&&&&&&&&&&&&data is null");
        }

        // Accepts only result code 30 for request 40, and reads the image URI from the
        // "edited_image" string extra.
        if(resultCode==30 && requestCode==40){

            String  newImageuri= data.getStringExtra("edited_image");

            Uri url=Uri.parse(newImageuri);

            InputStream  inputStream = null;
            try {
                // If the URI cannot be opened, inputStream stays null. decodeStream then returns
                // null, and the check below shows a toast.
                inputStream = getContentResolver().openInputStream(url);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }


            // convert input stream of  image into bitmap
            editedBitmap = BitmapFactory.decodeStream(inputStream);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            // The display size in pixels, read in onCreate, is the box the cropped image is fitted
            // into.
            int neww = screenWidth;
            int newh = screenHeight;

            if(editedBitmap==null){
                Toast.makeText(this,"Image could not be loaded",Toast.LENGTH_SHORT).show();
                return;
            }
            int w = editedBitmap.getWidth();
            int h = editedBitmap.getHeight();


            // Scales by the smaller of the two ratios so the whole image fits while keeping its
            // aspect ratio, which can also enlarge it. On a 1080x1920 screen, a 2000x1000 image
            // gives scalew 0.54 and scaleh 1.92, so it becomes 1080x540; a 500x500 image gives
            // 2.16 and 3.84, so it becomes 1080x1080. The int casts truncate.
            if(h!=newh || w!=neww){
                float scalew = (float)neww/w ;
                float scaleh = (float)newh/h ;

                float scale = scalew<scaleh ? scalew : scaleh ;
                h= (int)(h*scale);
                w =(int)(w*scale);
            }


            editedBitmap = Bitmap.createScaledBitmap(editedBitmap, w, h, true);

            final StickerView sticker = new StickerView(getApplicationContext());
            sticker.initWithBitmap(editedBitmap, rootLayout.getWidth(), rootLayout.getHeight());
            // Uses the separate StickerOperationListener class, given this activity and the
            // sticker, instead of the inline listener used in addSticker.
            sticker.setOperationListener(new StickerOperationListener(BackgroundEditActivity.this,sticker));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);


            // Same cap of ten as addSticker; when it is reached, the scaled bitmap and the new
            // view are dropped.
            if(StickerCounter.count==10){
                Toast.makeText(this,"Please remove some stickers to add new",Toast.LENGTH_SHORT).show();
            }
            else {

                rootLayout.addView(sticker, layoutParams);


                stickerViews.add(sticker);

                StickerCounter.count+=1;


                if (currentSticker != null) {
                    currentSticker.setInEdit(false);
                }
                currentSticker = sticker;
                currentSticker.setInEdit(true);
            }


        }

        // Gallery pick (request code 20, RESULT_OK). The picked URI goes to the crop screen
        // as a string, and the crop result comes back through the branch above with code 40.
        if (requestCode == 20  && resultCode == RESULT_OK ) {
            // The picked image's content URI, which is null when the picker returns no data URI.
            final Uri selectedImageUri= data.getData();

            if(selectedImageUri != null) {

                // The URI travels as a string under "imageToCrop". Starting the crop screen with
                // code 40 routes its result to the first branch above.
                Intent i = new Intent(BackgroundEditActivity.this, CropActivity.class);
                i.putExtra("imageToCrop",selectedImageUri.toString() );

                startActivityForResult(i, 40);
            }
        }

    }

    /**
     * Opens the system picker on external images; the pick comes back to onActivityResult with
     * request code 20.
     */
    public void openGallery(View view) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, 20);

    }

    /**
     * Sets up the screen: fullscreen window, the ad broadcast receiver, view lookups, display
     * size, hidden strips, the starting background and the toolbar listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_edit);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The receiver registered here is unregistered in onDestroy, so every create is paired
        // with one unregister.
        LocalBroadcastManager.getInstance(this).registerReceiver(adLoadedReceiver, new IntentFilter("AdLoadedNotification"));

        // main view contors
        stickerViews = new ArrayList();
        topImage = findViewById(R.id.top);
        rootLayout = findViewById(R.id.rootRelative);

        bgFrameButton = findViewById(R.id.bgFrameButton);
        itemStickerButton = findViewById(R.id.itemSticker);
        shareButton = findViewById(R.id.shareimagebutton);
        selectedBgButton=findViewById(R.id.imgButton1);
        selectedStickerButton=findViewById(R.id.itemsticker1);
        galleryButton=findViewById(R.id.galleryButton);
        bgFrameText = findViewById(R.id.bgFrameText);
        itemStickerText = findViewById(R.id.itemStickerText);
        saveButtonText = findViewById(R.id.saveButtonText);

        // widthPixels and heightPixels are kept for fitting cropped images in onActivityResult.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);
        dialogBoxLayout=findViewById(R.id.DialogBoxLayout);

        // scroll views
        bgScrollView = findViewById(R.id.bgScrollView);
        imagesScrollView = findViewById(R.id.scrollViewImages);
        // Both thumbnail strips start hidden, and the background and sticker toolbar buttons
        // toggle them.
        bgScrollView.setVisibility(View.INVISIBLE);
        imagesScrollView.setVisibility(View.INVISIBLE);



        // app name
        TextView appname=findViewById(R.id.appname);
        appname.setVisibility(View.INVISIBLE);
        Typeface type = Typeface.createFromAsset(this.getAssets(), "fonts/kitten.swash.ttf");
        appname.setTypeface(type);

        // The caller's index n picks drawable bg_n by name, e.g. 3 resolves to bg_3; with no extra
        // the default 0 gives bg_0.
        int x = getIntent().getIntExtra("imagePosition",0);
        int resID = getApplicationContext().getResources().getIdentifier("bg_" + x, "drawable", getApplicationContext().getPackageName());
        Drawable drawable = getResources().getDrawable(resID);
        backgroundBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), resID);

        // The starting background. Tapping a thumbnail later replaces only the image shown, not
        // backgroundBitmap.
        topImage.setImageBitmap(backgroundBitmap);

        rootLayout = findViewById(R.id.rootRelative);
        // Touches that reach rootLayout go to onTouch, which ends sticker editing.
        rootLayout.setOnTouchListener(this);

        // Toggles the sticker strip and always hides the background strip, so at most one strip
        // shows.
        itemStickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears every toolbar highlight first, so the branch below leaves at most one
                // tool highlighted.
                resetToolbarColors();
                bgScrollView.setVisibility(View.INVISIBLE);


                // hide if view is visible
                if (imagesScrollView.getVisibility() == View.VISIBLE) {
                    imagesScrollView.setVisibility(View.INVISIBLE);
                    // change the color of button and text color
                    itemStickerButton.setColorFilter(getResources().getColor(R.color.transparent_color));

                    itemStickerText.setTextColor(getResources().getColor(R.color.unselected));


                }
                else{
                    imagesScrollView.setVisibility(View.VISIBLE);
                    // change the color of button and text color
                    itemStickerButton.setColorFilter(getResources().getColor(R.color.selected));
                    itemStickerText.setTextColor(getResources().getColor(R.color.selected));
                }

            }
        });

        // The share button saves first; sharing only follows a successful save inside saveImage.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImage(view);
            }
        });


        // Hides both strips before handing off to the gallery picker.
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetToolbarColors();

                imagesScrollView.setVisibility(View.INVISIBLE);
                bgScrollView.setVisibility(View.INVISIBLE);
                BackgroundEditActivity.this.openGallery(view);

            }

        });

        // "No" only hides the confirm layout and stays on the screen.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBoxLayout.setVisibility(View.INVISIBLE);
            }
        });

        // Yes clears the static sticker count before finishing, locks portrait orientation and
        // closes the screen.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StickerCounter.count=0;
                dialogBoxLayout.setVisibility(View.INVISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                finish();
            }
        });

        // Mirror of the sticker toggle: it hides the sticker strip and toggles the background
        // strip with its highlight.
        bgFrameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetToolbarColors();

                imagesScrollView.setVisibility(View.INVISIBLE);

                // hide if view is visible
                if (bgScrollView.getVisibility() == View.VISIBLE) {
                    bgScrollView.setVisibility(View.INVISIBLE);
                    // change the color of button and text color
                    bgFrameButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                    bgFrameText.setTextColor(getResources().getColor(R.color.unselected));


                }
                else{
                    bgScrollView.setVisibility(View.VISIBLE);
                    // change the color of button and text color
                    bgFrameButton.setColorFilter(getResources().getColor(R.color.selected));
                    bgFrameText.setTextColor(getResources().getColor(R.color.selected));

                }

            }
        });

    }


    /**
     * Returns all three toolbar buttons and their labels to the unselected colours.
     */
    public void resetToolbarColors() {
        bgFrameButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        bgFrameText.setTextColor(getResources().getColor(R.color.unselected));
        itemStickerButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        itemStickerText.setTextColor(getResources().getColor(R.color.unselected));
        shareButton.setColorFilter(getResources().getColor(R.color.transparent_color));
        saveButtonText.setTextColor(getResources().getColor(R.color.unselected));

    }

    // receives the notification that ads are loaded
    public BroadcastReceiver adLoadedReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Reads the boolean "adLoaded" extra from the local "AdLoadedNotification" broadcast
            // registered in onCreate.
            boolean adLoaded = intent.getExtras().getBoolean("adLoaded");
            System.out.println("Ad loaded  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

            if (adLoaded) {
            }

        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adLoadedReceiver);
        StickerCounter.count=0;
        super.onDestroy();
    }

    /**
     * Back never leaves directly; it shows the confirm layout, and only its yes button calls
     * finish.
     */
    @Override
    public void onBackPressed() {

        dialogBoxLayout.setVisibility(View.VISIBLE);
    }

    static {
        // Runs once when the class is first initialised; if the library cannot be loaded,
        // loadLibrary throws UnsatisfiedLinkError.
        System.loadLibrary("NativeImageProcessor");
    }


    /**
     * The button's tag must be a numeric string, or parseInt throws NumberFormatException. The old
     * button loses its highlight, and tag "4" resolves to drawable sticker_4 before the sticker is
     * added.
     */
    public void setSticker(View v) {
        String  imgno=(String)v.getTag();
        int k= Integer.parseInt(imgno);

        if(selectedStickerButton!=null){
            selectedStickerButton.setBackgroundResource(0);

        }
        selectedStickerButton=(ImageButton) v;
        selectedStickerButton.setBackgroundResource(R.drawable.buttonshape2);

        int resID = getApplicationContext().getResources().getIdentifier("sticker_" + v.getTag(), "drawable", getApplicationContext().getPackageName());
        Drawable drawable = getResources().getDrawable(resID);
        selectedStickerResId= resID;
        addSticker(selectedStickerResId);


    }


    /**
     * Same flow as setSticker but with the "stick_" prefix, e.g. tag "4" gives stick_4. Both share
     * selectedStickerButton, so only one sticker button across both sets is highlighted.
     */
    public void itemsetSticker(View v2) {


        String  imgno=(String)v2.getTag();
        int k= Integer.parseInt(imgno);

        if(selectedStickerButton!=null){
            selectedStickerButton.setBackgroundResource(0);

        }
        selectedStickerButton=(ImageButton) v2;
        selectedStickerButton.setBackgroundResource(R.drawable.buttonshape2);

        int resID = getApplicationContext().getResources().getIdentifier("stick_" + v2.getTag(), "drawable", getApplicationContext().getPackageName());
        Drawable drawable = getResources().getDrawable(resID);
        selectedStickerResId= resID;
        addSticker(selectedStickerResId);

    }




    /**
     * Moves the highlight to the tapped thumbnail and shows bg_1 to bg_13 by view id. Any other id
     * still gets the highlight but leaves the background as it was.
     */
    public void onClick(View v) {

        if(selectedBgButton!=null){
            selectedBgButton.setBackgroundResource(0);

        }
        selectedBgButton=(ImageButton) v;

        selectedBgButton.setBackgroundResource(R.drawable.buttonshape);

        switch(v.getId()){
            case (R.id.imgButton1):
                topImage.setImageResource(R.drawable.bg_1);
                break;
            case (R.id.imgButton2):
                topImage.setImageResource(R.drawable.bg_2);
                break;
            case (R.id.imgButton3):
                topImage.setImageResource(R.drawable.bg_3);
                break;
            case (R.id.imgButton4):
                topImage.setImageResource(R.drawable.bg_4);
                break;
            case (R.id.imgButton5):
                topImage.setImageResource(R.drawable.bg_5);
                break;
            case (R.id.imgButton6):
                topImage.setImageResource(R.drawable.bg_6);
                break;
            case (R.id.imgButton7):
                topImage.setImageResource(R.drawable.bg_7);
                break;
            case (R.id.imgButton8):
                topImage.setImageResource(R.drawable.bg_8);
                break;
            case (R.id.imgButton9):
                topImage.setImageResource(R.drawable.bg_9);
                break;
            case (R.id.imgButton10):
                topImage.setImageResource(R.drawable.bg_10);
                break;
            case (R.id.imgButton11):
                topImage.setImageResource(R.drawable.bg_11);
                break;
            case (R.id.imgButton12):
                topImage.setImageResource(R.drawable.bg_12);
                break;
            case (R.id.imgButton13):
                topImage.setImageResource(R.drawable.bg_13);
                break;
        }
    }




    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the value written by onSaveInstanceState under the same "picUri" key.
        picUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("picUri", picUri);
    }


    /**
     * Returns true, so the event is consumed here after editing ends.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }

        return true;
    }



    /**
     * Ends sticker editing, hides both strips and marks the save button as active before
     * capturing. The capture then runs one second later while a progress dialog is shown.
     */
    public void saveImage(View view){

        resetToolbarColors();

        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }

        imagesScrollView.setVisibility(View.INVISIBLE);
        bgScrollView.setVisibility(View.INVISIBLE);

        shareButton.setColorFilter(getResources().getColor(R.color.selected));
        saveButtonText.setTextColor(getResources().getColor(R.color.selected));

        progressDialog = ProgressDialog.show(BackgroundEditActivity.this, "Please Wait", "Image is saving");

        // A Handler created here is tied to the main thread, so the delayed block runs on the UI
        // thread, where drawing the views and showing toasts are allowed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                //get screenshot
                screenshot = takeScreenshot();

                //store the image
                saveBitmap(screenshot);

                //sendShareIntent
                boolean isAppInBackground = !isAppInForeground(BackgroundEditActivity.this);

                // Shown on any failed save, whether or not the app is in the foreground.
                if (savedImageUri == null) {
                    Toast.makeText(BackgroundEditActivity.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
                }
                if(!isAppInBackground && savedImageUri != null) {
                    Intent intent = new Intent(BackgroundEditActivity.this, ShareImage.class);
                    // Only runs when the app is still on top and the picture was saved.
                    intent.putExtra("imageToShare-uri", savedImageUri.toString());
                    // Request code 2 has no branch in onActivityResult, so nothing is done with
                    // the share screen's result.
                    startActivityForResult(intent, 2);
                    progressDialog.dismiss();

                    shareButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                    saveButtonText.setTextColor(getResources().getColor(R.color.unselected));

                }
                else {

                    // Reached on a failed save or when another app is on top; it only resets the
                    // toolbar and closes the dialog.
                    shareButton.setColorFilter(getResources().getColor(R.color.transparent_color));
                    saveButtonText.setTextColor(getResources().getColor(R.color.unselected));
                    progressDialog.dismiss();

                }
            }
        }, 1000);

    }

    /**
     * Draws rootLayout, with its background set to white, into an ARGB_8888 bitmap of its measured
     * size. The white background stays set after the capture. Any exception, such as a zero
     * measured size making createBitmap throw, is logged and gives null.
     */
    private Bitmap takeScreenshot() {
        Bitmap bitmap = null;
        try {

            RelativeLayout root = findViewById(R.id.rootRelative);
            root.setBackgroundColor(Color.WHITE);
            bitmap = Bitmap.createBitmap(root.getMeasuredWidth(),
                    root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);

        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }


        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG and leaves its URI in savedImageUri. It resets savedImageUri to
     * null first, so a failure before the URI is assigned leaves it null. Every exception is
     * caught and swallowed.
     */
    private void saveBitmap(final Bitmap bitmap) {

        //Generate a file name
        int num = new Random().nextInt(1000);
        // nextInt(1000) gives 0 to 999, e.g. 42 gives "wildanimaleditor42.png" on this path and
        // "wildanimaleditor_42.png" on the file path.
        String filename = "wildanimaleditor" + num + ".png";
        savedImageUri = null;

        try {
            // On API 29 and up, the image is inserted as a MediaStore row under
            // Pictures/WildAnimalEditor and its bytes are written through the content resolver. A
            // null bitmap throws at compress and ends in the catch with the URI still null.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                //api 29
                ContentResolver resolver = getContentResolver();


                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "WildAnimalEditor");

                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);


                // requireNonNull turns a failed insert into an exception. The outer catch takes
                // it, leaving savedImageUri as null.
                FileOutputStream fos = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(imageUri));

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Objects.requireNonNull(fos);
                fos.close();
                // Assigned only after the stream closes, so the content URI is exposed only for a
                // fully written image.
                savedImageUri = imageUri;

            }

            else{

                //check if incoming bitmap is null or recycled
                if (bitmap == null || bitmap.isRecycled()) {
                    // Returns with savedImageUri still null, which saveImage reports as a failed
                    // save.
                    return;
                }

                // The folder sits at the root of external storage and is created on first use.
                File myDir = new File(Environment.getExternalStorageDirectory() + "/WildAnimalEditor");
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }

                //Create the file
                savedFile = new File(myDir, String.format("%s_%d.png", "wildanimaleditor", num));

                //if there's already a file, count up to a name no earlier picture holds
                for (int n = num + 1; savedFile.exists(); n++) {
                    // E.g. if wildanimaleditor_42.png and _43 exist, the loop settles on _44.
                    savedFile = new File(myDir, String.format("%s_%d.png", "wildanimaleditor", n));
                }
                final String filePath = savedFile.getPath();


                // A failed write goes to the outer catch, before the picture is registered.
                FileOutputStream fos = new FileOutputStream(savedFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();


                // Registers the file path with MediaStore so the gallery lists it.
                final ContentValues values = new ContentValues(3);
                // Three columns for the gallery row: title, MIME type and the absolute file path
                // in DATA.
                values.put(MediaStore.Images.ImageColumns.TITLE, "wildanimaleditor");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.ImageColumns.DATA, savedFile.getAbsolutePath());
                // The share screen gets this file URI, not the URI returned by the insert below.
                // It is set before the insert, so a failed insert still leaves it set.
                this.savedImageUri = Uri.fromFile(savedFile.getAbsoluteFile());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            }



        } catch (Exception e) {

        }

    }


    /**
     * Compares the package of the top task's top activity with this app's package, using a single
     * task. It answers true when the list is empty and when any exception is thrown.
     */
    private boolean isAppInForeground(Context context) {
        boolean isInForeground = true;

        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
            if (!runningTaskInfo.isEmpty()) {
                /*If the package name is same as your app package then the app is in foreground
                 *else your app is in background.*/
                final ComponentName topActivity = runningTaskInfo.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    isInForeground = false;
                }
            }

        } catch (Exception ex) {
            isInForeground = true;
        }
        return isInForeground;
    }


}
