/*
 * Builds and shows a dialog holding a ViewPager with one page per AdInfo: the picture above its
 * centred title. The setters only store options and return the same manager for chaining. Nothing
 * is built until showAdDialog, which reads the options at that moment, so they must be set before
 * it. A click on a page's picture goes to the stored listener with that page's AdInfo.
 */
package cn.solbetix.adlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solbetix.adlibrary.bean.AdInfo;

import java.util.List;

/**
 * A dialog that pages through pictures with their titles.
 */
public class AdManager {

    /**
     * Used as the dialog's context and as the context of every view the pages create.
     */
    private final Activity mActivity;
    /**
     * Not copied: getCount and instantiateItem read this list live while the dialog shows, so
     * changing its size then without notifying the adapter leaves the pager out of step.
     */
    private final List<AdInfo> mAdInfos;
    private boolean mOverScreen;
    /**
     * Defaults to true, so back and an outside touch close the dialog unless this is turned off.
     */
    private boolean mCloseable = true;
    /**
     * Null keeps the pager's default sliding.
     */
    private ViewPager.PageTransformer mTransformer;
    private OnImageClickListener mOnImageClickListener;

    public AdManager(Activity activity, List<AdInfo> adInfos) {
        mActivity = activity;
        mAdInfos = adInfos;
    }

    /**
     * Lets the dialog cover the status bar too.
     */
    public AdManager setOverScreen(boolean overScreen) {
        mOverScreen = overScreen;
        return this;
    }

    public AdManager setPageTransformer(ViewPager.PageTransformer transformer) {
        mTransformer = transformer;
        return this;
    }

    /**
     * Whether back and a touch outside close the dialog.
     */
    public AdManager setDialogCloseable(boolean closeable) {
        mCloseable = closeable;
        return this;
    }

    public AdManager setOnImageClickListener(OnImageClickListener listener) {
        mOnImageClickListener = listener;
        return this;
    }

    /**
     * @param animBackViewTransparent kept for the callers' form; the dialog has no entry animation
     */
    public void showAdDialog(int animBackViewTransparent) {
        final Dialog dialog = new Dialog(mActivity);
        // Must come before setContentView, because window features are fixed once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewPager pager = new ViewPager(mActivity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mAdInfos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is the LinearLayout that instantiateItem returns, so the view is its
                // own key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Captured per page, so a click reports the AdInfo of the page that was clicked.
                final AdInfo info = mAdInfos.get(position);
                LinearLayout page = new LinearLayout(mActivity);
                page.setOrientation(LinearLayout.VERTICAL);
                page.setGravity(Gravity.CENTER);
                ImageView image = new ImageView(mActivity);
                image.setImageResource(info.getActivityImgId());
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field is read at click time, so a listener set after the dialog is
                        // shown still takes effect.
                        if (mOnImageClickListener != null) {
                            mOnImageClickListener.onImageClick(v, info);
                        }
                    }
                });
                TextView title = new TextView(mActivity);
                title.setText(info.getTitle());
                title.setGravity(Gravity.CENTER);
                page.addView(image);
                page.addView(title);
                // The adapter must add the page to the container itself; ViewPager only positions
                // it.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Drops pages that leave the pager's offscreen range; instantiateItem builds them
                // anew when they come back.
                container.removeView((View) object);
            }
        });
        if (mTransformer != null) {
            // true draws pages from last to first, so a page on the right sits under the page on
            // its left, as a transformer that shrinks the incoming page behind the current one
            // needs.
            pager.setPageTransformer(true, mTransformer);
        }
        // Full width, with the height of the content.
        dialog.setContentView(pager, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Both settings follow the one flag: cancelable covers back, and the next line covers a
        // touch outside.
        dialog.setCancelable(mCloseable);
        dialog.setCanceledOnTouchOutside(mCloseable);
        if (mOverScreen && dialog.getWindow() != null) {
            // FLAG_LAYOUT_IN_SCREEN lays the window out over the whole screen, status bar area
            // included; getWindow is checked first because it can return null.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
        dialog.show();
    }

    public interface OnImageClickListener {
        void onImageClick(View view, AdInfo advertisement);
    }
}
