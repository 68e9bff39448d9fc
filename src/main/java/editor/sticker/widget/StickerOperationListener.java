package editor.sticker.widget;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.norberel.wildanimalphotoframe.BackgroundEditActivity;
import com.norberel.wildanimalphotoframe.ImageEditorActivity;

import java.util.ArrayList;

/**
 * Keeps the editor that built it in step with one sticker, as BackgroundEditActivity.addSticker's
 * own listener does: selection moves edit mode to the touched sticker, removal takes the sticker
 * off the layout, the list and the counter, and bring-to-front moves it to the end of the list.
 */
public class StickerOperationListener implements StickerView.OperationListener {
    /**
     * Must be a BackgroundEditActivity or an ImageEditorActivity; any other type fails the casts
     * below.
     */
    private final Activity activity;
    private final StickerView sticker;

    public StickerOperationListener(Activity activity, StickerView sticker) {
        this.activity = activity;
        this.sticker = sticker;
    }

    @Override
    public void onStickerSelected(StickerView stickerView) {
        // The old sticker leaves edit mode first, so only one sticker shows handles.
        if (activity instanceof BackgroundEditActivity) {
            BackgroundEditActivity editor = (BackgroundEditActivity) activity;
            editor.currentSticker.setInEdit(false);
            editor.currentSticker = stickerView;
        } else {
            ImageEditorActivity editor = (ImageEditorActivity) activity;
            editor.currentView.setInEdit(false);
            editor.currentView = stickerView;
        }
        stickerView.setInEdit(true);
    }

    @Override
    public void onStickerRemoved() {
        // Removes the sticker this listener was built for, not any other.
        rootLayout().removeView(sticker);
        stickerViews().remove(sticker);
        StickerCounter.count -= 1;
    }

    @Override
    public void onStickerBroughtToFront(StickerView stickerView) {
        ArrayList<View> stickerViews = stickerViews();
        int stickerPos = stickerViews.indexOf(stickerView);
        // Already last: nothing to move. Otherwise [a, b, c] with a brought forward becomes [b, c,
        // a], matching the draw order bringToFront gave the layout.
        if (stickerPos == stickerViews.size() - 1) {
            return;
        }
        stickerViews.add(stickerViews.remove(stickerPos));
    }

    private RelativeLayout rootLayout() {
        return activity instanceof BackgroundEditActivity
                ? ((BackgroundEditActivity) activity).rootLayout
                : ((ImageEditorActivity) activity).rootLayout;
    }

    private ArrayList<View> stickerViews() {
        return activity instanceof BackgroundEditActivity
                ? ((BackgroundEditActivity) activity).stickerViews
                : ((ImageEditorActivity) activity).stickerViews;
    }
}
