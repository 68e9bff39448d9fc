/*
 * Draws one bitmap through a single Matrix that holds its position, scale and turn, and builds its
 * border, handles and hit tests from the same matrix. On ACTION_DOWN the sticker picks a gesture
 * by testing, in order, the three handles (only in edit mode) and then the bitmap itself.
 * ACTION_MOVE then changes the matrix, and ACTION_UP or ACTION_CANCEL ends the gesture.
 * initWithBitmap must run before drawing or touch does anything. setOperationListener must run
 * before any touch that selects the sticker or hits the delete or front handle, because those
 * paths call the listener without a null check.
 */
package editor.sticker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker: a bitmap that can be dragged, scaled and turned over the layout that it fills.
 * In edit mode it shows a border and three handles: delete (top left, red), bring to front
 * (top right, blue) and scale/turn about its centre (bottom right, green). A touch that misses
 * the sticker and its handles is not taken, so the views under it still get it.
 */
public class StickerView extends View {

    /** What the sticker tells its editor. */
    public interface OperationListener {
        void onStickerSelected(StickerView stickerView);

        void onStickerRemoved();

        void onStickerBroughtToFront(StickerView stickerView);
    }

    /**
     * NONE means this view holds no gesture. DRAG moves the sticker; TURN scales and turns it
     * about its centre.
     */
    private static final int NONE = 0, DRAG = 1, TURN = 2;

    private Bitmap bitmap;
    /**
     * Maps bitmap pixels to view coordinates.
     */
    private final Matrix matrix = new Matrix();
    private boolean inEdit;
    private OperationListener operationListener;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 16 dp in pixels: at density 2 it is 32 px, handles can be hit up to 48 px from a corner, and
     * the border is about 5.3 px wide.
     */
    private final float handleRadius;
    private int mode = NONE;
    /**
     * Previous touch point; each move is measured from it.
     */
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        handleRadius = 16 * context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(handleRadius / 6);
        borderPaint.setColor(Color.WHITE);
    }

    /** Shows the bitmap in the middle of the parent, scaled down to fit inside it when larger. */
    public void initWithBitmap(Bitmap bitmap, int parentWidth, int parentHeight) {
        this.bitmap = bitmap;
        // The cap of 1 means small bitmaps keep their size and only large ones shrink. An 800×400
        // bitmap in a 400×800 parent gets min(1, 0.5, 2) = 0.5, so it is drawn 400×200 and moved
        // down by (800 − 200) / 2 = 300.
        float scale = Math.min(1f, Math.min((float) parentWidth / bitmap.getWidth(),
                (float) parentHeight / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((parentWidth - bitmap.getWidth() * scale) / 2f,
                (parentHeight - bitmap.getHeight() * scale) / 2f);
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /** The bitmap's corners on screen: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        // onHandle and onDraw use corner indexes 0, 1 and 2 of this order for delete, front and
        // turn.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private boolean onHandle(float[] corners, int corner, float x, float y) {
        // The hit area is 1.5 times the radius of the drawn circle, so near misses still hit the
        // handle.
        return Math.hypot(x - corners[corner * 2], y - corners[corner * 2 + 1]) <= handleRadius * 1.5f;
    }

    /**
     * The touch is mapped back into bitmap pixels, so a turned sticker is hit by its own shape
     * rather than by its bounding box.
     */
    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            // (i + 1) % 4 joins the last corner back to the first, closing the border.
            for (int i = 0; i < 4; i++) {
                int next = (i + 1) % 4;
                canvas.drawLine(c[i * 2], c[i * 2 + 1], c[next * 2], c[next * 2 + 1], borderPaint);
            }
            // Only the first three corners get a handle; the bottom-left corner has none.
            int[] handleColors = {Color.RED, Color.BLUE, Color.GREEN};
            for (int i = 0; i < 3; i++) {
                handlePaint.setColor(handleColors[i]);
                canvas.drawCircle(c[i * 2], c[i * 2 + 1], handleRadius, handlePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            // When handle circles overlap on a small sticker, the earlier check wins: delete
            // before front before turn.
            case MotionEvent.ACTION_DOWN:
                float[] corners = corners();
                if (inEdit && onHandle(corners, 0, x, y)) {
                    // Returns without setting a mode, because the listener takes this view off its
                    // layout.
                    operationListener.onStickerRemoved();
                    return true;
                }
                if (inEdit && onHandle(corners, 1, x, y)) {
                    // View.bringToFront reorders the view inside its parent, and the listener
                    // reorders the editor's own list to match.
                    bringToFront();
                    operationListener.onStickerBroughtToFront(this);
                    return true;
                }
                if (inEdit && onHandle(corners, 2, x, y)) {
                    mode = TURN;
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                    // Touching a sticker that is not in edit mode selects it and starts dragging
                    // it in the same gesture.
                    if (!inEdit) {
                        operationListener.onStickerSelected(this);
                    }
                } else {
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == TURN) {
                    // The centre is mapped again on each move because earlier moves changed the
                    // matrix.
                    float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(center);
                    // The change in distance from the centre gives the scale, and the change in
                    // angle gives the turn: going from 100 px to 120 px away scales by 1.2. Both
                    // use the centre as pivot, so the centre stays in place.
                    float scale = (float) (Math.hypot(x - center[0], y - center[1])
                            / Math.hypot(lastX - center[0], lastY - center[1]));
                    float angle = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0])
                            - Math.atan2(lastY - center[1], lastX - center[0]));
                    matrix.postScale(scale, scale, center[0], center[1]);
                    matrix.postRotate(angle, center[0], center[1]);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return mode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The view reports the end of a gesture as handled only if it owned that gesture.
                boolean wasTouched = mode != NONE;
                mode = NONE;
                return wasTouched;
        }
        // Other actions, such as a second finger going down, count as handled only while a gesture
        // is held.
        return mode != NONE;
    }
}
