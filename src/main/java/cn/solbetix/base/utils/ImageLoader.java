/*
 * Singleton wrapper over Glide. Every call first checks the context with canLoad, and returns
 * without doing anything when the context is null or a destroyed Activity. Otherwise it starts a
 * Glide load tied to that context. Loads are asynchronous, and the view is filled once Glide has
 * the image.
 */
package cn.solbetix.base.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 图片加载（Glide）。Loads for a destroyed Activity are skipped, since Glide refuses them.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader get() {
        return INSTANCE;
    }

    /**
     * Loads a URL or local file path into the view.
     */
    public void loadInto(Context context, String url, ImageView imageView) {
        if (!canLoad(context)) {
            return;
        }
        // Glide.with ties the load to the context's lifecycle, so the load stops along with that
        // Activity.
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Loads the image cropped to a circle.
     */
    public void loadIntoCircle(Context context, String url, ImageView imageView) {
        if (!canLoad(context)) {
            return;
        }
        // circleCropTransform crops the image square and masks a circle, leaving the corners
        // transparent.
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    /**
     * Loads a circle-cropped bitmap at its original size, sets it on the view and then calls the
     * listener. It does not wait for the view to be laid out, so it also works for a view that is
     * only inflated (e.g. to be drawn into a map marker). A failed load calls nothing.
     * SimpleTarget is deprecated in Glide 4.8, but its CustomTarget replacement only comes in 4.9.
     */
    @SuppressWarnings("deprecation")
    public void loadIntoCircleCallBack(Context context, String url, final ImageView imageView,
                                       final ResultListener listener) {
        if (!canLoad(context)) {
            return;
        }
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(RequestOptions.circleCropTransform())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The custom target must set the bitmap on the view itself; the listener
                        // then gets the same bitmap.
                        imageView.setImageBitmap(resource);
                        if (listener != null) {
                            listener.onResourceReady(resource);
                        }
                    }
                });
    }

    /**
     * Cancels a pending load into the view and frees what it holds.
     */
    public void clear(Context context, ImageView imageView) {
        if (!canLoad(context)) {
            return;
        }
        // Like the loads, this is skipped when the context is null or a destroyed Activity.
        Glide.with(context).clear(imageView);
    }

    private static boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }
        // isDestroyed exists only from API 17; below that, an Activity is always treated as
        // usable.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !((Activity) context).isDestroyed();
        }
        // Application and other non-Activity contexts always pass.
        return true;
    }

    /**
     * 图片加载完成回调
     */
    public interface ResultListener {
        void onResourceReady(Bitmap bitmap);
    }
}
