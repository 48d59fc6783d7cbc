package cn.solbetix.imagepicker;

import android.support.v4.content.FileProvider;

/**
 * The picker's own file provider (authority "&lt;package&gt;.imagepicker.provider"): it hands
 * the camera app the file to write the photo into.
 */
public class ImagePickerProvider extends FileProvider {
}
