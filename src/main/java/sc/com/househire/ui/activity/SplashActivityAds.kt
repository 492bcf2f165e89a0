/*
 * Shows a full-screen launch ad and then closes itself, so the screen underneath shows again. One
 * second after creation, a handler message starts an ad request through MainModel. A response with
 * status "0", the matching type code and a non-empty picture list picks one picture at random and
 * starts downloading its image into the app's external "ads" folder; when that download completes,
 * its file path and link are stored in ACache. The picture on screen is whatever file ACache holds
 * at that moment, which may come from an earlier run. A one-second countdown in mHandler, the skip
 * label or a tap on the image ends the page, and every failure path also just finishes it.
 */
package sc.com.househire.ui.activity

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader

import java.io.File
import java.util.ArrayList
import java.util.Random

import sc.com.househire.R
import sc.com.househire.api.CommObserver
import sc.com.househire.bean.AdsShowBean
import sc.com.househire.bean.MineAdsBean
import sc.com.househire.mvp.model.MainModel
import sc.com.househire.util.ACache
import sc.com.househire.util.AppManager
import sc.com.househire.util.lxtool.LxStatusBarTool

class SplashActivityAds : AppCompatActivity() {
    companion object {
        /**
         * Starts this page with a plain explicit intent that has no extras and no flags, so a
         * context that is not an activity would need to supply its own new-task flag.
         */
        fun startActivity(context: Context) {
            val intent = Intent()
            intent.setClass(context, SplashActivityAds::class.java)
            context.startActivity(intent)
        }
    }

    lateinit var aCache: ACache

    /**
     * Set in every onPause and cleared in onResume and on a permission result. When onResume finds
     * it still set, the user left and came back, so the page closes at once through next().
     */
    private var mPaused: Boolean = false

    private val SPLASH_LOAD_TIMEOUT = 5000
    private val PERMISSIONS_REQUEST_CODE = 0x0400
    private var defaultComponent: ComponentName? = null
    private var testComponent: ComponentName? = null
    var onAdsOnPause = false
    var onAdClicked = false
    var mainModel = MainModel()
    var mineAds = MineAdsBean()
    /**
     * Whole seconds derived from the response's times value in milliseconds by integer division:
     * 5500 gives 5, and 800 gives 0.
     */
    var elseTime = 0//剩余跳转时间
    /**
     * 201 drives the countdown ticks and 200 starts the ad request. Both are dispatched by
     * mHandler below.
     */
    var MsgCode_ads = 201
    var MsgCode_init = 200
    /**
     * Handles every message directly in dispatchMessage and swallows exceptions. Trace with
     * elseTime 3: the first tick shows 2s, the second shows 1s, and the third finishes, about
     * three seconds after the ad appears. With 0 or 1, the first tick finishes.
     */
    var mHandler = object : Handler() {
        override fun dispatchMessage(msg: Message) {
            try {
                if (msg.what.equals(MsgCode_ads)) {
                    if (elseTime > 1) {
                        elseTime--
                        sendEmptyMessageDelayed(MsgCode_ads, 1000)
                        findViewById<TextView>(R.id.tvMineSkip).setText("跳过(" + elseTime+"s)")
                    } else {
                        goToMainActivity()
                    }
                } else if (msg.what.equals(MsgCode_init)) {
                    loadInit()
                }
            } catch (e: Exception) {
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        aCache = ACache.get(this)
        // Returning before setContentView and before the delayed message is posted means this
        // instance never requests or shows an ad.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {//已有任务被带到前台时不再重复显示启动页
            finish()
            return
        }
        setContentView(R.layout.activity_splash_ads)
        setNoStatusBar()
        // Registered with AppManager here; onDestroy removes it again.
        AppManager.getAppManager().addActivity(this)
        mHandler.sendEmptyMessageDelayed(MsgCode_init, 1000)
    }

    fun setNoStatusBar() {
        LxStatusBarTool.translucent(this)
        LxStatusBarTool.setStatusBarLightMode(this)
    }

    fun loadInit() {
        toShowAds()
    }

    fun toShowAds() {
        mainModel.requestAds()
            .subscribe(object : CommObserver<AdsShowBean>(this) {
                override fun doSuccess(t: AdsShowBean) {
                    // Only status "0" with this exact type code leads to an ad. An empty picture
                    // list makes nextInt throw, and that falls to the catch below, so the page
                    // just closes.
                    if (t.data.status.equals("0")) {
                        if (t.data.thirdAdType == "10140002") {
                            try {
                                var nextInt = Random().nextInt(t.data.adPics.size)
                                mineAds = t.data.adPics.get(nextInt)
                                elseTime = t.data.times / 1000
                                toShowMineAds()
                            } catch (e: Exception) {
                                goToMainActivity()
                            }
                        } else {
                            goToMainActivity()
                        }
                    } else {
                        goToMainActivity()
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    goToMainActivity()
                }
            })
    }

    fun toShowMineAds() {
        try {
            // downloadAds only queues the download. ACache is written later in completed(), so the
            // lookup below reads whatever path is stored at this point.
            downloadAds(mineAds.adImgUrl, mineAds.linksUrl)
        } catch (e: Exception) {
        }
        try {
            var filePath = aCache.getAsString("ads_imgFile")
            var imgJumpUrl = aCache.getAsString("ads_imgJumpUrl")
            // A missing cached path, or a file that has since been deleted, closes the page
            // without showing an ad.
            if (TextUtils.isEmpty(filePath) || !File(filePath).exists()) {
                goToMainActivity()
            } else {
                val requestOptions = RequestOptions().centerCrop();
                Glide.with(this)
                    .applyDefaultRequestOptions(requestOptions)
                    .load(File(filePath))
                    .into(findViewById<ImageView>(R.id.image_mine))
                findViewById<LinearLayout>(R.id.ll_adsMine).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_rootBg).visibility = View.GONE

                // Skipping finishes at once; onDestroy then clears the pending countdown tick.
                findViewById<TextView>(R.id.tvMineSkip).setOnClickListener {
                    goToMainActivity()
                }

                findViewById<TextView>(R.id.tvMineSkip).setText("跳过(" + elseTime + "s)")
                mHandler.sendEmptyMessageDelayed(MsgCode_ads, 1000)
                // The link saved in ACache is the tag of the same download that wrote the file, so
                // the picture and its link stay paired. An empty tag leaves the image not
                // clickable.
                if (!TextUtils.isEmpty(imgJumpUrl)) {
                    findViewById<ImageView>(R.id.image_mine).setOnClickListener {
                        onAdClicked = true
                        // A tap clears every pending message, so the countdown stops, and opens
                        // the link; coming back from it resumes the paused page, which then closes.
                        mHandler.removeCallbacksAndMessages(null)
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(imgJumpUrl)))
                    }
                }
            }
        } catch (e: Exception) {
            goToMainActivity()
        }
    }

    /**
     * Returns false at the first denied result; an empty array gives true.
     */
    private fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for the code used in checkAndRequestPermission are handled. They clear the
        // paused flag before calling loadSplashAd.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            mPaused = false
            loadSplashAd()
        }
    }


    /**
     * 加载开屏广告
     */
    private fun loadSplashAd() {

    }

    /**
     * Leaving the splash only finishes this activity, so the activity below it in the task shows
     * again; no new screen is started here.
     */
    internal fun goToMainActivity() {
        finish()
    }

    /**
     * Clearing every handler message stops a pending countdown tick or init message from running
     * after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            AppManager.getAppManager().finishActivity(this)
        } catch (e: Exception) {

        }
        try {
            mHandler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            //因为直接锁定此页面，所以按home键，和返回键都直接消掉
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun downloadAds(imgurl: String, jumpUrl: String) {
        // An empty jump URL becomes an empty tag, which later makes the ad image not clickable.
        var jump = if (TextUtils.isEmpty(jumpUrl)) "" else jumpUrl
        FileDownloader.setup(this)
        // Passing true to setPath treats the path as a directory, so the downloader chooses the
        // file name. Forced re-download fetches the image again even if a copy exists. When
        // external storage is unavailable, the !! throws and the caller's catch absorbs it.
        FileDownloader.getImpl().create(imgurl)
            .setPath(this.getExternalFilesDir("ads")!!.getAbsolutePath(), true)
            .setForceReDownload(true)
            .setTag(jump)
            .setListener(object : FileDownloadListener() {

                override fun warn(task: BaseDownloadTask) {
                    Log.i("lmj", "warn")
                }

                override fun completed(task: BaseDownloadTask) {
                    try {
                        // Only a completed download updates the cache; the other callbacks just
                        // log.
                        aCache.put("ads_imgFile", task.getTargetFilePath());
                        aCache.put("ads_imgJumpUrl", task.getTag().toString());
                    } catch (e: Exception) {
                    }
                }

                override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    Log.i("lmj", "pending")
                }

                override fun error(task: BaseDownloadTask, e: Throwable) {
                    Log.i("lmj", "" + e.toString())
                }

                override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    // Float division: 512 of 2048 bytes gives 25.0. A totalBytes of 0 yields
                    // Infinity or NaN rather than an exception.
                    var progress = soFarBytes * 100.0f / totalBytes
                    Log.i("lmj", "" + (progress) + "," + soFarBytes + "/" + totalBytes)
                }

                override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    Log.i("lmj", "paused")
                }
            }).start()
    }

    /**
     * The first resume after creation finds mPaused false and does nothing.
     */
    override fun onResume() {
        super.onResume()
        if (mPaused) { //如果已经禁止等待了
            this.next() //马上跳转
        }
        mPaused = false
    }

    override fun onPause() {
        super.onPause()
        mPaused = true
    }

    private fun checkAndRequestPermission(): Boolean {
        // Runtime permissions only exist from Android 6.0 (M), so older versions report everything
        // as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        val lackedPermission = ArrayList<String>()
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE)
        }

        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        // 权限都已经有了
        return if (lackedPermission.isEmpty()) {
            true
        } else {
            // 请求所缺少的权限，结果在onRequestPermissionsResult中处理
            val requestPermissions = lackedPermission.toTypedArray()
            ActivityCompat.requestPermissions(this, requestPermissions, PERMISSIONS_REQUEST_CODE)
            false
        }

    }

    //页面跳转
    fun next() {
        try {
            // An instance started from the launcher finishes here and then again just below.
            // Either way the page closes without a transition animation.
            if (isLauncher()) {
                goToMainActivity()
            }
            finish()
            overridePendingTransition(0, 0) //去除界面跳转动画
        } catch (e: Exception) {

        }
    }

    /**
     * 判断是否是launcher状态
     *
     * @return boolean
     */
    private fun isLauncher(): Boolean {
        // True only for an intent carrying both the MAIN action and the LAUNCHER category, as sent
        // when the app icon is tapped.
        val intent = intent
        return intent != null && intent.hasCategory("android.intent.category.LAUNCHER")
                && Intent.ACTION_MAIN == intent.action
    }


}
