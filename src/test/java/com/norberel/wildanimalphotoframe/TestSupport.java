package com.norberel.wildanimalphotoframe;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import editor.sticker.widget.StickerCounter;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;

/** Photos handed in through MediaStore, touch events, and what the screens show. */
final class TestSupport {
    /**
     * The two halves differ by far more than near's tolerance of 3 per channel, so they can always
     * be told apart.
     */
    static final int LEFT = Color.rgb(100, 150, 50);
    static final int RIGHT = Color.rgb(50, 60, 200);
    /**
     * The time rises 20 ms with every event across all tests, so each event comes after the one
     * before it.
     */
    private static long eventTime;

    /** A PNG photo, left half LEFT and right half RIGHT, as a MediaStore row with its orientation. */
    static Uri insertPhoto(int width, int height, int orientation) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The orientation goes into the row so code that reads it sees the value given here.
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The PNG bytes are written into the row's own stream. PNG is lossless, so quality 100 has
        // no effect.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            photo(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    static Bitmap photo(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(RIGHT);
        Paint paint = new Paint();
        paint.setColor(LEFT);
        // The split is at width / 2. For 200 px, x 0 to 99 is LEFT and x 100 to 199 is RIGHT.
        canvas.drawRect(0, 0, width / 2f, height, paint);
        return photo;
    }

    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static Bitmap resource(int id) {
        Context context = RuntimeEnvironment.getApplication();
        return android.graphics.BitmapFactory.decodeResource(context.getResources(), id);
    }

    /** What a view draws, at its own size. */
    static Bitmap drawn(View view) {
        // The layout pass runs first, so the view has its size. createBitmap throws on a zero
        // width or height.
        laidOut();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Each Robolectric test gets a data folder of its own, while FileProvider keeps the folders
     * of the first test that used it in a static cache: forget them before a crop.
     */
    static void forgetFileProviderRoots() throws Exception {
        // "sCache" is read by name, so a FileProvider without that field makes this throw
        // NoSuchFieldException.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Lets the layout pass run, as it does before a user sees and touches a new view. */
    static void laidOut() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * After the save's 1 s delay: the share screen is started with a PNG row under
     * Pictures/WildAnimalEditor, whose picture is returned.
     */
    static Bitmap savedPicture(android.app.Activity editor) throws Exception {
        // Moving the main looper's clock on 1 s runs the delayed save.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The editor starts the share screen for a result. If none was started this is null and
        // the test fails here.
        android.content.Intent share = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        Uri saved = Uri.parse(share.getStringExtra("imageToShare-uri"));
        try (android.database.Cursor row = editor.getContentResolver().query(saved, new String[]{
                MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            row.moveToFirst();
            // The trailing slash is dropped, since the stored relative path may end with one.
            assertEquals("Pictures/WildAnimalEditor", row.getString(0).replaceAll("/$", ""));
            assertEquals("image/png", row.getString(1));
        }
        try (java.io.InputStream in = editor.getContentResolver().openInputStream(saved)) {
            return android.graphics.BitmapFactory.decodeStream(in);
        }
    }

    /**
     * On an older Android, with a thousand earlier pictures taking every number, a save keeps them
     * all and writes a new one. Then a save that the media store refuses, as when storage is full,
     * starts no share screen, says so and closes the dialog.
     */
    static void saveKeepsEarlierPicturesAndSaysWhenRefused(android.app.Activity editor, View save) throws Exception {
        java.io.File folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "WildAnimalEditor");
        folder.mkdirs();
        // Files 0 to 999, each one byte long, so an overwrite would show as a changed length.
        for (int i = 0; i < 1000; i++) {
            java.nio.file.Files.write(new java.io.File(folder, "wildanimaleditor_" + i + ".png").toPath(), new byte[] {1});
        }
        int sdk = android.os.Build.VERSION.SDK_INT;
        // The click happens at the real SDK level, but the delayed save runs while SDK_INT reads
        // 28. It is put back in finally so later code is not left on the older path.
        save.performClick();
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 28);
        try {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", sdk);
        }
        android.content.Intent share = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
        // On this path the URI holds a plain file path, which decodeFile reads.
        String saved = Uri.parse(share.getStringExtra("imageToShare-uri")).getPath();
        org.junit.Assert.assertNotNull(android.graphics.BitmapFactory.decodeFile(saved));
        // 1001 is the thousand earlier pictures plus the new one.
        assertEquals(1001, folder.list().length);
        for (int i = 0; i < 1000; i++) {
            assertEquals(1, new java.io.File(folder, "wildanimaleditor_" + i + ".png").length());
        }

        // Registered under the "media" authority, this replaces the media store for the rest of
        // the test, and every insert gets null.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new RefusingMediaStore());
        save.performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Null means no share screen was started.
        org.junit.Assert.assertNull(org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult());
        assertEquals("Image could not be saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** A media store that takes no new rows. */
    static final class RefusingMediaStore extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Back shows the confirm box, "no" hides it, "yes" clears the sticker count and leaves. */
    static void backAsksFirst(android.app.Activity editor, View box, View yes, View no) {
        // The first back only shows the box, and "no" must leave the editor open.
        editor.onBackPressed();
        assertEquals(View.VISIBLE, box.getVisibility());
        no.performClick();
        assertEquals(View.INVISIBLE, box.getVisibility());
        assertFalse(editor.isFinishing());
        // The second back shows the box again so "yes" can be pressed.
        editor.onBackPressed();
        yes.performClick();
        assertEquals(0, StickerCounter.count);
        assertTrue(editor.isFinishing());
    }

    /** An "AdLoadedNotification" with "adLoaded" true reaches the editor's receiver, which logs it. */
    static void receivesAdLoaded(android.app.Activity editor) {
        // The receiver logs with System.out, which is captured here and restored in finally even
        // if sending throws.
        java.io.PrintStream console = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(printed));
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(editor).sendBroadcast(
                    new android.content.Intent("AdLoadedNotification").putExtra("adLoaded", true));
            // LocalBroadcastManager delivers through the main looper, so the looper is run before
            // the output is checked.
            laidOut();
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString().contains("Ad loaded"));
        assertFalse(editor.isFinishing());
    }

    /** Every image and image button of the screen has something to draw. */
    static void everyImageShows(View view) {
        if (view instanceof ImageView) {
            org.junit.Assert.assertNotNull(view.toString(), ((ImageView) view).getDrawable());
        }
        // Only view groups have children, so the walk stops at leaf views.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            everyImageShows(((android.view.ViewGroup) view).getChildAt(i));
        }
    }

    /** A touch event with one finger per x,y pair; the pointer index goes in the action. */
    static MotionEvent touch(int action, float... xy) {
        // An odd last value has no partner and is ignored.
        int fingers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        eventTime += 20;
        // The arguments are downTime 0, no meta or button state, precision 1 on both axes, device
        // 0, no edge flags, a touchscreen source and flags 0.
        return MotionEvent.obtain(0, eventTime, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** One finger down at (x, y), moved through the following pairs, and lifted. */
    static void drag(View target, float... path) {
        laidOut();
        // The path needs at least one x, y pair. A single pair is a tap: down and up at the same
        // point.
        target.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, path[0], path[1]));
        for (int i = 2; i < path.length; i += 2) {
            target.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, path[i], path[i + 1]));
        }
        // The finger lifts at the last point of the path.
        target.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, path[path.length - 2], path[path.length - 1]));
    }

    /** The same colour, give or take a little for filtering and rounding. */
    static boolean near(int expected, int actual) {
        // Alpha is not compared. Each colour channel may differ by up to 3.
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 3
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 3
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3;
    }
}
