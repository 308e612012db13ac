// Stand-in for Fragmentation's swipe-back (me.yokeyword.fragmentation_swipeback, not served).
package me.yokeyword.fragmentation_swipeback;

import android.view.View;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.SwipeBackLayout;

public class SwipeBackFragment extends SupportFragment {
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) {
            swipeBackLayout = new SwipeBackLayout(getActivity());
        }
        return swipeBackLayout;
    }

    public View attachToSwipeBack(View view) {
        SwipeBackLayout layout = getSwipeBackLayout();
        if (layout.getParent() != null) { // view created again: a fresh layout
            swipeBackLayout = null;
            layout = getSwipeBackLayout();
        }
        layout.attachToFragment(this, view);
        return layout;
    }

    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    public void setParallaxOffset(float offset) {
        getSwipeBackLayout().setParallaxOffset(offset);
    }
}
