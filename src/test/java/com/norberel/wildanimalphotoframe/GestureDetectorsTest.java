/*
 * Sends hand-built MotionEvents through the move, rotate and shove detectors and collects each
 * listener's reports in `reported`. Each test checks one rule against exact numbers.
 */
package com.norberel.wildanimalphotoframe;

import static com.norberel.wildanimalphotoframe.TestSupport.touch;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import editor.sticker.widget.MoveDetector;
import editor.sticker.widget.RotateDetector;
import editor.sticker.widget.ShoveDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules by which the photo editor's move, rotate and shove detectors read the fingers. */
@RunWith(RobolectricTestRunner.class)
public class GestureDetectorsTest {
    /**
     * ACTION_POINTER_DOWN with pointer index 1 placed in the action's index bits, that is, the
     * second finger going down.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    /**
     * JUnit builds a new test object for each test method, so each test starts with an empty list.
     */
    private final List<Float> reported = new ArrayList<>();

    @Test
    public void moveFollowsTheFocusPointButNotAFingerGoingDown() {
        MoveDetector detector = new MoveDetector(RuntimeEnvironment.getApplication(), new MoveDetector.Listener() {
            @Override
            public boolean onMove(MoveDetector d, float dx, float dy) {
                reported.add(dx);
                reported.add(dy);
                return true;
            }
        });
        // The focus point goes (0, 0), then (50, 0) when the second finger lands, with nothing
        // reported, then (60, 20) on the move. Only the move reports, with (10, 20); without the
        // reset on pointer down it would report (60, 20).
        detector.handleTouch(touch(MotionEvent.ACTION_DOWN, 0, 0));
        detector.handleTouch(touch(SECOND_DOWN, 0, 0, 100, 0));
        detector.handleTouch(touch(MotionEvent.ACTION_MOVE, 10, 20, 110, 20));
        assertEquals(List.of(10f, 20f), reported);
    }

    @Test
    public void rotateTakesTheShortWayRound() {
        RotateDetector detector = new RotateDetector(RuntimeEnvironment.getApplication(), new RotateDetector.Listener() {
            @Override
            public boolean onRotate(RotateDetector d, float degrees) {
                reported.add(degrees);
                return true;
            }
        });
        // The second finger goes from just above the left-pointing line to just below it.
        detector.handleTouch(touch(SECOND_DOWN, 0, 0, -100, 17.6327f));
        // atan2 gives about +170° for the first line and −170° for the second. The raw change of
        // −340° is wrapped by adding 360, which gives 20°. The first event only starts tracking,
        // so there is exactly one report.
        detector.handleTouch(touch(MotionEvent.ACTION_MOVE, 0, 0, -100, -17.6327f));
        assertEquals(1, reported.size());
        assertEquals(20f, reported.get(0), 0.01f);
    }

    @Test
    public void shoveIsTwoFingersMovingTheSameWay() {
        ShoveDetector detector = new ShoveDetector(RuntimeEnvironment.getApplication(), new ShoveDetector.Listener() {
            @Override
            public boolean onShove(ShoveDetector d, float dy) {
                reported.add(dy);
                return true;
            }
        });
        // Tracking starts with both fingers at y 100. The first move (−20 and +20) has a negative
        // product and is ignored. The second move (−20 and −20) reports their mean, −20.
        detector.handleTouch(touch(SECOND_DOWN, 0, 100, 100, 100));
        detector.handleTouch(touch(MotionEvent.ACTION_MOVE, 0, 80, 100, 120));
        detector.handleTouch(touch(MotionEvent.ACTION_MOVE, 0, 60, 100, 100));
        assertEquals(List.of(-20f), reported);
    }
}
