// Stand-in for the PhotoViewer library (com.wanglu.photoviewerlibrary), written for this app.
package com.wanglu.photoviewerlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows one picture over the whole screen; a tap closes it. The app draws the picture itself
 * through the ShowImageViewInterface. Used as the Kotlin object's INSTANCE.
 */
public final class PhotoViewer {

    public static final PhotoViewer INSTANCE = new PhotoViewer();

    private String mUrl;
    private ShowImageViewInterface mShowImageViewInterface;

    private PhotoViewer() {
    }

    /**
     * The picture to show, and the view it was tapped on.
     */
    public PhotoViewer setClickSingleImg(String url, View view) {
        // The view is ignored here, whereas the library uses the tapped view as the start of its
        // opening animation.
        mUrl = url;
        return this;
    }

    public PhotoViewer setShowImageViewInterface(ShowImageViewInterface showImageViewInterface) {
        mShowImageViewInterface = showImageViewInterface;
        return this;
    }

    public void start(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // A plain ImageView shows one picture and cannot be pinch-zoomed, unlike the library's
        // pager of zoomable photos.
        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mShowImageViewInterface != null) {
            mShowImageViewInterface.show(imageView, mUrl);
        }
        dialog.show();
    }

    public interface ShowImageViewInterface {
        void show(ImageView imageView, String url);
    }
}
