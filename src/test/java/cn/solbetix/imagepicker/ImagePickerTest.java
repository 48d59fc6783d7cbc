/*
 * Runs the picker's take-photo path: ImageGridActivity started with TAKE true asks a camera app
 * for a photo, the test writes that photo itself and returns the camera's result, then runs
 * ImageCropActivity and returns its result to the grid, which must finish with the cropped file.
 * Results are passed with receiveResult because Robolectric does not route them between
 * activities. The ImagePicker singleton's crop settings are set before the grid starts, because
 * the grid reads them on its way through.
 */
package cn.solbetix.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import cn.solbetix.imagepicker.bean.ImageItem;
import cn.solbetix.imagepicker.ui.ImageCropActivity;
import cn.solbetix.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Camera, crop and hand back: the path the device head photo takes. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aPhotoFromTheCameraIsCroppedAndHandedBack() throws Exception {
        // An activity with a DEFAULT-category ACTION_IMAGE_CAPTURE filter gives the camera intent
        // something to resolve to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("camera.app", "camera.app.Capture"));
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("camera.app", "camera.app.Capture"), capture);
        ImagePicker.getInstance().setCrop(true);
        ImagePicker.getInstance().setOutPutX(200);
        ImagePicker.getInstance().setOutPutY(200);

        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class,
                new Intent().putExtra("TAKE", true)).setup().get();
        // Taken as started for result, since the grid needs the camera's answer.
        Intent camera = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes the photo into the file offered (Pictures/ of the app)
        String offered = ((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        File photo = new File(new File(grid.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ImagePicker"), offered);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 640 x 480 PNG, larger than the 200 x 200 output set above.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The data is null: with EXTRA_OUTPUT, the photo is found through the offered file, not
        // the result intent.
        shadowOf(grid).receiveResult(camera, Activity.RESULT_OK, null);

        Intent cropIntent = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(photo.getPath(), cropIntent.getStringExtra(ImageCropActivity.EXTRA_IMAGE_PATH));
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.picker_btn_ok).performClick();
        // The OK button finishes the crop screen with result code 1004, and the grid passes the
        // same code on to its own caller.
        assertEquals(1004, shadowOf(crop).getResultCode());
        shadowOf(grid).receiveResult(cropIntent, 1004, shadowOf(crop).getResultIntent());

        assertTrue(grid.isFinishing());
        assertEquals(1004, shadowOf(grid).getResultCode());
        ArrayList<ImageItem> items = (ArrayList<ImageItem>) shadowOf(grid).getResultIntent().getSerializableExtra("extra_result_items");
        assertEquals(1, items.size());
        File cropped = new File(items.get(0).path);
        assertTrue(cropped.length() > 0);
        // The cropped copy lives in the picker's crop cache folder, not where the camera wrote the
        // photo.
        assertTrue(cropped.getPath().startsWith(ImagePicker.getInstance().getCropCacheFolder(grid).getPath()));
    }
}
