/*
 * Crop screen of the picker. onCreate gives CropImageView the frame settings from ImagePicker,
 * then decodes the picture at a reduced size and hands it over. Done asks the view to write the
 * cut-out into the crop cache and returns it as the result. Back, an unreadable picture or a
 * failed write leave no result set.
 */
package cn.solbetix.imagepicker.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import cn.solbetix.imagepicker.ImagePicker;
import cn.solbetix.imagepicker.R;
import cn.solbetix.imagepicker.bean.ImageItem;
import cn.solbetix.imagepicker.view.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Crops the picture of the extra "image_path" to the picker's frame and output size; done hands
 * back the cut-out file as the only ImageItem (result code 1004).
 */
public class ImageCropActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String EXTRA_IMAGE_PATH = "image_path";

    private CropImageView mCropImageView;
    private ImagePicker mImagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        // Settings are read once here, so changes made while the screen is open are not applied.
        mImagePicker = ImagePicker.getInstance();
        findViewById(R.id.picker_btn_back).setOnClickListener(this);
        findViewById(R.id.picker_btn_ok).setOnClickListener(this);
        mCropImageView = findViewById(R.id.picker_cv_crop);
        // The frame is set before the bitmap, and CropImageView refits the picture whenever either
        // one or the view size changes.
        mCropImageView.setFocusStyle(mImagePicker.getStyle());
        mCropImageView.setFocusWidth(mImagePicker.getFocusWidth());
        mCropImageView.setFocusHeight(mImagePicker.getFocusHeight());

        Bitmap bitmap = decode(getIntent().getStringExtra(EXTRA_IMAGE_PATH));
        // A missing extra or an unreadable file ends the screen without setResult, so the caller
        // gets RESULT_CANCELED.
        if (bitmap == null) {
            Toast.makeText(this, R.string.picker_cannot_read, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mCropImageView.setImageBitmap(bitmap);
    }

    /**
     * Reads the picture no larger than about twice the screen, to spare memory.
     */
    private Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the picture's dimensions into options and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Example: a 1080 × 2340 screen gives a max of 4680. A 6000 × 4000 photo fails at sample 1
        // (6000 > 4680) and fits at sample 2, so it is decoded at 3000 × 2000.
        int max = 2 * Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        // For a file that cannot be decoded, outWidth and outHeight are -1, so the loop ends at 1
        // and the second decode returns null.
        while (options.outWidth / sample > max || options.outHeight / sample > max) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picker_btn_back) {
            finish();
        } else if (id == R.id.picker_btn_ok) {
            try {
                // The cut-out uses the current OutPutX, OutPutY and saveRectangle settings and is
                // written into the crop cache folder.
                File file = mCropImageView.saveBitmapToFile(mImagePicker.getCropCacheFolder(this),
                        mImagePicker.getOutPutX(), mImagePicker.getOutPutY(), mImagePicker.isSaveRectangle());
                ArrayList<ImageItem> items = new ArrayList<>();
                items.add(new ImageItem(file.getName(), file.getAbsolutePath()));
                Intent data = new Intent();
                data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
                // The result code is RESULT_CODE_ITEMS rather than RESULT_OK; ImageGridActivity
                // checks for that code.
                setResult(ImagePicker.RESULT_CODE_ITEMS, data);
                finish();
            } catch (IOException e) {
                // The screen stays open after a failed write, so done can be tried again.
                Toast.makeText(this, R.string.picker_cannot_save, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
