/*
 * Hosts the bottom tab bar and the home, treatment, health and personal web tabs, and switches
 * between them. onCreateView reads the channel from preferences, builds or recovers the tab
 * fragments into the fragments list, then adds matching tabs to the bar and listens for
 * selections. The channel decides three things: for yantai, taizhou and deyang the treatment tab
 * and its fragment are both left out; for yantai the home page has no navigation bar; and for
 * channels in ChannelConfig.SIGN_CHANNELS the third tab is titled 体征 and loads the measurement
 * page. The list order must match the tab order, because tab positions index the list directly.
 */
package com.belvalin.android.healthcity_wonders.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.WebUrls;
import com.belvalin.android.healthcity_wonders.ui.view.BottomBar;
import com.belvalin.android.healthcity_wonders.ui.view.BottomTab;
import com.belvalin.android.module.constant.ChannelConfig;
import com.belvalin.android.module.entity.eventbus.TabSelectedEvent;
import com.belvalin.android.module.utils.LogUtil;
import com.belvalin.android.module.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.Subscribe;

/**
 * Description:  主页面
 * 底部导航栏和根Fragment的Container
 */
public class MainFragment extends SupportFragment {
    private static final String TAG = "MainFragment";
    public static final int FIRST_TAB = 0;
    @BindView(R.id.bottomBar)
    public BottomBar mBottomBar;
    private ScrollWebFragment homeFragment;
    private TreatmentFragment treatmentFragment;
    private HealthFragment healthFragment;
    private PersonFragment personFragment;

    private String channel;

    /**
     * Tab fragments in bottom-bar order, with 4 entries normally and 3 when treatment is left out.
     */
    public List<SupportFragment> fragments = new ArrayList<>();

    public static MainFragment newInstance() {
        return new MainFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, view);

        // This must run before initFragments and setupBottomBar, which both branch on channel; a
        // null or empty value counts as no channel.
        channel = PreferenceUtils.getString(_mActivity, "SD");
        LogUtil.info(TAG, "channel===" + channel);

        initFragments(savedInstanceState);
        setupBottomBar();
        return view;
    }

    private void setupBottomBar() {
        // Registered once per view here and unregistered in onDestroyView, so the two calls stay
        // balanced.
        EventBusActivityScope.getDefault(_mActivity).register(this);
        initTabs();
        mBottomBar.setOnTabSelectedListener(new BottomBar.TabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                LogUtil.info("bottomPosition", position + "");
                // Positions come from the bar, so they match the list only while both skip the
                // same slot; for taizhou, for example, position 1 is the health fragment.
                showHideFragment(fragments.get(position), fragments.get(prePosition));
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {
                // Tapping the tab that is already selected posts its position on the
                // activity-scoped bus instead of switching.
                EventBusActivityScope.getDefault(_mActivity).post(new TabSelectedEvent(position));
            }
        });
    }

    private void initTabs() {
        int[] itemIcons = {R.drawable.bottom_home_blue, R.drawable.bottom_treatment_gray, R.drawable.bottom_health_gray, R.drawable.bottom_person_gray};
        String[] titles = {"首页", "就诊", "健康", "个人"};

        if(!TextUtils.isEmpty(channel)){

            if(Arrays.asList(ChannelConfig.SIGN_CHANNELS).contains(channel)){
                titles[2] = "体征";
            }
        }

        // Icons and titles are indexed by the original slot. For a channel that skips slot 1, the
        // bar gets slots 0, 2 and 3 at positions 0, 1 and 2.
        for (int i = 0; i < 4; i++) {
            BottomTab bottomTab = new BottomTab(_mActivity, itemIcons[i], titles[i]);
            /**烟台 泰州 德阳没有就诊页面**/
            if(("yantai".equals(channel)||"taizhou".equals(channel)||"deyang".equals(channel)) && i==1){

            }else{
                mBottomBar.addTab(bottomTab);
            }

        }


    }

    private void initFragments(Bundle savedInstanceState) {
        boolean hasNavigation;

        /**烟台主页不显示导航栏**/
       if(!TextUtils.isEmpty(channel) && "yantai".equals(channel)){

            // Only the home page takes this flag; the other tabs pass fixed values.
            hasNavigation = false;
        }else {
            hasNavigation = true;
        }


        // A fresh start creates the fragments. After a restore the library has already brought
        // them back, so they are only looked up by class.
        if (savedInstanceState == null) {

            fragments.clear();

                homeFragment = ScrollWebFragment.newInstance(WebUrls.INDEX_URL,hasNavigation);
                fragments.add(homeFragment);


            /**烟台 泰州 德阳没有就诊页面**/
                if("yantai".equals(channel)||"taizhou".equals(channel)||"deyang".equals(channel)){

                }else{
                    treatmentFragment = TreatmentFragment.newInstance(WebUrls.TREATMENT_URL, true);
                    fragments.add(treatmentFragment);
                }

                // This is built first with the self-test URL and replaced for sign channels, so
                // only one of the two is added.
                healthFragment = HealthFragment.newInstance(WebUrls.SELF_TEST_URL, true);
               LogUtil.info("channel", channel + "");
                if(!TextUtils.isEmpty(channel)){

                    if(Arrays.asList(ChannelConfig.SIGN_CHANNELS).contains(channel)){

                        healthFragment = HealthFragment.newInstance(WebUrls.MEASUREMENT_URL, true);
                    }
                }

                fragments.add(healthFragment);


            personFragment = PersonFragment.newInstance(WebUrls.PERSONAL_URL, false);
            fragments.add(personFragment);


            SupportFragment[] bottomFragmentArr = new SupportFragment[fragments.size()];
            fragments.toArray(bottomFragmentArr);

            // Adds every tab fragment to the container at once and shows only the one at
            // FIRST_TAB.
            loadMultipleRootFragment(R.id.fl_tab_container, FIRST_TAB, bottomFragmentArr);
        } else {
            // 这里库已经做了Fragment恢复,所有不需要额外的处理了, 不会出现重叠问题

            fragments.clear();

            // The lookups follow the same order and channel rule as the fresh-start path, which
            // keeps list positions equal to tab positions.
            fragments.add(findChildFragment(ScrollWebFragment.class));

            if("yantai".equals(channel)||"taizhou".equals(channel)||"deyang".equals(channel)){

            }else{
                fragments.add(findChildFragment(TreatmentFragment.class));
            }

            fragments.add(findChildFragment(HealthFragment.class));
            fragments.add(findChildFragment(PersonFragment.class));
        }
    }


    @Override
    public void onDestroyView() {
        EventBusActivityScope.getDefault(_mActivity).unregister(this);
        super.onDestroyView();
    }


    /**
     * 开启兄弟fragment
     */
    @Subscribe
    public void startBrotherFragment(SupportFragment fragment) {
        // Starts the fragment in this fragment's own stack, above the whole tab screen rather than
        // inside one tab.
        start(fragment);
    }

    /**
     * 开启兄弟fragment
     */

    @Subscribe
    public void startBrotherFragment(SupportFragment fragment, int launchMode) {
        start(fragment, launchMode);
    }

    /**
     * 返回时关闭所在Activity
     */
    @Override
    public boolean onBackPressedSupport() {
        // Back never pops a tab here: finishing the activity and returning true closes the whole
        // screen.
        _mActivity.finish();
        return true;
    }


}
