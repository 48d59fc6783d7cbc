/*
 * Process-wide settings of the picker. The app sets them through getInstance, and
 * ImageGridActivity, ImageCropActivity and CropImageView read them later. Nothing is passed
 * between the picker screens except the picture path and the result list, so settings must be in
 * place before a pick starts. Crop frame and output size both default to 800 × 800.
 */
package cn.solbetix.imagepicker;

import android.content.Context;

import cn.solbetix.imagepicker.loader.ImageLoader;
import cn.solbetix.imagepicker.view.CropImageView;

import java.io.File;

/**
 * Settings of the picture picker, shared by its screens: the loader, whether the grid offers the
 * camera, and whether (and to what size) the picked picture is cropped. One picture is picked.
 */
public class ImagePicker {

    /**
     * Result code and extra of a finished pick: an ArrayList of ImageItem.
     */
    public static final int RESULT_CODE_ITEMS = 1004;
    /**
     * Key of the ArrayList<ImageItem> in the result Intent; ImageCropActivity and
     * ImageGridActivity both put a list of exactly one item under it.
     */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    /**
     * Extra of ImageGridActivity: true opens the camera at once instead of the album.
     */
    public static final String EXTRA_TAKE = "TAKE";

    /**
     * Created lazily by the synchronized getInstance, so every screen shares one set of settings.
     */
    private static ImagePicker sInstance;

    private ImageLoader mImageLoader;
    private boolean mShowCamera = true;
    private boolean mCrop = true;
    private boolean mSaveRectangle = false;
    private int mSelectLimit = 1;
    private boolean mMultiMode = false;
    private CropImageView.Style mStyle = CropImageView.Style.RECTANGLE;
    private int mFocusWidth = 800;
    private int mFocusHeight = 800;
    private int mOutPutX = 800;
    private int mOutPutY = 800;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private ImagePicker() {
    }

    public static synchronized ImagePicker getInstance() {
        if (sInstance == null) {
            sInstance = new ImagePicker();
        }
        return sInstance;
    }

    /**
     * Where cropped pictures are written.
     */
    public File getCropCacheFolder(Context context) {
        // cacheDir/ImagePicker/cropTemp. The folder is not created here;
        // CropImageView.saveBitmapToFile creates it before writing.
        return new File(context.getCacheDir(), "ImagePicker" + File.separator + "cropTemp");
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        // With no loader set, the grid cells stay without thumbnails.
        mImageLoader = imageLoader;
    }

    public boolean isShowCamera() {
        return mShowCamera;
    }

    public void setShowCamera(boolean showCamera) {
        mShowCamera = showCamera;
    }

    public boolean isCrop() {
        return mCrop;
    }

    public void setCrop(boolean crop) {
        mCrop = crop;
    }

    public boolean isSaveRectangle() {
        return mSaveRectangle;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        // true keeps the cut-out at its own pixel size and ignores OutPutX and OutPutY; false
        // scales it to them.
        mSaveRectangle = saveRectangle;
    }

    /**
     * Only single picks are made: a limit above 1 or multi mode is kept but not offered.
     */
    public void setSelectLimit(int selectLimit) {
        mSelectLimit = selectLimit;
    }

    public void setMultiMode(boolean multiMode) {
        mMultiMode = multiMode;
    }

    public CropImageView.Style getStyle() {
        return mStyle;
    }

    public void setStyle(CropImageView.Style style) {
        mStyle = style;
    }

    public int getFocusWidth() {
        return mFocusWidth;
    }

    /**
     * The requested frame width; CropImageView shrinks the frame to fit within 90 % of the view.
     */
    public void setFocusWidth(int focusWidth) {
        mFocusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return mFocusHeight;
    }

    public void setFocusHeight(int focusHeight) {
        mFocusHeight = focusHeight;
    }

    public int getOutPutX() {
        return mOutPutX;
    }

    /**
     * Output width in pixels, used only when saveRectangle is false.
     */
    public void setOutPutX(int outPutX) {
        mOutPutX = outPutX;
    }

    public int getOutPutY() {
        return mOutPutY;
    }

    public void setOutPutY(int outPutY) {
        mOutPutY = outPutY;
    }
}
