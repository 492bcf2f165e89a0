/*
 * Common base for the app's screens, run by subclasses through a fixed sequence. onCreate inflates
 * layoutId(), creates the map view if the layout has one, registers the activity with AppManager
 * and EventBus, and then calls initView, initData and initListener in that order. onTrimMemory and
 * onResume share the companion's background flag, so a screen resuming after the app was hidden
 * launches the ad splash. The class also forwards permission results to EasyPermissions, manages
 * one loading dialog in hud, and offers status bar, keyboard and version helpers.
 */
package sc.com.househire.base

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import com.amap.api.maps.MapView
import com.hazz.kotlinmvp.base.IBaseView
import com.teprinciple.slideback.slide.SlideBackActivity
import org.greenrobot.eventbus.EventBus
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import sc.com.househire.R
import sc.com.househire.ui.activity.SplashActivityAds
import sc.com.househire.util.AppManager
import sc.com.househire.util.lxtool.LxStatusBarTool
import sc.com.househire.view.loading.KyLoadingBuilder

abstract class BaseActivity : SlideBackActivity(), EasyPermissions.PermissionCallbacks, IBaseView {
    /**
     * Companion fields are shared by every subclass. The flag set in one screen's onTrimMemory is
     * therefore consumed by whichever screen resumes next.
     */
    companion object {
        // Set when the app's UI is hidden (moved to the background)
        var mIsBackground: Boolean = false
        /**
         * Wall-clock milliseconds of the last move to the background; it stays -1 until
         * onTrimMemory first records one.
         */
        var sbackBackgroudTime = -1L
    }

    /**
     * Null until onCreate assigns the activity itself.
     */
    var mContext: Context? = null


    /**
     * Created lazily by initLoadingDialog and replaced on every showLoading(String) call.
     */
    var hud: KyLoadingBuilder? = null


    /**
     * The layout must be set before the init hooks run, because onCreate and the subclasses look
     * views up in it by id.
     */
    abstract fun layoutId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun initListener()

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        // A map view gets its create call before the init hooks use its map.
        findViewById<MapView>(R.id.mapView)?.onCreate(savedInstanceState)
        AppManager.getAppManager().addActivity(this)
        mContext = this
        // EventBus throws if a subscriber has no @Subscribe methods, so this catch lets subclasses
        // without handlers start normally.
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {

        }
        initView()
        initData()
        initListener()

        // Set after initListener, so any listener a subclass puts on this id is replaced by
        // finish(). Layouts without the view skip this step.
        findViewById<RelativeLayout>(R.id.rl_top_leftBack)?.setOnClickListener {
            finish()
        }
    }

    override fun onTrimMemory(level: Int) {
        // Only the UI-hidden level marks the app as backgrounded; all other trim levels are
        // ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            mIsBackground = true
            sbackBackgroudTime = System.currentTimeMillis()
            Log.i("zzr", "应用退出到后台")
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from the background: the ad splash shows over the app.
        if (mIsBackground) {
            mIsBackground = false
            SplashActivityAds.startActivity(this)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        AppManager.getAppManager().finishActivity(this)
        EventBus.getDefault().unregister(this)
    }

    /**
     * On API 21 and above, the status bar is made fully transparent and content is laid out
     * beneath it. On API 19–20 it falls back to the translucent flag, and below 19 nothing
     * changes.
     */
    fun transparencyBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

    }

    fun setNoStatusBar() {
        LxStatusBarTool.translucent(this)
        LxStatusBarTool.setStatusBarLightMode(this)
    }


    /**
     * Requests the soft keyboard for the field and also toggles forced input, using the passed
     * context's input service.
     */
    fun openKeyBord(mEditText: EditText, mContext: Context) {
        (mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
            showSoftInput(mEditText, InputMethodManager.SHOW_FORCED)
            toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }
    }

    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }

    /**
     * When a touch the child views did not consume ends while some view has focus, the keyboard is
     * hidden. The hide result is returned, and super is skipped for that event.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (currentFocus != null && event.action == MotionEvent.ACTION_UP) {
            return (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(this.currentFocus!!.windowToken,
                    0)
        }
        return super.onTouchEvent(event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Log.i("EasyPermissions", "获取成功的权限" + perms)
    }

    /**
     * Joins the denied permissions one per line, so [CAMERA, LOCATION] gives "CAMERA\nLOCATION".
     * Only when one of them is permanently denied does the toast appear and the dialog pointing to
     * app settings open; otherwise nothing is shown.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        val sb = StringBuffer()
        for (str in perms) {
            sb.append(str)
            sb.append("\n")
        }
        // Drop the trailing line break
        if (sb.isNotEmpty()) {
            sb.replace(sb.length - 1, sb.length, "")
        }
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Toast.makeText(this, "已拒绝权限" + sb + "并不再询问", Toast.LENGTH_SHORT).show()
            AppSettingsDialog.Builder(this)
                    .setTitle("权限请求")
                    .setRationale("此功能需要" + sb + "权限，否则无法正常使用，是否打开设置")
                    .setPositiveButton("好")
                    .setNegativeButton("不行")
                    .build()
                    .show()
        }
    }

    override fun toast(str: String) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
    }


    protected fun initLoadingDialog() {
        hud = KyLoadingBuilder(this)
    }

    /**
     * Dismisses any visible dialog and reuses the existing instance, creating it only if it is
     * absent. Failures are printed rather than thrown.
     */
    override fun showLoading() {
        dismissLoading()
        if (hud == null) {
            initLoadingDialog()
        }
        try {
            hud?.setText("加载中...")
            hud?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Always builds a new dialog, dismissing the old one first. Unlike the no-argument version,
     * exceptions from show are not caught here.
     */
    override fun showLoading(loadingText: String) {
        if (hud == null) {
            initLoadingDialog()
        } else {
            hud?.dismiss()
            initLoadingDialog()
        }
        hud?.setText(loadingText)
        hud?.show()
    }

    override fun dismissLoading() {
        try {
            hud?.dismiss()
        } catch (e: Exception) {

        }

    }


    /**
     * Returns 1 if the package lookup fails.
     */
    fun getVersionCode(): Int {
        try {
            val manager = this.packageManager
            val packageInfo = manager.getPackageInfo(
                    this.packageName, 0)
            return packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return 1
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    fun getVersionName(): String {
        try {
            val manager = this.packageManager
            val packageInfo = manager.getPackageInfo(
                    this.packageName, 0)
            return packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return ""
    }
}
