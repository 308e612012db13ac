/*
 * Shows the about-city screen. onCreateView inflates the layout, binds the views and sets up a
 * coloured title bar whose left arrow pops this fragment. It returns the view wrapped by
 * attachToSwipeBack. Bindings are made in onCreateView and released in onDestroyView, so the view
 * fields are usable only between those two calls.
 */
package com.belvalin.android.healthcity_wonders.ui.about;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseFragment;
import com.belvalin.android.healthcity_wonders.utils.DisplayUtils;

public class AboutCityFragment extends BaseFragment {


    /**
     * Holds the binding made in onCreateView; onDestroyView unbinds it, after which every bound
     * view field is null.
     */
    Unbinder unbinder;

    @BindView(R.id.iv_qr_code)
    ImageView ivQrCode;


    @BindView(R.id.img_left)
    ImageView imgLeft;
    @BindView(R.id.txt_left)
    TextView txtLeft;
    @BindView(R.id.img_right)
    ImageView imgRight;
    @BindView(R.id.txt_right)
    TextView txtRight;
    @BindView(R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.img_default)
    ImageView imgDefault;
    @BindView(R.id.txt_hint)
    TextView txtHint;
    @BindView(R.id.ll_default)
    LinearLayout llDefault;
    @BindView(R.id.rl_et)
    RelativeLayout rlEt;
    @BindView(R.id.ll_title)
    RelativeLayout llTitle;


    public AboutCityFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_city, container, false);
        // Must run before initTitleBar, which dereferences the bound title views.
        unbinder = ButterKnife.bind(this, rootView);

        initTitleBar();

        BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        return attachToSwipeBack(rootView);
    }


    /**
     * Shows the title bar, tints the arrow, sets title text and colours, and wires the back click.
     */
    private void initTitleBar() {
        llTitle.setVisibility(View.VISIBLE);
        imgLeft.setVisibility(View.VISIBLE);
        txtTitle.setVisibility(View.VISIBLE);
        imgLeft.setImageDrawable(DisplayUtils.getTintedDrawable(R.drawable.arrow_right, R.color.white));
        txtTitle.setText("关于城市");
        // Colours are read through the application context's resources rather than through the
        // fragment's own context.
        Resources resources = AppApplication.getAppContext().getResources();
        llTitle.setBackgroundColor(resources.getColor(R.color.colorPrimary));
        txtTitle.setTextColor(resources.getColor(R.color.white));
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this fragment off the stack, returning to the fragment below it.
                AboutCityFragment.this.pop();
            }
        });

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the view fields once the view is gone; a second call would throw, because the
        // binding rejects repeat unbinds.
        unbinder.unbind();
    }
}
