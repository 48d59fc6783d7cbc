/*
 * Plugs the app's shared base ImageLoader into the picker's ImageLoader interface, so the picker
 * draws pictures through the same loader as the rest of the app.
 */
package cn.solbetix.device.utils;

import android.content.Context;
import android.widget.ImageView;

import cn.solbetix.imagepicker.loader.ImageLoader;

/**
 * Loads the image picker's pictures through the shared base ImageLoader (Glide); the requested
 * width and height are left to it.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Context activity, String path, ImageView imageView, int width, int height) {
        // Thumbnail and preview go through the same call; width and height are not passed on.
        cn.solbetix.base.utils.ImageLoader.get().loadInto(activity, path, imageView);
    }

    @Override
    public void displayImagePreview(Context activity, String path, ImageView imageView, int width, int height) {
        cn.solbetix.base.utils.ImageLoader.get().loadInto(activity, path, imageView);
    }

    /**
     * Glide manages its own memory cache, so there is nothing to clear here.
     */
    @Override
    public void clearMemoryCache() {
    }
}
