/*
 * Runnable that replays one synthetic touch event into the main activity's views: the slide panel,
 * the first page of the view pager, or both, as chosen by actionType. Each delivery builds its own
 * MotionEvent from the stored times, action, coordinates and meta state. A missing activity, view
 * or page silently skips that target.
 */
package app.player;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.at.BaseApplication;
import com.at.MainActivity;

public final class TouchEventDispatcher implements Runnable {
    public final int actionType;
    public final long downTime;
    public final long eventTime;
    public final int action;
    public final float pointerX;
    public final float pointerY;
    public final int metaState;

    /**
     * The argument order differs from the field order: coordinates come first, then actionType,
     * action and metaState, and the two times last. Swapping same-typed arguments still compiles
     * but routes the wrong values.
     */
    public TouchEventDispatcher(float pointerX, float pointerY, int actionType, int action, int metaState, long downTime, long eventTime) {
        this.actionType = actionType;
        this.downTime = downTime;
        this.eventTime = eventTime;
        this.action = action;
        this.pointerX = pointerX;
        this.pointerY = pointerY;
        this.metaState = metaState;
    }

    // actionType 0 sends the event to the slide panel and the pager, 1 to the panel only, anything else to the pager only
    @Override
    public void run() {
        long downTime = this.downTime;
        long eventTime = this.eventTime;
        int action = this.action;
        float pointerX = this.pointerX;
        float pointerY = this.pointerY;
        int metaState = this.metaState;
        int actionType = this.actionType;
        if (actionType != 0) {
            if (actionType == 1) {
                MainActivity mainActivity2 = BaseApplication.mainActivity;
                if (mainActivity2 != null) {
                    View view2 = mainActivity2.slidePanel;
                    if (view2 != null) {
                        // MotionEvent.obtain takes down time, event time, action, x, y and meta
                        // state, in that order.
                        view2.onTouchEvent(MotionEvent.obtain(downTime, eventTime, action, pointerX, pointerY, metaState));
                    }
                }
            } else {
                MainActivity mainActivity3 = BaseApplication.mainActivity;
                if (mainActivity3 != null) {
                    ViewGroup viewPager2 = mainActivity3.viewPager;
                    if (viewPager2 != null) {
                        // Only the pager's child at index 0 receives the event; its other children
                        // get nothing.
                        View view3 = viewPager2.getChildAt(0);
                        if (view3 != null) {
                            view3.onTouchEvent(MotionEvent.obtain(downTime, eventTime, action, pointerX, pointerY, metaState));
                        }
                    }
                }
            }
        } else {
            MainActivity mainActivity4 = BaseApplication.mainActivity;
            if (mainActivity4 != null) {
                View view4 = mainActivity4.slidePanel;
                if (view4 != null) {
                    // The panel is fed first and the pager second, each with a separate
                    // MotionEvent instance, so one view cannot change the event the other
                    // receives.
                    view4.onTouchEvent(MotionEvent.obtain(downTime, eventTime, action, pointerX, pointerY, metaState));
                }
            }
            // The pager step runs whatever happened in the panel step; a null panel skips only the
            // panel.
            MainActivity mainActivity5 = BaseApplication.mainActivity;
            if (mainActivity5 != null) {
                ViewGroup viewPager3 = mainActivity5.viewPager;
                if (viewPager3 != null) {
                    View child2 = viewPager3.getChildAt(0);
                    if (child2 != null) {
                        child2.onTouchEvent(MotionEvent.obtain(downTime, eventTime, action, pointerX, pointerY, metaState));
                    }
                }
            }
        }
    }
}
