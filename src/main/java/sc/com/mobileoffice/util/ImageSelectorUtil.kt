package sc.com.mobileoffice.util

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity

/** Lets the user pick images through the image picker and calls back with their files. */
object ImageSelectorUtil {
    /** A picked image: realPath is a readable file. */
    class SelectedImage(val realPath: String)

    private var sequence = 0

    /** Calls back with up to count images; a cancelled pick calls nothing. */
    fun selectImage(activity: ComponentActivity, count: Int, callback: (List<SelectedImage>?) -> Unit) {
        val picker = ImagePicker.getInstance()
        picker.setMultiMode(count > 1)
        picker.setCrop(false)
        picker.setSelectLimit(count)
        lateinit var launcher: ActivityResultLauncher<Intent>
        launcher = activity.activityResultRegistry.register("image_selector_" + sequence++,
            ActivityResultContracts.StartActivityForResult()) { result ->
            launcher.unregister()
            @Suppress("UNCHECKED_CAST")
            val items = result.data?.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>?
            if (result.resultCode == ImagePicker.RESULT_CODE_ITEMS && items != null) {
                callback(items.map { SelectedImage(it.path) })
            }
        }
        launcher.launch(Intent(activity, ImageGridActivity::class.java))
    }
}
