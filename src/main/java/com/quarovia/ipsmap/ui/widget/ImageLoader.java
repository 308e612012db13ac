/*
 * Starts a Glide load tied to the image view's context and hands the result to an
 * ImageLoaderTarget. That target shows the image and sets loaded to true. loaded starts false.
 */
package com.quarovia.ipsmap.ui.widget;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image from a URL into an image view and remembers whether it arrived.
 */
public class ImageLoader {
    final ImageView imageView;
    private boolean loaded;

    public ImageLoader(ImageView imageView) {
        this.imageView = imageView;
    }

    public void load(String url) {
        // Each call makes a new target, so every load that finishes replaces the drawable and sets
        // the flag.
        Glide.with(imageView.getContext()).load(url).into(new ImageLoaderTarget(this));
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
