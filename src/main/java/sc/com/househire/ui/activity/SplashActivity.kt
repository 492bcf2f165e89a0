/*
 * Runs the launch screen: it waits one second, makes sure the user has accepted the user
 * agreement, unpacks the H5 web bundle when needed, and then opens MainActivity. mHandler drives
 * the flow. onCreate posts MsgCode_init, the handler shows the agreement dialog or calls loadInit,
 * and loadInit either goes straight on or runs toJieYa on an IO thread, which then calls toShowAds
 * and goToMainActivity. State is shared through ACache: "IS_AGREE" gates the dialog,
 * "AppViersoinWhenJieYaSuccess" records which app version last unpacked the bundle, and
 * downloadAds stores "ads_imgFile" and "ads_imgJumpUrl".
 */
package sc.com.househire.ui.activity

import android.Manifest
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import cn.jpush.android.api.JPushInterface

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList

import sc.com.househire.App
import sc.com.househire.R
import sc.com.househire.bean.MineAdsBean
import sc.com.househire.mvp.model.MainModel
import sc.com.househire.util.ACache
import sc.com.househire.util.AppManager
import sc.com.househire.util.CommonUtils
import sc.com.househire.util.MyFileUtil
import sc.com.househire.util.lxtool.LxStatusBarTool
import sc.com.zjglxt.ui.pdf.PdfOnlineActivity

class SplashActivity : AppCompatActivity() {
    private val SPLASH_LOAD_TIMEOUT = 5 * 1000

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only reacts to results
     * that carry this code.
     */
    private  val PERMISSIONS_REQUEST_CODE = 1024
    /**
     * Set to true by showAgree when the agreement dialog is put up.
     */
    private var isDialog = false
    private var defaultComponent: ComponentName? = null
    private var testComponent: ComponentName? = null
    /**
     * Assigned first thing in onCreate; the download completion callback writes through it, so it
     * must not be touched before onCreate.
     */
    lateinit var aCache: ACache;
    var mainModel = MainModel();
    var mineAds: MineAdsBean = MineAdsBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        aCache = ACache.get(this)
        val flags = intent.flags;
        // 被带到前台启动时直接结束
        if (flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish();
            // The return skips the layout, AppManager registration and the delayed init message,
            // so no second startup sequence is queued.
            return;
        }
        setContentView(R.layout.activity_splash)
        changeLogo()
        setNoStatusBar()
        // Paired with finishActivity in onDestroy, which removes this instance again.
        AppManager.getAppManager().addActivity(this)
        // After one second the handler checks "IS_AGREE" and chooses between the agreement dialog
        // and loadInit.
        mHandler.sendEmptyMessageDelayed(MsgCode_init, 1000);
    }

    /**
     * Reads the current state first and writes only when the component is not already enabled;
     * DONT_KILL_APP keeps the process running while the change is applied.
     */
    private fun enableComponent(componentName: ComponentName) {
        val flag = packageManager.getComponentEnabledSetting(componentName)
        if (flag == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            return
        } else {
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        }
    }

    /**
     * Mirror of enableComponent: writes the disabled state only when the component is not already
     * disabled.
     */
    private fun disableComponent(componentName: ComponentName) {
        val flag = packageManager.getComponentEnabledSetting(componentName)
        if (flag == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return
        } else {
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        }
    }


    private fun changeLogo() {
    }

    /**
     * 设置隐藏状态栏
     */
    fun setNoStatusBar() {
        LxStatusBarTool.translucent(this)
        LxStatusBarTool.setStatusBarLightMode(this)


    }

    /**
     * run时间
     */
    var elseTime = 0


    /**
     * 启动初始化
     */
    fun loadInit() {
        // 一、判断版本是否有更新
        val appViersoinWhenJieYaSuccess = ACache.get(App.context).getAsString("AppViersoinWhenJieYaSuccess")//获取上次解压成功的版本号
        // True only when a version was recorded and it equals the current version name, meaning
        // the bundle was already unpacked for this build.
        var toJieYaChecked: Boolean = !TextUtils.isEmpty(appViersoinWhenJieYaSuccess) && appViersoinWhenJieYaSuccess == CommonUtils.getVerName(this)
        // Outcomes: on a new or first install, the bundle is unpacked from the assets; on the same
        // version with index.html present and a downloaded h5.zip waiting, the zip is unpacked; on
        // the same version with index.html present and no zip, unpacking is skipped; if index.html
        // is missing, the bundle is unpacked from the assets.
        var doJieYa = true // false不用解压 ； true要解压
        if (toJieYaChecked) {
            doJieYa = false
            val file = File(getExternalFilesDir("h5")!!.getAbsolutePath() + "/h5" + "/index.html")
            if (file.exists()) {
                val zipPath = getExternalFilesDir("h5zip")!!.absolutePath + File.separator + "h5.zip"
                val zipFile = File(zipPath)
                if (zipFile.exists()) {
                    doJieYa = true
                } else {
                    doJieYa = false
                }
            }
        }
        // 二、解压
        if (!doJieYa) {
            try {
                val file = File(getExternalFilesDir("h5")!!.getAbsolutePath() + "/h5" + "/index.html")
                if (file.exists()) {
                    toShowAds()
                } else {
                    toJieYa(true)
                }
            } catch (e: Exception) {
            }

        } else {
            // When the version matches, doJieYa is only true here if a downloaded zip exists, so
            // false selects the zip; on a new version it is true and selects the assets.
            toJieYa(!toJieYaChecked)
        }
    }

    /**
     * The subscribe body runs on the IO scheduler and emits a single item without completing, so
     * onNext on the main thread carries navigation; an exception thrown during extraction reaches
     * onError, which closes the splash.
     */
    fun toJieYa(isAsset :Boolean) {
        Observable.create(object : ObservableOnSubscribe<String> {
            override fun subscribe(e: ObservableEmitter<String>) {
                // 删除旧有文件
                val dirPath = getExternalFilesDir("h5")!!.getAbsolutePath()
                val dir = File(dirPath)
                // The old bundle is wiped before extraction so that no files from a previous
                // version stay mixed in.
                MyFileUtil.deleteDirWihtFile(dir)
                //解压
                if (isAsset) {
                    MyFileUtil.unZip(this@SplashActivity, "h5.zip", getExternalFilesDir("h5")!!.absolutePath, true)
                } else {
                    val zipPath = getExternalFilesDir("h5zip")!!.absolutePath + File.separator + "h5.zip"
                    val zipFile = File(zipPath)
                    if (zipFile.exists()) {
                        MyFileUtil.unZiFiles(zipFile.absolutePath, getExternalFilesDir("h5")!!.absolutePath)
                    } else {
                        // If the downloaded zip has gone missing, extraction falls back to the
                        // bundled asset.
                        MyFileUtil.unZip(this@SplashActivity, "h5.zip", getExternalFilesDir("h5")!!.absolutePath, true)
                    }
                }
                // The downloaded zip is deleted after extraction so that the next launch's
                // loadInit finds no zip and does not unpack it again.
                if (!isAsset) {
                    val zipPath = getExternalFilesDir("h5zip")!!.absolutePath + File.separator + "h5.zip"
                    val zipFile = File(zipPath)
                    if (zipFile.exists()) {
                        zipFile.delete()
                    }
                }
                // The version is written only after extraction returns, so a failed extraction
                // leaves the old or missing record and the next launch tries again.
                ACache.get(this@SplashActivity).put("AppViersoinWhenJieYaSuccess", CommonUtils.getVerName(this@SplashActivity))//记录本次更新版本号
                e.onNext("")
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        finish()
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(img: String) {
                        toShowAds()
                    }

                    override fun onError(e: Throwable) {
                        finish()
                    }
                })
    }


    fun toShowAds() {
        goToMainActivity()
    }

    var MsgCode_ads = 201
    var MsgCode_init = 200
    var onAdClicked = false //是否点击广告了
    var onAdsOnPause = false //是否到后台了

    /**
     * Created while the activity is constructed on the main thread, so its messages run on the
     * main looper; overriding dispatchMessage handles both message codes in one place.
     */
    var mHandler: Handler = object : Handler() {
        override fun dispatchMessage(msg: Message) {
            /**
             * 业务处理模块，获取处理消息
             */
            try {
                if (msg.what == MsgCode_ads) {
                    if (elseTime > 1) {
                        elseTime--
                        sendEmptyMessageDelayed(MsgCode_ads, 1000)
                        findViewById<TextView>(R.id.tvMineSkip).setText("跳过(" + elseTime + "s)")
                    } else {
                        goToMainActivity()
                    }
                } else if (msg.what == MsgCode_init) {
                    // An empty or missing "IS_AGREE" means the user has not yet accepted, so
                    // startup stops at the dialog until they tap agree.
                    if (TextUtils.isEmpty(ACache.get(App.context).getAsString("IS_AGREE"))){
                        showAgree()
                    } else {
                        loadInit()
                    }
                }
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Push setup errors are only printed, so navigation still happens; SINGLE_TOP plus finish
     * leaves MainActivity as the only screen from this flow.
     */
    private fun goToMainActivity() {
        try {
            JPushInterface.setDebugMode(true) // 设置开启日志,发布时请关闭日志
            JPushInterface.init(this) // 初始化 JPush

            JPushInterface.setAlias(this, 10086, "10086");
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finish()
    }


    /**
     * Returns false on the first DENIED entry; an empty results array counts as all granted.
     */
    private fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }


    /**
     * 用户权限处理
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 结果
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any result for this request, whether granted or denied, goes on to loadSplashAd.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            /* 权限已经申请完成 */
            loadSplashAd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            AppManager.getAppManager().finishActivity(this)
        } catch (e: Exception) {

        }
        try {
            // Passing null clears every pending init and countdown message, so none fires after
            // the activity is gone.
            mHandler.removeCallbacksAndMessages(null)
        } catch (ex: Exception) {

        }

    }

    /**
     * Returning true for HOME and BACK skips the default handling, so Back cannot leave the splash
     * during startup.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK)
            return true
        else
            return super.onKeyDown(keyCode, event)
    }

    /**
     * Downloads the image into the "ads" directory, with the second argument of setPath marking
     * that path as a directory. The jump URL rides along as the task tag, and both are stored in
     * ACache only when the download completes. setForceReDownload fetches the file again even if
     * it is already present.
     */
    fun downloadAds(imgurl: String, jumpUrl: String) {
        var jumpUrl1 = jumpUrl
        if (TextUtils.isEmpty(jumpUrl1)) jumpUrl1 = ""
        FileDownloader.setup(this)
        FileDownloader
                .getImpl()
                .create(imgurl)
                .setPath(this@SplashActivity.getExternalFilesDir("ads")!!.absolutePath, true)
                .setForceReDownload(true)
                .setTag(jumpUrl1)
                .setListener(object : FileDownloadListener() {
                    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        Log.i("lmj", "pending")
                    }

                    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        // Logs the percentage and the byte counts; for example 512 of 2048 bytes
                        // logs "25.0,512/2048".
                        Log.i("lmj", (soFarBytes * 100.0f / totalBytes).toString() + "," + soFarBytes + "/" + (totalBytes))
                    }

                    override fun completed(task: BaseDownloadTask?) {
                        try {
                            aCache.put("ads_imgFile", task!!.getTargetFilePath());
                            aCache.put("ads_imgJumpUrl", task.getTag().toString());
                        } catch (e: Exception) {

                        }
                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        Log.i("lmj", "paused")
                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        Log.i("lmj", e.toString())
                    }

                    override fun warn(task: BaseDownloadTask?) {
                        Log.i("lmj", "warn")
                    }
                }).start()
    }

    /**
     * 申请相关权限
     */
    private fun checkAndRequestPermission(): Boolean {
        // Below Android M, permissions are granted at install time, so there is nothing to
        // request.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return true
        }
        val lackedPermission = ArrayList<String>()//用来记录用户没有给予的权限
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE)
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        // Returns true only when none of the three permissions is missing; otherwise it starts the
        // system request and returns false, and the answer arrives in onRequestPermissionsResult.
        if (lackedPermission.isEmpty()) {
            //权限已经被全部授予, 跳过相关的请求处理
            return true
        } else {
            //请求权限方法
            val requestPermissions: Array<String> = lackedPermission.toTypedArray()//将列表转换为数组
            ActivityCompat.requestPermissions(this, requestPermissions, PERMISSIONS_REQUEST_CODE)
        }
        return false
    }

    private fun loadSplashAd() {
    }

    /**
     * Opens MainActivity only for a launcher start, but always finishes the splash; the zero
     * transitions remove the exit animation.
     */
    fun next() {
        try {
            if (isLauncher()) {
                goToMainActivity()
            }
            finish()
            overridePendingTransition(0, 0)
        } catch (e: Exception) {

        }
    }

    /**
     * 是否从桌面图标启动
     * @return boolean
     */
    private fun isLauncher(): Boolean {
        val intent: Intent? = intent
        // Requires both the LAUNCHER category and the MAIN action; a null intent, or either one
        // missing, yields false.
        if (intent !== null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.action)) {
            return true
        } else {
            return false
        }
    }

    private fun showAgree() {
        /**
         * 是否弹出框了
         */
        isDialog = true
        // Not cancelable, so the only ways out are the agree and decline buttons.
        val builder: AlertDialog.Builder = AlertDialog.Builder(this,
                R.style.MyDialog)
        builder.setCancelable(false)
        val dialog = builder.create()
        val dialogContentView = LayoutInflater.from(this).inflate(R.layout.dlg_useragree, null)
        val tvContent: TextView = dialogContentView.findViewById(R.id.tvContent)
        val tvAgree: TextView = dialogContentView.findViewById(R.id.tvAgree)
        val tvNo: TextView = dialogContentView.findViewById(R.id.tvNo)
        setTextByHtml(tvContent)
        // The dialog is shown before its window width is set to 308dp and before the custom layout
        // is installed with setContentView.
        dialog.show();
        val dialogWindow = dialog.window!!
        val lp = dialogWindow.attributes
        lp.width = CommonUtils.dpToPx(this, 308F)
        dialogWindow.attributes = lp
        dialog.setContentView(dialogContentView)
        // Tapping anywhere on the text opens the agreement PDF in PdfOnlineActivity.
        tvContent.setOnClickListener {
            PdfOnlineActivity.startActivity(this, "用户协议", "http://rental-app.example/api/source/user_agreement.pdf")
        }
        tvAgree.setOnClickListener {
            try {
                dialog.dismiss()
                // The flag is stored before loadInit so that later launches skip the dialog even
                // if startup fails afterwards.
                ACache.get(this).put("IS_AGREE", "1")
                loadInit()
            } catch (e: Exception) {

            }

        }
        tvNo.setOnClickListener {
            try {
                dialog.dismiss()
                // Declining closes the splash without storing the flag, so the dialog appears
                // again on the next launch.
                finish()
            } catch (e: Exception) {

            }


        }
    }

    private fun setTextByHtml(tvContent: TextView) {
        val text = "请你务必审慎阅读、充分理解“用户协议”各条款，包括不限于：为向您提供分享、导航等服务，让您更方便的使用App，我们需要收集您的设备信息、获取定位、拨打电话等应用授权。\n" +
                "您可以阅读".trimIndent() + "<font color='#ff0000'>《用户协议》</font>" + "全文了解详细信息。如您同意，请点击“同意”开始接受我们的服务。"


        // fromHtml turns the font tag into a red span around the agreement title.
        var spanned = Html.fromHtml(text)
        tvContent.text = spanned
    }
}
