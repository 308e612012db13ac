// Stand-in for Fragmentation (me.yokeyword.fragmentation, not served): a fragment in a stack, with visibility callbacks.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class SupportFragment extends Fragment implements ISupportFragment {

    protected SupportActivity _mActivity;
    private boolean supportVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (SupportActivity) getActivity();
    }

    /** Adds {@code to} over this fragment in the same container and back stack. */
    public void start(ISupportFragment toFragment) {
        Fragment to = (Fragment) toFragment;
        getFragmentManager().beginTransaction()
                .add(getId(), to, to.getClass().getName())
                .hide(this)
                .addToBackStack(to.getClass().getName())
                .commitAllowingStateLoss();
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        Fragment existing = getFragmentManager().findFragmentByTag(toFragment.getClass().getName());
        // SINGLETOP and SINGLETASK only keep or pop back to the existing page; Fragmentation also
        // hands that page the new arguments through onNewBundle, which this class does not have.
        if (launchMode == SINGLETOP && existing != null && existing == topOf(getFragmentManager())) {
            return;
        }
        if (launchMode == SINGLETASK && existing != null) {
            getFragmentManager().popBackStack(existing.getClass().getName(), 0);
            return;
        }
        start(toFragment);
    }

    private static Fragment topOf(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    public void pop() {
        getFragmentManager().popBackStack();
    }

    /** Child pages that sit side by side (tabs): all added, only {@code showPosition} shown, no back stack. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment to = (Fragment) toFragments[i];
            ft.add(containerId, to, to.getClass().getName());
            if (i != showPosition) {
                ft.hide(to);
            }
        }
        ft.commitAllowingStateLoss();
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        if (showFragment == hideFragment) {
            return;
        }
        getChildFragmentManager().beginTransaction()
                .show((Fragment) showFragment)
                .hide((Fragment) hideFragment)
                .commitAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return (T) getChildFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    /**
     * Visibility here follows only resume, hidden state and the parent; setUserVisibleHint, which
     * Fragmentation also honours for ViewPager pages, is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && parentVisible()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed() && parentVisible()) {
            dispatchSupportVisible(!hidden);
        }
    }

    private boolean parentVisible() {
        Fragment parent = getParentFragment();
        return !(parent instanceof ISupportFragment) || ((ISupportFragment) parent).isSupportVisible();
    }

    private void dispatchSupportVisible(boolean visible) {
        if (visible == supportVisible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment && child.isResumed() && !child.isHidden()) {
                    ((SupportFragment) child).dispatchSupportVisible(visible);
                }
            }
        }
    }

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }

    @Override
    public boolean isSupportVisible() {
        return supportVisible;
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }
}
