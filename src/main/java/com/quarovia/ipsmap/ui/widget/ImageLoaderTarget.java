/*
 * Completion side of ImageLoader. It reaches into the loader's package-visible imageView field and
 * its setLoaded method, so both classes must stay in the same package.
 */
package com.quarovia.ipsmap.ui.widget;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * Glide target that puts the loaded drawable into the owning loader's image view and marks the
 * loader loaded.
 */
class ImageLoaderTarget extends com.bumptech.glide.request.target.SimpleTarget<GlideDrawable> {
    final ImageLoader imageLoader;

    ImageLoaderTarget(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * The animation argument is ignored, so the drawable is shown at once.
     */
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        this.imageLoader.imageView.setImageDrawable(resource);
        // The flag is set only after the drawable has been put on the view, so isLoaded being true
        // means the image is already set there.
        this.imageLoader.setLoaded(true);
    }
}
