/*
 * Web view fragment configured from its arguments. newInstance stores the URL, navigation flag,
 * form string and title in a Bundle, and onCreate reads the form and title back. onCreateView lets
 * the parent build the view, then shows the title and a white-tinted arrow as the left icon.
 */
package com.belvalin.android.healthcity_wonders.ui.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.utils.DisplayUtils;
import com.belvalin.android.module.entity.HeaderEntity;

public class FormWebviewFragment extends BaseWebviewFragment{

    private static final String ARG_FORM = "FORM";
    private static final String ARG_TITLE = "title";

    private String form;
    private String title;

    public static FormWebviewFragment newInstance(String url, boolean hasNavigation, String form, String title) {
        Bundle args = new Bundle();
        // The URL and navigation flag go under the literal keys "URL" and "hasNavigation", while
        // form and title use this class's constants.
        args.putString("URL", url);
        args.putBoolean("hasNavigation", hasNavigation);
        args.putString(ARG_FORM, form);
        args.putString(ARG_TITLE, title);
        FormWebviewFragment fragment = new FormWebviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, form and title stay null, so the title view receives null text.
        if (getArguments() != null) {
            form = getArguments().getString(ARG_FORM);
            title = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);

        // A new HeaderEntity replaces h5Header only when navigation is enabled.
        if (hasNavigation) {
            h5Header = new HeaderEntity();
        }
        txtTitle.setText(title);

        // Tints arrow_right white and uses it as the left image.
        Drawable drawable = DisplayUtils.getTintedDrawable(R.drawable.arrow_right,R.color.white);
        imgLeft.setImageDrawable(drawable);
        txtTitle.setVisibility(View.VISIBLE);
        imgLeft.setVisibility(View.VISIBLE);
        return view;
    }
}
