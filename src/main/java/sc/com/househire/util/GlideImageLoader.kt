/*
 * Loads the local file at path into imageView through Glide, resized to the requested width and
 * height, tied to the activity's lifecycle.
 */
package sc.com.househire.util

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lzy.imagepicker.loader.ImageLoader
import java.io.File

/** The image picker's loader, through Glide. */
class GlideImageLoader : ImageLoader {
    override fun displayImage(activity: Activity, path: String, imageView: ImageView, width: Int, height: Int) {
        Glide.with(activity).load(File(path)).override(width, height).into(imageView)
    }
}
