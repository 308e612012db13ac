// Stand-in for Fragmentation's swipe-back (me.yokeyword.fragmentation, not served): drag from the edge to close a page.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int EDGE_ALL = EDGE_LEFT | EDGE_RIGHT;
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    private static final float CLOSE_THRESHOLD = 0.4f;

    private final List<OnSwipeListener> listeners = new ArrayList<>();
    private final int edgeSize;
    private int edgeOrientation = EDGE_LEFT;
    private boolean enable = true;
    /**
     * This value is stored but never used here, unlike Fragmentation, which shifts the page
     * beneath by this offset while dragging.
     */
    private float parallaxOffset;
    private SupportFragment fragment;
    private Activity activity;
    private View content;
    private boolean tracking;
    private float downX;
    private float percent;

    public interface OnSwipeListener {
        void onDragStateChange(int state);

        void onEdgeTouch(int oritentationEdgeFlag);

        void onDragScrolled(float scrollPercent);
    }

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    public void setEdgeOrientation(int orientation) {
        edgeOrientation = orientation;
    }

    public void addSwipeListener(OnSwipeListener listener) {
        listeners.add(listener);
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    public void setParallaxOffset(float offset) {
        parallaxOffset = offset;
    }

    public void attachToFragment(SupportFragment fragment, View view) {
        this.fragment = fragment;
        content = view;
        addView(view);
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    private boolean canSwipe() {
        if (!enable || content == null) {
            return false;
        }
        if (fragment != null) {
            return fragment.getFragmentManager() != null && fragment.getFragmentManager().getBackStackEntryCount() > 1;
        }
        return !(activity instanceof me.yokeyword.fragmentation_swipeback.SwipeBackActivity)
                || ((me.yokeyword.fragmentation_swipeback.SwipeBackActivity) activity).swipeBackPriority();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the left edge starts a drag here, so EDGE_RIGHT is stored but ignored, unlike
        // Fragmentation, which also lets a page be swiped from the right edge.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && (edgeOrientation & EDGE_LEFT) != 0
                && ev.getX() <= edgeSize && canSwipe()) {
            tracking = true;
            downX = ev.getX();
            for (OnSwipeListener l : new ArrayList<>(listeners)) {
                l.onEdgeTouch(EDGE_LEFT);
            }
            return true;
        }
        return tracking;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tracking) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = Math.max(0, ev.getX() - downX);
                percent = getWidth() == 0 ? 0 : dx / getWidth();
                content.setTranslationX(dx);
                for (OnSwipeListener l : new ArrayList<>(listeners)) {
                    l.onDragStateChange(STATE_DRAGGING);
                    l.onDragScrolled(percent);
                    if (getParent() == null) { // a listener closed the page
                        tracking = false;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                // Here the page snaps back before it closes, unlike Fragmentation, which first
                // slides it off the screen.
                content.setTranslationX(0);
                for (OnSwipeListener l : new ArrayList<>(listeners)) {
                    l.onDragStateChange(STATE_IDLE);
                }
                if (percent >= CLOSE_THRESHOLD) {
                    if (fragment != null) {
                        fragment.pop();
                    } else if (activity != null) {
                        activity.finish();
                    }
                }
                percent = 0;
                break;
            default:
                break;
        }
        return true;
    }
}
