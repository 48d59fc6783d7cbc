/*
 * Adapts the image picker's ImageLoader interface to the app's shared ImageLoader, so picked
 * images are loaded by the same loader as the rest of the app.
 */
package cn.solbetix.qiweishi.utils;

import android.content.Context;
import android.widget.ImageView;

import cn.solbetix.imagepicker.loader.ImageLoader;

/**
 * Package Name:cn.solbetix.qiweishi.utils
 * Description: 选择图片视图
 */

public class GlideImageLoader implements ImageLoader{
    @Override
    public void displayImage(Context activity, String path, ImageView imageView, int width, int height) {
        // width and height are not passed on, so sizing is left to the shared loader; the preview
        // method below does the same.
        cn.solbetix.base.utils.ImageLoader.get().loadInto(activity, path, imageView);
    }

    @Override
    public void displayImagePreview(Context activity, String path, ImageView imageView, int width, int height) {
        cn.solbetix.base.utils.ImageLoader.get().loadInto(activity, path, imageView);
    }

    @Override
    public void clearMemoryCache() {
    }
}
