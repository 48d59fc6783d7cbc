/*
 * Drawing callbacks the picker calls for its pictures. Width and height are the size requested for
 * the target; an implementation may ignore them.
 */
package cn.solbetix.imagepicker.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * How the picker draws pictures (thumbnails in the grid, the full picture in previews); the app
 * hands in its own (e.g. one backed by Glide).
 */
public interface ImageLoader {

    void displayImage(Context activity, String path, ImageView imageView, int width, int height);

    void displayImagePreview(Context activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
