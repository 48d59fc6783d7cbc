/*
 * Picture source of the picker. By default it asks for storage permission, lists the media store's
 * pictures in a grid and puts a camera cell first when the settings show the camera. With
 * EXTRA_TAKE it starts the camera at once and never reads the album. A taken or tapped picture
 * goes through onPicked, which sends it through ImageCropActivity or returns it directly. The
 * temporary camera file is kept across recreation through the saved state.
 */
package cn.solbetix.imagepicker.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solbetix.imagepicker.ImagePicker;
import cn.solbetix.imagepicker.ImagePickerProvider;
import cn.solbetix.imagepicker.R;
import cn.solbetix.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The album as a grid (newest first, the camera as the first cell when the picker shows it), or,
 * with the extra "TAKE", the camera at once. The picture taken or tapped is cropped when the
 * picker crops, and handed back with result code 1004 and the extra "extra_result_items".
 */
public class ImageGridActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes of the camera and crop screens; both answers arrive in onActivityResult.
     */
    public static final int REQUEST_CODE_TAKE = 1001;
    public static final int REQUEST_CODE_CROP = 1002;
    private static final int REQUEST_PERMISSION_STORAGE = 1003;
    private static final String STATE_TAKE_FILE = "take_file";

    private ImagePicker mImagePicker;
    private final List<ImageItem> mImages = new ArrayList<>();
    private GridAdapter mAdapter;
    private File mTakeImageFile;
    /**
     * Camera-only mode from EXTRA_TAKE. When the camera fails or is cancelled in this mode, the
     * screen closes instead of falling back to a grid.
     */
    private boolean mTakeOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        mImagePicker = ImagePicker.getInstance();
        mTakeOnly = getIntent().getBooleanExtra(ImagePicker.EXTRA_TAKE, false);
        findViewById(R.id.picker_btn_back).setOnClickListener(this);
        GridView gridView = findViewById(R.id.picker_gv_images);
        mAdapter = new GridAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera shown, position 0 is the camera cell and picture i sits at
                // position i + 1.
                if (mImagePicker.isShowCamera() && position == 0) {
                    takePicture();
                } else {
                    onPicked((ImageItem) mAdapter.getItem(position));
                }
            }
        });
        // After recreation, for instance while the camera app was in front, the pending photo file
        // is restored and the camera is not started again.
        if (savedInstanceState != null) {
            mTakeImageFile = (File) savedInstanceState.getSerializable(STATE_TAKE_FILE);
        } else if (mTakeOnly) {
            takePicture();
        }
        // Camera-only mode never reads the album, so it never asks for storage permission.
        if (!mTakeOnly) {
            if (ContextCompat.checkSelfPermission(this, storagePermission()) == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{storagePermission()}, REQUEST_PERMISSION_STORAGE);
            }
        }
    }

    private static String storagePermission() {
        // API 33 and above reads pictures through READ_MEDIA_IMAGES, named by its string; older
        // versions use READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            // A denial shows a toast; loadImages does not run, so the grid gets no pictures.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                Toast.makeText(this, R.string.picker_no_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this the photo file would be lost if the activity were recreated while the
        // camera runs, and onActivityResult could not find the picture.
        outState.putSerializable(STATE_TAKE_FILE, mTakeImageFile);
    }

    /**
     * Reads the pictures of the device's media store, newest first.
     */
    private void loadImages() {
        mImages.clear();
        // Column order sets the cursor indexes: 0 is the file path and 1 the display name.
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows without a path, or whose file no longer exists, are skipped.
                    if (path != null && new File(path).exists()) {
                        mImages.add(new ImageItem(cursor.getString(1), path));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        mAdapter.notifyDataSetChanged();
        // The empty hint is shown only when no picture was found.
        findViewById(R.id.picker_tv_empty).setVisibility(mImages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks the camera app for a photo, written into a file of this app.
     */
    private void takePicture() {
        File folder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ImagePicker");
        folder.mkdirs();
        // The file name comes from the current time in milliseconds; the camera app writes into
        // this file.
        mTakeImageFile = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The authority must match the provider declared for ImagePickerProvider, or getUriForFile
        // throws.
        Uri uri = ImagePickerProvider.getUriForFile(this, getPackageName() + ".imagepicker.provider", mTakeImageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app gets temporary read and write access to this one URI only.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.picker_no_camera, Toast.LENGTH_SHORT).show();
            // In camera-only mode there is nothing else to show, so the screen closes.
            if (mTakeOnly) {
                finish();
            }
            return;
        }
        startActivityForResult(intent, REQUEST_CODE_TAKE);
    }

    private void onPicked(ImageItem item) {
        // When cropping, the crop screen's result is relayed in onActivityResult; otherwise the
        // single picture is returned here.
        if (mImagePicker.isCrop()) {
            Intent intent = new Intent(this, ImageCropActivity.class);
            intent.putExtra(ImageCropActivity.EXTRA_IMAGE_PATH, item.path);
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } else {
            ArrayList<ImageItem> items = new ArrayList<>();
            items.add(item);
            Intent data = new Intent();
            data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
            setResult(ImagePicker.RESULT_CODE_ITEMS, data);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TAKE) {
            // Both RESULT_OK and a non-empty file are required, so a photo the camera never wrote
            // is not returned.
            if (resultCode == RESULT_OK && mTakeImageFile != null && mTakeImageFile.length() > 0) {
                onPicked(new ImageItem(mTakeImageFile.getName(), mTakeImageFile.getAbsolutePath()));
            } else if (mTakeOnly) {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_CROP) {
            // The crop result is relayed as it is. A cancelled crop leaves the user in the grid,
            // or closes camera-only mode.
            if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                setResult(resultCode, data);
                finish();
            } else if (mTakeOnly) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.picker_btn_back) {
            finish();
        }
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell when the camera is shown, e.g. 10 pictures give 11 cells.
            return mImages.size() + (mImagePicker.isShowCamera() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // null stands for the camera cell; getView and the click handler tell it apart that
            // way.
            return mImagePicker.isShowCamera() ? (position == 0 ? null : mImages.get(position - 1)) : mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
            ImageView image = view.findViewById(R.id.picker_iv_thumb);
            TextView camera = view.findViewById(R.id.picker_tv_camera);
            ImageItem item = (ImageItem) getItem(position);
            // The camera cell shows its label and loads no picture.
            if (item == null) {
                camera.setVisibility(View.VISIBLE);
            } else if (mImagePicker.getImageLoader() != null) {
                // Size requested for the thumbnail is a third of the grid's width, e.g. 1080 px
                // gives 360 × 360.
                int size = parent.getWidth() / 3;
                mImagePicker.getImageLoader().displayImage(ImageGridActivity.this, item.path, image, size, size);
            }
            return view;
        }
    }
}
