// Stand-in for Fragmentation (me.yokeyword.fragmentation, not served): pages slide in from the right.
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        // All four transitions use platform slide animations here, not Fragmentation's own.
        super(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
