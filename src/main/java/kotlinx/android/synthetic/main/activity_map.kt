// Stands in for the Kotlin Android Extensions plugin, which Maven lacks: the views of activity_map.
package kotlinx.android.synthetic.main.activity_map

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapView
import sc.com.househire.R

/**
 * Each getter runs findViewById on every access, so it finds nothing until setContentView has
 * loaded a layout with these ids; the !! then throws NullPointerException instead of returning
 * null.
 */
val Activity.mapView: MapView get() = findViewById(R.id.mapView)!!
val Activity.rv_position: RecyclerView get() = findViewById(R.id.rv_position)!!
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)!!
val Activity.iv_clear: ImageView get() = findViewById(R.id.iv_clear)!!
val Activity.et_search: EditText get() = findViewById(R.id.et_search)!!
val Activity.tv_search: TextView get() = findViewById(R.id.tv_search)!!
val Activity.tv_select: TextView get() = findViewById(R.id.tv_select)!!
