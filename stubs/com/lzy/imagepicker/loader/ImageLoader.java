// Stand-in for lzy ImagePicker's ImageLoader (not served on Maven Central): how the picker draws an image.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
