/*
 * Hosts a single-page app, loaded from local files into a Tencent X5 WebView, and gives that page
 * native features through a JavaScript bridge. Page loading is gated so that it starts once: when
 * a cached or fresh AMap location is available, when location permission is refused, or through a
 * fallback message about 100 ms after initView. Each bridge method does its native work and
 * replies by loading a "javascript:appBack…(…)" URL into the same WebView, posted to the view's
 * queue. Results from other screens arrive through onRequestPermissionsResult, the EasyPermissions
 * callbacks, onActivityResult, EventBus events and mHandler, and are sent back to the page the
 * same way. Shared fields (the location, the pending upload callback, the pay state and the
 * back-key switch) connect the bridge to those callbacks.
 */
package sc.com.househire.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.alipay.sdk.app.PayTask
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.PoiItem
import com.google.gson.Gson
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebStorage
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.smtt.sdk.WebViewDatabase

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import sc.com.househire.BuildConfig
import sc.com.househire.R
import sc.com.househire.appupdate.AppUpdateModel
import sc.com.househire.appupdate.AppVersionBean
import sc.com.househire.base.BaseActivity
import sc.com.househire.base.BaseResponse
import sc.com.househire.base.BaseSubscriberNoToast
import sc.com.househire.bean.BackJSLocationBean
import sc.com.househire.bean.BackJSOneLocationAddrBean
import sc.com.househire.bean.LoginWXEvent
import sc.com.househire.bean.ShareWXEvent
import sc.com.househire.mvp.model.MainModel
import sc.com.househire.util.ACache
import sc.com.househire.util.AppManager
import sc.com.househire.util.Base64Util
import sc.com.househire.util.CommonUtils
import sc.com.househire.util.FileUtil
import sc.com.househire.util.GZIPUtil
import sc.com.househire.util.IsInstallApp
import sc.com.househire.util.MapUtil
import sc.com.househire.util.PayResult
import sc.com.househire.util.WechatUtils
import sc.com.househire.util.lxtool.LxStatusBarTool
import sc.com.househire.view.StatusView
import sc.com.househire.view.bottommenu.BottomMenuFragment
import sc.com.househire.view.bottommenu.MenuItem
import sc.com.mobileoffice.util.ImageSelectorUtil

/**
 * The layout must contain ll_root (a FrameLayout whose first child has FrameLayout params),
 * webView and StatusView, because the code looks each of them up by id.
 */
class MainActivity : BaseActivity() {


    companion object {
        /**
         * Starts this screen with an explicit intent to this class and adds no flags.
         */
        fun startActivity(context: Context) {
            val intent = Intent()
            intent.setClass(context, MainActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Clearing the WebView history means canGoBack() is false afterwards, so the next back press
     * goes to the double-press exit branch of onKeyUp. Any failure in the lookup is swallowed.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        try {
            findViewById<WebView>(sc.com.househire2.R.id.webView).clearHistory()
        }catch (e:Exception){}
    }


    /**
     * super.onCreate must inflate this layout before onCreate below looks up ll_root.
     */
    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * The child of ll_root whose height is adjusted by hand while the soft keyboard is open.
     */
    private var mChildOfContent: View? = null
    private var frameLayoutParams: FrameLayout.LayoutParams? = null

    /**
     * The visible height measured on the last layout pass. Because it starts at 0, the first
     * layout pass always applies a height.
     */
    var usableHeightPrevious = 0
    /**
     * mChildOfContent is fetched before the listener can fire. frameLayoutParams is also set
     * before any callback, because global-layout callbacks run later on the main thread. Both !!
     * lookups throw if ll_root has no child.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //界面布置发生改变时
        mChildOfContent = findViewById<FrameLayout>(R.id.ll_root).getChildAt(0)
        findViewById<FrameLayout>(R.id.ll_root).viewTreeObserver
                .addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
        frameLayoutParams = mChildOfContent!!
            .layoutParams as FrameLayout.LayoutParams


    }
    /**
     * Asks for permissions, restores the last cached location, and schedules the fallback page
     * load. All three steps can lead to loadWebView, which runs only once.
     */
    override fun initView() {
        //分配 定位权限
        try {
            setNoStatusBar()
            // When all three permissions are already held, location starts right away. Otherwise
            // the answer comes back under reqCode_qx_loaction in onRequestPermissionsResult or
            // onPermissionsDenied.
            if (EasyPermissions.hasPermissions(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                startLocation()
            } else {
                EasyPermissions.requestPermissions(this, "需要存储和定位权限",
                    reqCode_qx_loaction,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }catch (e:Exception){}

        // The cache is opened here and filled by mLocationListener, using the same five keys read
        // below.
        aCache = ACache.get(this)
        try {
            curlon = aCache.getAsString("LOCATION_longitude").toDouble()
            curlat = aCache.getAsString("LOCATION_latitude").toDouble()
            curArea = aCache.getAsString("LOCATION_DISTRICT")
            curCity = aCache.getAsString("LOCATION_CITY")
            curProvince = aCache.getAsString("LOCATION_PROVINCE")
            // The 0.0 default fails this check, so only a stored longitude above 1.0 together with
            // a non-empty city counts as a usable cached fix.
            if (curlon > 1.0
                && !TextUtils.isEmpty(curCity)
            ) {
                //显示界面
                loadWebView()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Even with no location, the loadWeb message arrives about 100 ms later. mHandler then
        // calls loadWebView unless it has already run.
        mHandler.sendEmptyMessageDelayed(loadWeb, 100)//就算卡在定位 也会显示
    }

    override fun initListener() {
    }

    /**
     * false keeps this startup check silent: no loading spinner, and no toast when the version is
     * current or the request fails.
     */
    override fun initData() {
        getAppVersionInfo(false)
    }

    /**
     * Returns the height of the window area not covered by system UI or the keyboard. For example,
     * a frame with top 60 and bottom 1260 gives 1200.
     */
    private fun computeUsableHeight(): Int {
        val r = Rect()
        mChildOfContent!!.getWindowVisibleDisplayFrame(r)
        return r.bottom - r.top
    }

    /**
     * Works around the keyboard covering inputs in a status-bar-less layout. Example: root height
     * 2000 and visible height 1200 give a difference of 800, which is more than 2000/4 = 500. With
     * a 60 px status bar the child height becomes 1200 + 60 = 1260. With the keyboard closed the
     * difference is 0 and the height goes back to 2000.
     */
    private fun possiblyResizeChildOfContent() {
        try {
            val usableHeightNow = computeUsableHeight()
            // requestLayout below triggers another global-layout callback. This equality check
            // stops that second pass from changing anything again.
            if (usableHeightNow != usableHeightPrevious) {
                val usableHeightSansKeyboard =
                    findViewById<FrameLayout>(R.id.ll_root).getHeight()
                val heightDifference = usableHeightSansKeyboard - usableHeightNow
                // The quarter threshold separates a keyboard from small changes in the visible
                // frame.
                if (heightDifference > usableHeightSansKeyboard / 4) { // 键盘弹出
                    // The status bar height is added back because the visible-frame height from
                    // computeUsableHeight excludes the area above r.top.
                    frameLayoutParams!!.height = (usableHeightSansKeyboard - heightDifference
                            + LxStatusBarTool.getStatusbarHeight(this))
                } else { // 键盘关闭
                    frameLayoutParams!!.height = usableHeightSansKeyboard
                }
                // The height is stored before the comparison value, so the next callback sees this
                // pass as done.
                mChildOfContent!!.requestLayout()
                usableHeightPrevious = usableHeightNow
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Set on the first call so that the several callers (initView, the location listener, the
     * permission paths and mHandler) configure and load the page only once.
     */
    var hadLoadWebView = false
    /**
     * Configures the WebView, installs the bridge and the URL and chooser handlers, then loads the
     * local index page. Calls after the first one return at once.
     */
    fun loadWebView() {
        if (hadLoadWebView) {
            return
        }
        hadLoadWebView = true

        val webView = findViewById<WebView>(sc.com.househire2.R.id.webView)
        try {
            webView.clearHistory()
        } catch (e: java.lang.Exception) {

        }
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        // The page reaches AndroidtoJs as window.ctdcAppNative. Bridge calls can arrive off the
        // main thread, which is why the bridge methods post their replies to the view.
        webView.addJavascriptInterface(AndroidtoJs(webView, this),
            "ctdcAppNative")
        //---- Webview setting设置-----------------
        findViewById<WebView>(R.id.webView).settings.defaultTextEncodingName = "UTF-8"
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.blockNetworkImage = false
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).isHorizontalScrollBarEnabled = false
        findViewById<WebView>(R.id.webView).isVerticalScrollBarEnabled = false
        findViewById<WebView>(R.id.webView).settings.setGeolocationEnabled(true)
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true // 定位
        webSettings.databaseEnabled = true
        // 8 MB, that is 8 × 1024 × 1024 = 8,388,608 bytes, passed as a Long.
        val cacheSize = 8 * 1024 * 1024 // 8MB
        findViewById<WebView>(R.id.webView).settings.setAppCacheMaxSize(cacheSize.toLong())
        val appCachePath = applicationContext.cacheDir.absolutePath
        findViewById<WebView>(R.id.webView).settings.setAppCachePath(appCachePath)
        findViewById<WebView>(R.id.webView).settings.allowFileAccess = true
        findViewById<WebView>(R.id.webView).settings.setAppCacheEnabled(true)
        webSettings.setAllowFileAccessFromFileURLs(true)
        webSettings.setAllowUniversalAccessFromFileURLs(true)
        //启用地理定位
        webSettings.setGeolocationEnabled(true)
        //设置定位的数据库路径
        val dir = applicationContext.getDir("database", MODE_PRIVATE)
        val geolocationDatabasePath = dir.path
        webSettings.setGeolocationDatabasePath(geolocationDatabasePath)
        // Mixed-content mode exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<WebView>(R.id.webView).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        //------- 缓存设置完毕---------------------------------------
        // 定位
        webView.settings.setGeolocationEnabled(true)
        webView.setWebChromeClient(object : WebChromeClient() {})
        // Routes navigations by scheme. Each branch returns true, so the WebView never loads these
        // URLs itself, and the started intents decide what happens.
        webView.setWebViewClient(object :
            WebViewClient() {

            //处理其他支付
            override fun shouldOverrideUrlLoading(webView: WebView?, url: String): Boolean {
                // WeChat pay URLs are handed to the WeChat app. If no app handles the intent,
                // ActivityNotFoundException is caught and the user sees a toast.
                if (url.startsWith("weixin://wap/pay?")) { //如果是微信支付
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    val uri = Uri.parse(url)
                    intent.data = uri
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        toast("未检测到微信客户端，请安装后重试。")
                    }
                    return true
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: java.lang.Exception) {
                        AlertDialog.Builder(this@MainActivity)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装") { _: DialogInterface?, _: Int ->
                                val alipayUrl = Uri.parse("https://d.alipay.com")
                                startActivity(Intent.parseUri(alipayUrl.toString(), 0))
                            }.setNegativeButton("取消", null).show()
                    }
                    return true
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    // 网页用浏览器打开：带原生接口的 WebView 只显示本地页面
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                }
                return true
            }


            // Shows the loading indicator for every page start. onPageFinished hides it again.
            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?,
            ) { //开始加载
                super.onPageStarted(view, url, favicon)
                try {
                    showLoading()
                } catch (e: java.lang.Exception) {

                }
            }

            override fun onPageFinished(webView: WebView?, s: String?) { //加载完成
                super.onPageFinished(webView, s)
                try {
                    dismissLoading()
                } catch (e: java.lang.Exception) {
                }
            }
        })
        // This chrome client handles file inputs in the page.
        findViewById<WebView>(R.id.webView).setWebChromeClient(object : WebChromeClient() {
            // The older chooser path only stores the single-URI callback.
            override fun openFileChooser(
                uploadMsg: ValueCallback<Uri>?,
                acceptType: String?,
                capture: String?,
            ) {
                Log.i("lmj", "aaa")
                this@MainActivity.uploadMsg = uploadMsg
            }

            // Stores the callback and starts the photo picker, either now or after permission is
            // given. onPermissionsGranted resumes the pick, and onPermissionsDenied answers null.
            // Returning true tells the WebView the result will come later through mUploadMsgs.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?,
            ): Boolean {
                try {
                    mUploadMsgs = filePathCallback
                    this@MainActivity.fileChooserParams = fileChooserParams
                    if (EasyPermissions.hasPermissions(this@MainActivity,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        //有了 - 直接获取数据即可
                        toSelectPhoto()
                    } else {
                        EasyPermissions.requestPermissions(this@MainActivity, "需要拍照和存储权限",
                            RC_CAMERA_AND_EXTERNAL_STORAGE_webselect,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)

                    }
                } catch (ex: ActivityNotFoundException) {
                }
                return true
            }
        })
        //加载本地html
        val cachePath = getExternalFilesDir("h5")
        val loadFile = "file://" + cachePath!!.absolutePath + "/h5/index.html"
        webView.loadUrl(loadFile)
    }

    // 选择一张图片，回传给网页的文件选择回调
    fun toSelectPhoto() {
        ImageSelectorUtil.selectImage(this, 1) {
            if (it != null && it.size > 0) {
                val file = File(it[0].realPath)
                val results = Intent()
                val uri = FileUtil.file2Uri(this@MainActivity, file)
                results.data = uri
                results.flags =
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The callback may already be answered and cleared, for example by the denial
                    // path. Each callback is answered once and then set to null.
                    if (mUploadMsgs == null) {
                        return@selectImage
                    }
                    mUploadMsgs!!.onReceiveValue(arrayOf(uri))
                    mUploadMsgs = null
                }
            }
        }
    }

    /**
     * Reuses one client and starts continuous high-accuracy fixes every 2000 ms, with address data
     * so that city, province and district are filled in. Mock locations are refused. The fixes
     * keep coming until onDestroy.
     */
    private fun startLocation() {
        if (null == mLocationClient) {
            mLocationClient = AMapLocationClient(applicationContext)
        }
        mLocationClient?.setLocationListener(mLocationListener)
        //设置定位参数
        val option = AMapLocationClientOption()
        // 设置定位模式
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // 设置是否返回地址信息
        option.isNeedAddress = true
        // 设置定位间隔,单位毫秒
        option.interval = 2000
        option.isMockEnable = false
        mLocationClient?.setLocationOption(option)
        // 启动定位
        mLocationClient?.startLocation()
    }

    /**
     * Created on the first startLocation and released in onDestroy.
     */
    var mLocationClient: AMapLocationClient? = null
    /**
     * Stays 0.0 until a fix or a cache read. initView treats values of 1.0 or less as no location.
     */
    var curlon = 0.0
    var curlat = 0.0
    /**
     * Assigned in initView and used by the location listener and by the save and get bridge
     * methods.
     */
    lateinit var aCache: ACache

    /**
     * Used by toReqOrder to query an order after the user returns from payment.
     */
    var mainModel: MainModel = MainModel()
    val mModelUpdate: AppUpdateModel by lazy { AppUpdateModel() }


    /**
     * Request code shared by the EasyPermissions request in initView and by the permission
     * callbacks.
     */
    val reqCode_qx_loaction = 2001
    /**
     * Camera request made by scanQrcode. When granted, the scanner is opened from
     * onRequestPermissionsResult.
     */
    val reqCode_qx_camera = 2002
    /**
     * Scanner result code. onActivityResult turns its result into appBackJsQrcode.
     */
    val req_res_qrcode = 1001

    var MsgCode_ads = 201

    var elseTime = 0

    /**
     * onActivityResult treats this code as an image-picker result for the page's chooser.
     */
    val REQUEST_SELECT_FILE_CODE = 5011


    /**
     * Filled by openFileChooser.
     */
    var uploadMsg: ValueCallback<Uri>? = null

    var photoIsCrop = false//H5的图片是否 需要裁剪后返回

    /**
     * An empty curCity is how getlocation decides there is no location.
     */
    var curCity: String = ""
    var curProvince: String = ""
    var curArea: String = ""

    /**
     * Runs on every fix. On success (errorCode 0) it updates the fields and the cache keys read
     * back by initView, loads the page if it is not loaded yet, and clears the stored error. On
     * failure it keeps the SDK's error text for getlocation to report.
     */
    private val mLocationListener =
        AMapLocationListener { location ->
            if (null != location) {
                try {
                    if (location.errorCode == 0) {
                        //定位成功回调信息，设置相关消息
                        curlon = (location.longitude) //获取经度
                        curlat = (location.latitude) //获取纬度
                        curCity = location.city //城市信息
                        curProvince = location.province //省信息
                        curArea = location.district //地区信息
                        aCache.put("LOCATION_longitude", location.longitude.toString() + "")
                        aCache.put("LOCATION_latitude", location.latitude.toString() + "")
                        aCache.put("LOCATION_CITY", location.city)
                        aCache.put("LOCATION_PROVINCE", location.province)
                        aCache.put("LOCATION_DISTRICT", location.district)

                        if(!hadLoadWebView){
                            //显示界面
                            loadWebView()
                        }
                        dingweiErrorInfo = ""
                        Log.i("定位",
                            location.altitude.toString() + "," + location.latitude + location.getLocationDetail())
                    } else {
                        //显示定位失败
                        dingweiErrorInfo = location.errorInfo

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


    /**
     * Empty while the last fix succeeded. getlocation falls back to a default text when it is
     * empty.
     */
    var dingweiErrorInfo = ""//定位错误信息


    /**
     * Handles the codes requested through ActivityCompat and EasyPermissions: location, camera,
     * and the two phone-state codes used by the IMEI and IMSI bridge calls.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A refused location request still loads the page, so the app is not stuck. getlocation
        // then reports failure.
        if (requestCode == reqCode_qx_loaction) {
            if (grantResults.isNotEmpty() && grantResults[0] === PackageManager.PERMISSION_GRANTED) {
                startLocation()
            } else {
                //显示 定位错误
                loadWebView()
            }
        } else if (requestCode == reqCode_qx_camera) {
            if (grantResults.isNotEmpty() && grantResults[0] === PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(Intent(this@MainActivity, CaptureActivity::class.java), req_res_qrcode)
            }

        }else if(requestCode==reqPermissions_getIMI){
            //请求手机硬件信息
            if (grantResults.isNotEmpty() && grantResults[0] === PackageManager.PERMISSION_GRANTED) {
                try {
                    val imei = CommonUtils.getIMEI(this@MainActivity)
                    if (TextUtils.isEmpty(imei)) {
                        //回调错误信息
                        backJSgetImeiFail()
                    } else {
                        backJSgetImeiSuccess(imei)
                    }
                } catch (e: Exception) {
                    //回调错误
                    backJSgetImeiFail()
                }
            } else {
                //回调错误
                backJSgetImeiFail()
            }
        }else if(requestCode==reqPermissions_getIMSI){
            //请求手机硬件信息
            if (grantResults.isNotEmpty() && grantResults[0] === PackageManager.PERMISSION_GRANTED) {
                try {
                    val imsi = CommonUtils.getIMSI(this@MainActivity)
                    if (TextUtils.isEmpty(imsi)) {
                        //回调错误信息
                        backJSgetImsiFail()
                    } else {
                        backJSgetImsiSuccess(imsi)
                    }
                } catch (e: Exception) {
                    //回调错误
                    backJSgetImsiFail()
                }
            } else {
                //回调错误
                backJSgetImsiFail()
            }
        }


    }


    /**
     * The picker opens only when all three requested permissions come back granted in this
     * callback. A partial grant does nothing here.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        if (requestCode == RC_CAMERA_AND_EXTERNAL_STORAGE_webselect) {
            if (perms.size == 3) {
                toSelectPhoto()
            }
        }
    }

    /**
     * Location refused: the page is loaded anyway. Chooser refused: the pending file callback is
     * answered with null, which releases the page's file input. Either way, a permanent refusal
     * offers the system settings screen.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == reqCode_qx_loaction) {
            loadWebView()
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                Toast.makeText(this, "已拒绝存储和定位权限并不再询问", Toast.LENGTH_SHORT).show()
                AppSettingsDialog.Builder(this)
                    .setTitle("权限请求")
                    .setRationale("此功能需要存储和定位权限，否则无法正常使用，是否打开设置")
                    .setPositiveButton("好")
                    .setNegativeButton("不行")
                    .build().show()
            }
        } else if (requestCode == RC_CAMERA_AND_EXTERNAL_STORAGE_webselect) {
            try {
                if (mUploadMsgs != null) {
                    // A null value tells the WebView the pick was cancelled.
                    mUploadMsgs!!.onReceiveValue(null)
                    mUploadMsgs = null
                }
            } catch (e: Exception) {

            }
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                Toast.makeText(this, "已拒绝相册权限并不再询问", Toast.LENGTH_SHORT).show()
                AppSettingsDialog.Builder(this)
                    .setTitle("权限请求")
                    .setRationale("此功能需要相册权限，否则无法正常使用，是否打开设置")
                    .setPositiveButton("好")
                    .setNegativeButton("不行")
                    .build().show()
            }
        }
    }

    /**
     * Routes results from the image picker, the QR scanner and the map picker back into the page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SELECT_FILE_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                try {
                    if (mUploadMsgs != null) {
                        mUploadMsgs!!.onReceiveValue(null)
                        mUploadMsgs = null
                    }
                } catch (e: Exception) {

                }
            } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                if (data != null) {
                    val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>?
                    if (images!!.size > 0) {
                        val file = File(images[0].path)
                        val results = Intent()
                        val uri = FileUtil.file2Uri(this, file)
                        results.data = uri
                        results.flags =
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Without a pending callback there is no one to answer, so the method
                            // returns early.
                            if (mUploadMsgs == null) {
                                return
                            }
                            mUploadMsgs!!.onReceiveValue(arrayOf(uri))
                            mUploadMsgs = null
                        }
                    }
                }
            }
        } else if (requestCode == req_res_qrcode) {
            // On success the scan text is sent as a quoted JS string. A missing scan text becomes
            // the text null. Any other outcome sends the number -200.
            if (data != null) {
                val bundle = data.extras
                if (resultCode == Activity.RESULT_OK) {
                    // 扫码内容放进 JS 字符串前先转义
                    val content = bundle!!.getString("result_string")
                        ?.let { CommonUtils.jsString(it) }
                    //回调 h5 结果
                    val url = "javascript:appBackJsQrcode('$content')"
                    findViewById<WebView>(R.id.webView).post(Runnable {
                        findViewById<WebView>(R.id.webView).loadUrl(url)
                    })
                } else {
                    findViewById<WebView>(R.id.webView).post(Runnable {
                        findViewById<WebView>(R.id.webView).loadUrl("javascript:appBackJsQrcode(-200)")
                    })

                }
            } else {
                findViewById<WebView>(R.id.webView).post(Runnable {
                    findViewById<WebView>(R.id.webView).loadUrl("javascript:appBackJsQrcode(-200)")
                })
            }
        } else if (requestCode == 200) {
            val stringBack1 = BackJSOneLocationAddrBean()
            if (resultCode == 2001) {
                val poiItem = data!!.getParcelableExtra<PoiItem>("data")
                stringBack1.province = poiItem!!.provinceName //省
                stringBack1.city = poiItem.cityName //市 （市区）
                stringBack1.area = poiItem.adName //区（区县）

                stringBack1.addr = poiItem.snippet //详细地址
                stringBack1.name = poiItem.title //地址名字
                stringBack1.longitude = poiItem.latLonPoint.longitude //经度
                stringBack1.latitude = poiItem.latLonPoint.latitude //纬度
                stringBack1.code = 200
                stringBack1.msg = "成功"
            } else {
                stringBack1.code = -200
                stringBack1.msg = "没有选择位置"
            }
            // The bean is serialised with Gson and placed inside single quotes as
            // appBackJsgetOnelocationAddr's argument.
            val onelocationAddr = "javascript:appBackJsgetOnelocationAddr('" + Gson().toJson(stringBack1) + "')"
            findViewById<WebView>(R.id.webView).post(Runnable { findViewById<WebView>(R.id.webView).loadUrl(onelocationAddr) })
        }
    }


    //android与js 互动
    inner class AndroidtoJs(var mwebView: WebView, var mcontext: Context) {
        /**
         * 分享到微信
         */
        @JavascriptInterface
        fun shareToWX(img: String) {
            // Expects a data URL such as "data:image/png;base64,<payload>". Without the "base64,"
            // marker, index 1 is out of range and the catch replies -200. A successful share is
            // reported later by onGetMessage(ShareWXEvent).
            try {
                val imgData = img.split("base64,").toTypedArray()
                val decode = Base64Util.decode(imgData[1])
                wxshare(0, decode)
            } catch (e: Exception) {
                findViewById<WebView>(R.id.webView).post(Runnable { findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSshareToWX(-200)") })
            }
        }

        /**
         * 分享到微信朋友圈
         */
        @JavascriptInterface
        fun shareToWXPYQ(img: String) {
            // Same as shareToWX, but with scene flag 1 (timeline) instead of 0.
            try {
                val imgData = img.split("base64,").toTypedArray()
                val decode = Base64Util.decode(imgData[1])
                wxshare(1, decode)
            } catch (e: Exception) {
                findViewById<WebView>(R.id.webView).post(Runnable { findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSshareToWX(-200)") })
            }
        }

        /**
         * 保存图片到本地
         */
        @JavascriptInterface
        fun saveImgToPhone(img: String) {
            // Replies 200 only when FileUtil returned a file that exists. A null file, a missing
            // file, a missing "base64," marker or any exception gives -200.
            var code = 200
            try {
                val imgData = img.split("base64,").toTypedArray()
                val file = FileUtil.saveBase64toFile(imgData[1], this@MainActivity)
                if (file != null && file.exists()) {
                    code = 200
                } else {
                    code = -200
                }
            } catch (e: Exception) {
                code = -200
            }
            val url = "javascript:appbackJSsaveImgToPhone($code)"
            findViewById<WebView>(R.id.webView).post(Runnable { findViewById<WebView>(R.id.webView).loadUrl(url) })
        }

        /**
         * 是否开启裁剪界面
         * @param code 0 否 1是
         */
        @JavascriptInterface
        fun setGetPhoneImgIsCrop(code: Int) {
            // Values other than 0 and 1 leave photoIsCrop unchanged but still get the reply 200.
            when (code) {
                0 -> { //不裁剪
                    photoIsCrop = false
                }
                1 -> {//开启裁剪
                    photoIsCrop = true
                }
            }
            findViewById<WebView>(R.id.webView).post(Runnable {
                findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSsetGetPhoneImgIsCrop(200)")
            })
        }


        /**
         * 获取一个定位地址
         */
        @JavascriptInterface
        fun getOnelocationAddr() {
            // The chosen place comes back through onActivityResult under request code 200.
            MapActivity.startActivity(this@MainActivity)
        }

        /**
         * 获取当前位置信息
         */
        @JavascriptInterface
        fun getlocation() {
            // Replies with either the current fix or an error. The position is converted with
            // MapUtil.gcj02_To_Bd09, and index 0 is used as latitude and index 1 as longitude. The
            // JSON is placed inside single quotes.
            val stringBack = BackJSLocationBean()
            try {
                if (!TextUtils.isEmpty(curCity)) {
                    val g = MapUtil.gcj02_To_Bd09(curlat, curlon)
                    stringBack.latitude = g[0] //纬度
                    stringBack.longitude = g[1] //经度

                    stringBack.city = curCity
                    stringBack.province = curProvince
                    stringBack.area = curArea

                    stringBack.code = 200
                    stringBack.msg = "成功"
                } else {
                    stringBack.code = -200
                    // The stored SDK error text is reused. Only when it is empty does the default
                    // failure text replace it.
                    if (TextUtils.isEmpty(dingweiErrorInfo)) {
                        dingweiErrorInfo = "定位失败"
                    }
                    stringBack.msg = dingweiErrorInfo
                }
            } catch (e: Exception) {
                stringBack.code = -200
                if (TextUtils.isEmpty(dingweiErrorInfo)) {
                    dingweiErrorInfo = "定位失败"
                }
                stringBack.msg = dingweiErrorInfo
            }
            val getlocation = "javascript:appbackJSgetLocation('" + Gson().toJson(stringBack) + "')"
            mwebView.post { mwebView.loadUrl(getlocation) }
        }

        /**
         * 更新H5
         * @param downloadPath 下载链接
         */
        @JavascriptInterface
        fun updateH5(downloadPath: String) = runOnUiThread {
            // The whole body runs via runOnUiThread, so the call returns to the page at once. The
            // dialog cannot be cancelled and stays up until the download completes or fails.
            val dialog = AlertDialog.Builder(this@MainActivity)
            dialog.setCancelable(false)
            val create = dialog.create()
            create.show()
            val inflate = LayoutInflater.from(this@MainActivity)
                .inflate(R.layout.dlg_updateh5, null)
            val tvProgressBar = inflate.findViewById<ProgressBar>(R.id.tvProgressBar)

            val tvNum = inflate.findViewById<TextView>(R.id.tvNum)

            create.setContentView(inflate)
            // setPath(dir, true) treats the path as a directory, and setForceReDownload fetches
            // again even when a file is already there.
            FileDownloader.setup(this@MainActivity)
            FileDownloader.getImpl().create(downloadPath)
                .setPath(getExternalFilesDir("h5zip")!!.absolutePath, true)
                .setForceReDownload(true)
                .setListener(object : FileDownloadListener() {
                    override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}
                    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        // Percent is computed by integer division. For example, 300,000 of
                        // 1,200,000 bytes gives 25.
                        tvProgressBar.progress = soFarBytes * 100 / totalBytes
                        tvNum.text = "更新数据" + soFarBytes * 100 / totalBytes + "%"
                    }

                    // Unpacking runs on the io scheduler and the result is handled on the main
                    // thread. The downloaded archive is deleted whether unpacking succeeds or
                    // fails, and only success reloads the page.
                    override fun completed(task: BaseDownloadTask) {
                        create.dismiss()
                        val targetFilePath = task.targetFilePath
                        // 页面从 h5 目录加载，更新包解压到那里
                        val uncompressPath = getExternalFilesDir("h5")!!.absolutePath
                        Observable
                            .create(ObservableOnSubscribe<Boolean> { e: ObservableEmitter<Boolean> ->
                                try {
                                    // Extracts into the h5 directory that loadWebView reads
                                    // index.html from, so the reload picks up the new files.
                                    GZIPUtil.unGzip(targetFilePath, uncompressPath)
                                    e.onNext(true)
                                } catch (ex: java.lang.Exception) {
                                    e.onNext(false)
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Observer<Boolean> {
                                override fun onSubscribe(d: Disposable) {
                                }

                                override fun onNext(o: Boolean) { //解压完成 -需要删除原来的文件
                                    val file = File(targetFilePath)
                                    if (file.exists()) {
                                        file.delete()
                                    }
                                    when (o) {
                                        true -> {
                                            toast("更新成功")
                                            val toUrl = "javascript:window.location.reload()"
                                            findViewById<WebView>(R.id.webView).post(Runnable { findViewById<WebView>(R.id.webView).loadUrl(toUrl) })
                                        }
                                        false -> {
                                            toast("更新失败")
                                        }
                                    }
                                }

                                override fun onError(e: Throwable) {}
                                override fun onComplete() {}
                            })
                    }

                    // The progress dialog is closed on a download error.
                    override fun error(task: BaseDownloadTask, e: Throwable) {

                        create.dismiss()
                        toast("更新失败")
                    }

                    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    }

                    // warn gets the same handling as error.
                    override fun warn(task: BaseDownloadTask) {

                        create.dismiss()
                        toast("更新失败")
                    }
                }).start()
        }

        /**
         * 复制到剪切板
         *
         * @param copyStr 需要复制的字符串
         */
        @JavascriptInterface
        fun copyToPasteboard(copyStr: String) {
            // Replies 200 after the clip is set and -200 if anything throws.
            try {
                val clipboard =
                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                //创建普通字符型ClipData
                val mClipData = ClipData.newPlainText("Label", copyStr)
                //将ClipData内容放到系统剪贴板里。
                clipboard.setPrimaryClip(mClipData)
                mwebView.post { mwebView.loadUrl("javascript:appbackJScopyToPasteboard(200)") }
            } catch (e: java.lang.Exception) {
                mwebView.post { mwebView.loadUrl("javascript:appbackJScopyToPasteboard(-200)") }
            }
        }


        /**
         * 打电话
         *
         * @param phoneStr 需要打电话的号码
         */
        @JavascriptInterface
        fun callPhone(phoneStr: String) {
            //这里号码必须是字符串不能是整形
            val uri = Uri.parse("tel:$phoneStr")
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = uri
            startActivity(intent) //启动拨号程序
        }

        /**
         * 扫描二维码
         */
        @JavascriptInterface
        fun scanQrcode() {
            // Without the camera permission, the scan starts from onRequestPermissionsResult once
            // it is granted. With it, the scanner opens now. Either way the result returns in
            // onActivityResult.
            if (!EasyPermissions.hasPermissions(this@MainActivity, Manifest.permission.CAMERA)) {
                EasyPermissions.requestPermissions(this@MainActivity, "需要相机权限，才能正常使用功能",
                    reqCode_qx_camera,
                    Manifest.permission.CAMERA)
            } else {
                startActivityForResult(Intent(this@MainActivity, CaptureActivity::class.java), req_res_qrcode)
            }
        }

        /**
         * 保存内容
         */
        @JavascriptInterface
        fun saveValueByTaoYouAndroidApp(json: String) {
            // Takes {"key":…,"value":…}. A missing field is read as an empty string by optString.
            // Malformed JSON is swallowed and no reply is sent.
            try {
                val key = JSONObject(json).optString("key")
                val value = JSONObject(json).optString("value")
                aCache.put(key, value)
            } catch (e: java.lang.Exception) {
            }
        }

        /**
         * 获取值
         */
        @JavascriptInterface
        fun getValueByTaoYouAndroidApp(getKey: String) {
            // A stored value starting with "{", or a missing value, is inserted raw as JSON. Other
            // values are quoted. Example: {"a":1} gives {"key":"k","value":{"a":1}}, abc gives
            // {"key":"k","value":"abc"}, and nothing stored gives "value":null.
            try {
                val value = aCache.getAsString(getKey)
                val bvalue = if (!TextUtils.isEmpty(value)) {
                    value.trim()
                } else {
                    "null"
                }
                val json = if (bvalue.startsWith("{") || bvalue.equals("null")) { //是json
                    "{\"key\":" + JSONObject.quote(getKey) + ",\"value\":" + bvalue + "}"
                } else {
                    "{\"key\":" + JSONObject.quote(getKey) + ",\"value\":" + JSONObject.quote(bvalue) + "}"
                }
                // jsString escapes the JSON so it can sit inside the single-quoted JS argument.
                val backJs = "javascript:appBackJsTogetValueByTaoYouAndroidApp('" + CommonUtils.jsString(json) + "')"
                mwebView.post { mwebView.loadUrl(backJs) }
            } catch (e: java.lang.Exception) {
            }
        }

        /**
         * 打开导航
         * @param json 参数
         */
        @JavascriptInterface
        @Throws(JSONException::class)
        fun startNavi(json: String) {
            // Shows a three-item menu. The click positions 0, 1 and 2 match the order the items
            // were added. A missing coordinate becomes NaN through optDouble.
            val name = JSONObject(json).optString("name") //名字
            val latitude = JSONObject(json).optDouble("latitude") //目标-纬度
            val longitude = JSONObject(json).optDouble("longitude") //目标-经度
            val bottomMenuFragment = BottomMenuFragment(this@MainActivity)
                .addMenuItems(MenuItem("高德地图"))
                .addMenuItems(MenuItem("百度地图"))
                .addMenuItems(MenuItem("腾讯地图"))
            bottomMenuFragment.setOnItemClickListener { view, pos ->
                when (pos) {
                    0 -> {
                        if (IsInstallApp.isInstallApp(this@MainActivity, "com.autonavi.minimap")) {
                            //高德
                            val g = MapUtil.bd09_To_Gcj02(latitude, longitude)
                            MapUtil.openGaoDeNavi(
                                this@MainActivity, 0.0, 0.0,
                                null, g[0], g[1], name)
                            mwebView.post { mwebView.loadUrl("javascript:appBackJsToMap(200)") }
                        } else {
                            toast("请先安装高德地图")
                        }
                    }
                    1 -> {
                        if (IsInstallApp.isInstallApp(
                                this@MainActivity,
                                "com.baidu.BaiduMap")) {
                            MapUtil.openBaiDuNavi(
                                this@MainActivity,
                                0.0,
                                0.0,
                                null,
                                latitude,
                                longitude,
                                name)
                        } else {
                            toast("请先安装百度地图")
                        }
                    }
                    2 -> {
                        if (IsInstallApp.isInstallApp(this@MainActivity, "com.tencent.map")) { //腾讯
                            val g = MapUtil.bd09_To_Gcj02(latitude, longitude)
                            MapUtil.openTencentMap(
                                this@MainActivity, 0.0, 0.0, null, g[0], g[1],
                                name)
                            mwebView.post { mwebView.loadUrl("javascript:appBackJsToMap(200)") }
                        } else {
                            toast("请先安装腾讯地图")
                        }
                    }
                }
            }.show()
        }

        /**
         * 去导航
         */
        @JavascriptInterface
        @Throws(JSONException::class)
        fun toGuide(json: String) {
            val type = JSONObject(json).optString("type") //2高德
            //3百度 4腾讯
            val name = JSONObject(json).optString("name") //名字
            val latitude = JSONObject(json).optString("latitude") //目标-纬度
            val longitude = JSONObject(json).optString("longitude") //目标-经度
            if (type != null) {
                when (type) {
                    "2" -> if (IsInstallApp.isInstallApp(this@MainActivity, "com.autonavi.minimap")) { //高德
                        val g = MapUtil.bd09_To_Gcj02(latitude.toDouble(), longitude.toDouble())
                        MapUtil.openGaoDeNavi(
                            this@MainActivity, 0.0, 0.0,
                            null, g[0], g[1], name)
                        mwebView.post { mwebView.loadUrl("javascript:appBackJsToMap(200)") }
                    } else {
                        mwebView.post { mwebView.loadUrl("javascript:appBackJsToMap(-200)") }
                    }
                    "3" -> if (IsInstallApp.isInstallApp(this@MainActivity, "com.baidu.BaiduMap")) { //百度
                        MapUtil.openBaiDuNavi(
                            this@MainActivity,
                            0.0,
                            0.0,
                            null,
                            latitude.toDouble(),
                            longitude.toDouble(),
                            name)
                        mwebView.post { mwebView.loadUrl("javascript:appBackJsToMap(200)") }
                    } else {
                        mwebView.post { mwebView.loadUrl("javascript:appBackJsToMap(-200)") }
                    }
                    "4" -> if (IsInstallApp.isInstallApp(this@MainActivity, "com.tencent.map")) { //腾讯
                        val g = MapUtil.bd09_To_Gcj02(latitude.toDouble(),
                            longitude.toDouble())
                        MapUtil.openTencentMap(
                            this@MainActivity, 0.0, 0.0, null, g[0],
                            g[1], name)
                        mwebView.post { mwebView.loadUrl("javascript:appBackJsToMap(200)") }
                    } else {
                        mwebView.post { mwebView.loadUrl("javascript:appBackJsToMap(-200)") }
                    }
                }
            }
        }

        /**
         * 使用外部浏览器
         * @param path html地址
         */
        @JavascriptInterface
        fun toAppOutWebViev(path: String) {
            // FLAG_ACTIVITY_NEW_TASK starts the browser in its own task.
            val uri = Uri.parse(path)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }


        /**
         * 前往应用市场
         */
        @JavascriptInterface
        fun toAppMarket() {
            var isInstall = false
            var pkgName = ""
            if (IsInstallApp.isInstallApp(this@MainActivity, "com.huawei.appmarket")) {//华为
                isInstall = true
                pkgName = "com.huawei.appmarket"
            } else if (IsInstallApp.isInstallApp(this@MainActivity, "com.xiaomi.market")) {//小米
                isInstall = true
                pkgName = "com.xiaomi.market"
            } else if (IsInstallApp.isInstallApp(this@MainActivity, "com.tencent.android.qqdownloader")) {
                isInstall = true
                pkgName = "com.tencent.android.qqdownloader" //应用宝
            }
            if (isInstall) {
                val uri = Uri.parse("market://details?id=sc.com.househire2")
                val it = Intent(Intent.ACTION_VIEW, uri)
                if (!TextUtils.isEmpty(pkgName)) {
                    it.setPackage(pkgName)
                }
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(it)
            } else {
                val uri = Uri.parse("https://sj.qq.com/")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                toast("请下载应用宝，更新最新app哦")
            }
        }


        /**
         * 支付宝支付
         *
         * @param pay_info 支付宝参数
         */
        @JavascriptInterface
        fun payForAlipay(pay_info: String) {
            // PayTask.payV2 blocks, so it runs on a new thread. The result map reaches mHandler
            // under SDK_PAY_FLAG, which replies to the page on the main thread.
            dismissLoading()

            //支付逻辑处理
            val payRunnable = Runnable {
                val alipay = PayTask(this@MainActivity)
                val result =
                    alipay.payV2(pay_info, true)
                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = result
                mHandler.sendMessage(msg)
            }
            // 必须异步调用
            val payThread = Thread(payRunnable)
            payThread.start()
        }


        /**
         * 获取安卓状态栏的高度
         */
        @JavascriptInterface
        fun getAndroidStatusBarHeight() {
            // The height is sent as a bare number in pixels.
            try {
                var stateBarHeight = LxStatusBarTool.getStatusbarHeight(this@MainActivity)
                val backJs = "javascript:appBackJsToAndroidStatusBarHeight($stateBarHeight)"
                mwebView.post { mwebView.loadUrl(backJs) }
            } catch (e: java.lang.Exception) {
            }
        }


        /**
         * 打开状态栏
         */
        @JavascriptInterface
        fun openAndroidStatusBar() = runOnUiThread {
            // The visibility change runs via runOnUiThread because bridge calls may arrive off the
            // main thread.
            try {
                findViewById<StatusView>(R.id.StatusView).visibility = View.VISIBLE
                mwebView.post { mwebView.loadUrl("javascript:appBackJsToopenAndroidStatusBar(200)") }
            } catch (e: java.lang.Exception) {
            }
        }

        /**
         * 关闭状态栏
         */
        @JavascriptInterface
        fun closeAndroidStatusBar() = runOnUiThread {
            try {
                findViewById<StatusView>(R.id.StatusView).visibility = View.GONE
                mwebView.post {
                    mwebView
                        .loadUrl("javascript:appBackJsTocloseAndroidStatusBar(200)")
                }
            } catch (e: java.lang.Exception) {
            }
        }

        /**
         * 关闭淘优机App
         */
        @JavascriptInterface
        fun finishAndroidTaoYouJiApp() {
            // Closes every activity that AppManager tracks.
            try {
                AppManager.getAppManager().finishAllActivity()
            } catch (e: java.lang.Exception) {
            }
        }

        /**
         * 获取手机身份证信息imei
         */
        @JavascriptInterface
        fun getAndroidImei() {
            // Without READ_PHONE_STATE, the value is read after the grant in
            // onRequestPermissionsResult under reqPermissions_getIMI. An empty value, a refusal or
            // an exception all reply -200.
            try {
                if (ActivityCompat.checkSelfPermission(this@MainActivity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                    //请求权限
                    ActivityCompat.requestPermissions(this@MainActivity, arrayOf(Manifest.permission.READ_PHONE_STATE),
                        reqPermissions_getIMI)
                } else {
                    try {
                        val imei = CommonUtils.getIMEI(this@MainActivity)
                        if (TextUtils.isEmpty(imei)) {
                            //回调错误信息
                            backJSgetImeiFail()
                        } else {
                            backJSgetImeiSuccess(imei)
                        }
                    } catch (e: Exception) {
                        //回调错误
                        backJSgetImeiFail()
                    }

                }
            } catch (e: java.lang.Exception) {
                //回调错误
                backJSgetImeiFail()
            }
        }
        /**
         * 获取手机SIM信息imsi
         */
        @JavascriptInterface
        fun getAndroidImsi() {
            // Same flow as getAndroidImei, using request code reqPermissions_getIMSI and the Imsi
            // callbacks.
            try {
                if (ActivityCompat.checkSelfPermission(this@MainActivity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                    //请求权限
                    ActivityCompat.requestPermissions(this@MainActivity, arrayOf(Manifest.permission.READ_PHONE_STATE),
                        reqPermissions_getIMSI)
                } else {
                    //有权限
                    try {
                        val imsi = CommonUtils.getIMSI(this@MainActivity)
                        if (TextUtils.isEmpty(imsi)) {
                            //回调错误信息
                            backJSgetImsiFail()
                        } else {
                            backJSgetImsiSuccess(imsi)
                        }
                    } catch (e: Exception) {
                        //回调错误
                        backJSgetImsiFail()
                    }

                }
            } catch (e: java.lang.Exception) {
                //回调错误
                backJSgetImsiFail()
            }


        }

        /**
         * 获取设备的 Android ID
         */
        @JavascriptInterface
        fun getAndroidUUID() {
            // Replies with the Android ID as a quoted string, or the number -200 if reading it
            // throws.
            try {
                val backJs = "javascript:appBackJsgetAndroidUUID('" + CommonUtils.getAndroidId(this@MainActivity) + "')"

                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(backJs) }

            } catch (e: java.lang.Exception) {
                //回调错误
                val backJs = "javascript:appBackJsgetAndroidUUID(-200)"

                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(backJs) }

            }
        }


        /**
         * 获取系统的网络状态
         */
        @JavascriptInterface
        fun getAndroidNetwork() {
            // Codes 0 to 5 map to labels. Any other code is sent as an empty string.
            val statenetwork = CommonUtils.getNetworkState(this@MainActivity)
            var state: String
            when (statenetwork) {
                0 -> state = "没有网络"
                1 -> state = "WIFI"
                2 -> state = "2G"
                3 -> state = "3G"
                4 -> state = "4G"
                5 -> state = "5G"
                else -> state = ""
            }
            val backJs = "javascript:appBackJsgetAndroidNetwork('" + state + "')"
            findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(backJs) }
        }

        /**
         * 获取系统的useragent
         */
        @JavascriptInterface
        fun getAndroidUseragent() {
            try {
                val useragent =
                    findViewById<WebView>(R.id.webView).settings.userAgentString
                val backJs = "javascript:appBackJsgetAndroidUseragent('$useragent')"
                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(backJs) }
            } catch (e: java.lang.Exception) {
                val backJs = "javascript:appBackJsgetAndroidUseragent(-200)"
                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(backJs) }
            }
        }

        /**
         * 判断是否安装微信
         */
        @JavascriptInterface
        fun isWXAppInstalled() {
            // A successful check replies with the quoted strings '200' or '-200'. The catch path
            // sends the bare number -200.
            try {
                val installflag = CommonUtils.isWeixinAvilible(this@MainActivity)
                var installtip = "-200"
                if (installflag) {
                    installtip = "200"
                } else {
                    installtip = "-200"
                }
                val backJs = "javascript:appBackJsgetWXAppInstalled('$installtip')"
                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(backJs) }
            } catch (e: java.lang.Exception) {
                val backJs = "javascript:appBackJsgetWXAppInstalled(-200)"
                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(backJs) }
            }
        }

        /**
         * 微信登录
         */
        @JavascriptInterface
        fun wxLogin() {
            // The login result comes back later through onGetMessage(LoginWXEvent). Only a failure
            // to send the request replies here, with an empty string.
            try {
                val wxapi = WXAPIFactory.createWXAPI(this@MainActivity, "YOUR_WECHAT_APP_ID")
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test"
                wxapi.sendReq(req)
            } catch (e: java.lang.Exception) {
                val backJs = "javascript:appbackJSWXLogin('')"
                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(backJs) }
            }
        }

        /**
         * 再打开一个组件
         */
        @JavascriptInterface
        fun openNewPage(url: String) {
            try {
                MainActivity3X5WebView.startActivity(this@MainActivity, url)
            } catch (e: java.lang.Exception) {
            }
        }

        /**
         * 清除缓存
         */
        @JavascriptInterface
        fun clearCache() {
            // Each clearing step has its own try, so one failure does not stop the rest. The reply
            // is posted from the worker thread after all steps. The outer catch covers only
            // creating and starting the thread.
            try {
                Thread {
                    try {
                        CookieManager.getInstance().removeAllCookies(null)
                    } catch (e: java.lang.Exception) {
                    }
                    try {
                        WebStorage.getInstance().deleteAllData()
                    } catch (e: java.lang.Exception) {
                    }
                    try {
                        WebViewDatabase.getInstance(this@MainActivity)
                            .clearUsernamePassword()
                    } catch (e: java.lang.Exception) {
                    }
                    try {
                        WebViewDatabase.getInstance(this@MainActivity)
                            .clearHttpAuthUsernamePassword()
                    } catch (e: java.lang.Exception) {
                    }
                    try {
                        WebViewDatabase.getInstance(this@MainActivity)
                            .clearFormData()
                    } catch (e: java.lang.Exception) {
                    }
                    findViewById<WebView>(R.id.webView).post(Runnable {
                        findViewById<WebView>(R.id.webView)
                            .loadUrl("javascript:appBackJsToClearCache(200)")
                    })
                }.start()
            } catch (e: java.lang.Exception) {
                val backJs = "javascript:appBackJsToClearCache(-200)"
                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(backJs) }
            }
        }

        /**
         * 跳转微信小程序
         */
        @JavascriptInterface
        fun toWechatMiniProgram(json: String) {
            // type is passed on as miniprogramType, and path is set only when non-empty. The reply
            // is 200 once sendReq returns, regardless of what WeChat does next.
            try {
                val type = JSONObject(json).optInt("type")
                val userName = JSONObject(json).optString("userName") //原始id
                val path = JSONObject(json).optString("path") //拉起后默认界面
                val api = WXAPIFactory.createWXAPI(this@MainActivity, "YOUR_WECHAT_APP_ID")
                val req = WXLaunchMiniProgram.Req()
                req.userName = userName
                if (!TextUtils.isEmpty(path)) {
                    req.path = path;
                }
                req.miniprogramType = type
                api.sendReq(req)
                //成功
                findViewById<WebView>(R.id.webView).post {
                    findViewById<WebView>(R.id.webView)
                        .loadUrl("javascript:appbackJStoWechatMiniProgram(200)")
                }
            } catch (e: java.lang.Exception) {
                val backJs = "javascript:appbackJStoWechatMiniProgram(-200)"
                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(backJs) }
            }
        }

        /**
         * 打开back不生效
         */
        @JavascriptInterface
        fun openBackUnable() {
            // While this is false, onKeyUp consumes every key release, so back does nothing.
            backActionIsable = false
        }

        /**
         * 更新apk
         */
        @JavascriptInterface
        fun getAppVersionInfo() {
            // true shows the loading indicator and toasts the outcome.
            this@MainActivity.getAppVersionInfo(true)
        }

        /**
         * 关闭back生效
         */
        @JavascriptInterface
        fun closeBackUnable() {
            backActionIsable = true
        }

        //建行支付h5 或者app
        @JavascriptInterface
        fun ccbPayByAppOrH5(param: String, url: String, oid: String) = runOnUiThread {
            // Stores what onResume needs after the user returns from paying: the page to reload
            // (the current URL when url is empty), the order id, and the isToPay flag.
            if (TextUtils.isEmpty(url)) {
                payReflushUrl = findViewById<WebView>(R.id.webView).url
            } else {
                payReflushUrl = url
            }
            orderId = oid;
            isToPay = true
            CommonUtils.toPayByAppOrH5(this@MainActivity, param)
        }

    }


    /**
     * Switched by openBackUnable and closeBackUnable from the page.
     */
    private var backActionIsable = true//是否back有效-默认打开

    /**
     * Time of the last back press that showed the exit hint, used for the two-second double-press
     * check.
     */
    private var firstTime: Long = 0 //long 类型的时分秒，这种才能记录点击的时间
    /**
     * On the four root routes, or when there is no history, a second back press within 2000 ms
     * exits. Example: a press at t = 10000 with firstTime 0 shows the hint and stores 10000. A
     * press at 11500 (a gap of 1500) goes to super. Elsewhere, back steps through the WebView's
     * history.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (!backActionIsable) {
            return true
        }


        if (findViewById<WebView>(R.id.webView).url
                .endsWith("index.html#/home")
            || findViewById<WebView>(R.id.webView).url
                .endsWith("index.html#/info")
            || findViewById<WebView>(R.id.webView).url.endsWith("index.html#/contract")
            || findViewById<WebView>(R.id.webView).url
                .endsWith("index.html#/personal")
            || !findViewById<WebView>(R.id.webView).canGoBack()) { //退出程序 当页面处于下列界面时，双击back退出应用
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                val secondTime = System.currentTimeMillis()
                if (secondTime - firstTime > 2000) {
                    firstTime = secondTime
                    Toast.makeText(this@MainActivity,
                        "再按一次退出程序", Toast.LENGTH_LONG).show()
                    return true
                }
            }
            return super.onKeyUp(keyCode, event)
        }

        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<WebView>(R.id.webView).canGoBack()) {
                findViewById<WebView>(R.id.webView).goBack()
                false
            } else {
                super.onKeyUp(keyCode, event)
            }
        } else super.onKeyUp(keyCode, event)
    }

    // 选择照片，
    val RC_CAMERA_AND_EXTERNAL_STORAGE_webselect = 10112


    //---------WebView
    private var mUploadMsgs: ValueCallback<Array<Uri>>? = null
    /**
     * Set by onShowFileChooser together with mUploadMsgs.
     */
    var fileChooserParams: WebChromeClient.FileChooserParams? = null

    /**
     * Reloaded by toReqOrder once the order query succeeds.
     */
    var payReflushUrl: String = ""
    var orderId: String = ""


    //获取手机信息
    var reqPermissions_getIMI=18201
    /**
     * Request code for the IMSI permission, paired with reqPermissions_getIMI for IMEI.
     */
    var reqPermissions_getIMSI=18202

    /**
     * Message what-code for the fallback page load sent in initView.
     */
    private val loadWeb = 3010 //加载webview
    private val SDK_PAY_FLAG = 1 //支付完成 标识
    private val SDK_AUTH_FLAG = 2 //授权

    /**
     * Created during activity construction on the main thread, so its messages are handled there.
     * It handles the Alipay result and the fallback page load.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {

                    //支付回调
                    try {
                        // Any status other than "9000", including a cancel, replies -200. A cast
                        // or parsing failure is swallowed without a reply.
                        @Suppress("UNCHECKED_CAST") val payResult =
                            PayResult(msg.obj as Map<String, String>)
                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        val resultInfo = payResult.result
                        val resultStatus = payResult.resultStatus
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 支付成功，刷新页面

                            findViewById<WebView>(R.id.webView).post {
                                findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSpayForAlipay(200)")
                            }
                        } else { //支付不成功

                            findViewById<WebView>(R.id.webView).post {
                                findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSpayForAlipay(-200)")
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                SDK_AUTH_FLAG -> {
                }
                // Ignored if the page is already loaded by another path.
                loadWeb -> {
                    if (hadLoadWebView) {
                        return
                    } else {
                        loadWebView()
                    }

                }
                else -> {
                }
            }
        }
    }


    /**
     * 微信分享 0朋友 1朋友圈
     * @param flag
     */
    fun wxshare(flag: Int, bitmap: Bitmap) {
        // Flag 0 picks the chat scene and flag 1 the timeline. WechatUtils then sends the bitmap
        // to that scene.
        val mWechatUtils = WechatUtils.getInstance(this)
        val req = SendMessageToWX.Req()
        when (flag) {
            0 -> req.scene = SendMessageToWX.Req.WXSceneSession
            1 -> req.scene = SendMessageToWX.Req.WXSceneTimeline
        }

        mWechatUtils.sendImageToWeiXin(bitmap, req.scene)

    }


    /**
     * 分享到朋友圈 或者微信好友
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(message: ShareWXEvent) {
        //操作界面
        var backJs = "javascript:appbackJSshareToWX(" + message.code + ")"
        // Delivered on the main thread by EventBus. The event's code is passed to
        // appbackJSshareToWX as it is.
        findViewById<WebView>(R.id.webView).post(Runnable { findViewById<WebView>(R.id.webView).loadUrl(backJs) })
    }

    /**
     * Removing pending messages stops a queued fallback load or pay result from touching the view
     * after destruction. Location updates are stopped here too.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            mHandler.removeCallbacksAndMessages(null)
        } catch (e: java.lang.Exception) {
        }
        // 连续定位随界面结束
        mLocationClient?.onDestroy()

    }

    /**
     * isToPay is set by ccbPayByAppOrH5 before leaving for payment. On the next resume the order
     * is queried once and the flag is cleared.
     */
    override fun onResume() {
        super.onResume()
        try {

            if(isToPay){
                toReqOrder()
                isToPay=false
            }

        } catch (e: java.lang.Exception) {
        }

    }


    // 支付后查询订单，再刷新支付页面
    fun toReqOrder() {
        // Only a successful response reloads payReflushUrl. An error just hides the loading
        // indicator.
        showLoading()
        mainModel.reqOrder(orderId).subscribe(object : BaseSubscriberNoToast<BaseResponse<out Any>>(this) {
            override fun onNext(t: BaseResponse<out Any>) {
                dismissLoading()
                findViewById<WebView>(R.id.webView).post(Runnable {
                    findViewById<WebView>(R.id.webView).loadUrl(payReflushUrl)
                })
            }

            override fun onError(msg: String) {
                super.onError(msg)
                dismissLoading()
            }
        })
    }

    //返回失败
    fun backJSgetImeiFail() {
        // Failure reply shared by the permission result and getAndroidImei.
        findViewById<WebView>(R.id.webView).post(Runnable {
            findViewById<WebView>(R.id.webView)
                .loadUrl("javascript:appBackJsgetAndroidImei(-200)")
        })
    }
    //返回成功 将imei返回给h5
    fun backJSgetImeiSuccess(imei: String) {
        // The IMEI is placed inside single quotes as a JS string argument.
        val backJs = "javascript:appBackJsgetAndroidImei('$imei')"

        findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(backJs) }
    }
    //返回失败
    fun backJSgetImsiFail() {
        // Failure reply shared by the permission result and getAndroidImsi.
        findViewById<WebView>(R.id.webView).post(Runnable {
            findViewById<WebView>(R.id.webView)
                .loadUrl("javascript:appBackJsgetAndroidImsi(-200)")
        })
    }
    //返回成功 将imsi返回给h5
    fun backJSgetImsiSuccess(imsi: String) {
        // The IMSI is placed inside single quotes as a JS string argument.
        val backJs = "javascript:appBackJsgetAndroidImsi('$imsi')"

        findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(backJs) }
    }

    //微信登录回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(message: LoginWXEvent) {
        //操作界面
        var backJs = "javascript:appbackJSWXLogin('" + message.code + "')"
        // The login event's code is passed to the page as a quoted string.
        findViewById<WebView>(R.id.webView).post(Runnable { findViewById<WebView>(R.id.webView).loadUrl(backJs) })
    }

    /**
     * Read and cleared by onResume.
     */
    var isToPay = false//是否跳转到支付界面 如果是-需要重新刷新
    var iwxapi:IWXAPI?=null
    /**
     * Compares the server's versionCode with the installed one and shows the update dialog when
     * the server's is higher. isShow controls the spinner and toasts, so the startup call stays
     * silent.
     */
    private fun getAppVersionInfo(isShow: Boolean) {
        //对比版本号 调用升级接口
        if (isShow) showLoading()
        mModelUpdate.getAppVersionInfo()
            .subscribe(object : BaseSubscriberNoToast<BaseResponse<AppVersionBean>>(this) {
                override fun onNext(t: BaseResponse<AppVersionBean>) {
                    if (isShow) dismissLoading()
                    val body = t.bodyJSON
                    val packageName = BuildConfig.APPLICATION_ID
                    val code = packageManager.getPackageInfo(packageName, 0).versionCode
                    if (body.versionCode!! > code) { //发现新版本
                        try {
                            // The apk is saved as sctytycar.apk in the "apks" external files
                            // directory. Dialog errors are swallowed.
                            showDownloadApk(this@MainActivity,
                                body.apk!!,
                                body.versionDesc!!,
                                false,
                                File(getExternalFilesDir("apks")!!.absolutePath, "sctytycar.apk"))
                        } catch (e: java.lang.Exception) {
                        }
                    } else {
                        //没有新版本
                        if (isShow) toast("当前已是最新版本")
                    }
                }

                override fun onError(ex: String) {
                    if (isShow) dismissLoading()
                    if (isShow) toast("网络异常,稍后获取")
                }
            })
    }

    /**
     * 显示版本更新
     *
     * @param context
     */
    fun showDownloadApk(
        context: Context,
        downloadPath: String,
        content: String,
        mustUpdate: Boolean,
        saveFile: File                                                         //要安装的地址
    ) {
        // Shows a fixed-width dialog. The confirm button swaps the button row for a progress bar,
        // downloads to saveFile, and opens the installer when done. Cancel only closes the dialog.
        val dialog = AlertDialog.Builder(
            context)

        val builder = dialog.create()

        val inflate = LayoutInflater.from(
            context).inflate(
            R.layout.view_update_dialog_simple2, null)
        // show() comes before setContentView on the window because AlertDialog installs its own
        // content when first shown, which would otherwise replace the custom view.
        builder.show()
        builder.setCancelable(false)

        val llBottom1 = inflate.findViewById<View>(R.id.ll_bottom1)
        val llBottom2 = inflate.findViewById<View>(R.id.ll_bottom2)

        val tvProgressBar = inflate.findViewById<ProgressBar>(R.id.tvProgressBar)
        builder.getWindow().setBackgroundDrawableResource(R.drawable.bg_update_dialog)
        inflate.setBackgroundResource(R.drawable.bg_update_dialog)
        val alertDialogWindow = builder.window
        val params = alertDialogWindow!!.attributes
        // 280 dp is converted to pixels for the dialog width.
        params.width = CommonUtils.dip2px(context, 280f)
        alertDialogWindow.attributes = params
        alertDialogWindow.setContentView(inflate)
        inflate.findViewById<TextView>(R.id.tv_update_content).text = content
        val btnConmit = inflate.findViewById<View>(R.id.btn_update_sure)

        btnConmit.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                //开始下载 并且设置 取消框
                llBottom1.visibility = View.GONE
                llBottom2.visibility = View.VISIBLE
                tvProgressBar.progress = 0
                FileDownloader.setup(this@MainActivity)
                // setPath with false treats saveFile's path as the target file, not a directory.
                FileDownloader.getImpl().create(downloadPath)
                    .setPath(saveFile.absolutePath, false)
                    .setListener(object : FileDownloadListener() {
                        override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}
                        override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                            // The multiplication is done in Long so large sizes fit. For example,
                            // 5,000,000 of 10,000,000 bytes gives 50.
                            tvProgressBar.progress = (soFarBytes * 100L / totalBytes).toInt()
                        }

                        // The dialog is dismissed before FileUtil opens the downloaded apk for
                        // install.
                        override fun completed(task: BaseDownloadTask) {
                            builder.dismiss()
                            FileUtil.openApkFile(this@MainActivity, saveFile)
                        }

                        override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}
                        override fun error(task: BaseDownloadTask, e: Throwable) {
                            toast("更新失败")
                            builder.dismiss()
                        }

                        // On warn only a toast is shown, and the dialog stays open.
                        override fun warn(task: BaseDownloadTask) {
                            toast("更新失败")
                        }
                    })
                    .start()
            }
        })

        val btnCancel = inflate.findViewById<View>(R.id.btn_update_cancel)

        btnCancel.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Dismissing starts no download and leaves the version check to run again next
                // time.
                builder.dismiss()
            }
        })

    }

}
