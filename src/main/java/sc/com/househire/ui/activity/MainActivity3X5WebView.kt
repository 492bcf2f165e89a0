/*
 * Hosts one web page in an X5 WebView, loaded from the "url" intent extra, and lets that page
 * reach native features through a JavaScript object named "taoyouAppNative". initView checks
 * storage and location permissions and then calls loadWebView, which starts continuous location,
 * configures the WebView, sets a Referer from the URL's wx_referer_auth parameter and loads the
 * page. Bridge methods reply by loading "javascript:appBack…" or "appback…" URLs on the WebView,
 * usually through post, with 200 meaning success and -200 meaning failure. Several fields carry
 * state between steps: mUploadMsgs links the file chooser to onActivityResult, isToWxPay, isXiaoJv
 * and curUrl link URL interception to onResume, and the location fields link the AMap listener to
 * getlocation. bridgeFor must run before each navigation so that only pages on the starting host
 * keep the bridge.
 */
package sc.com.househire.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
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
import com.liulishuo.filedownloader.FileDownloader
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebStorage
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.smtt.sdk.WebViewDatabase

import java.io.File
import java.net.URLDecoder
import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_main3.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import sc.com.househire.R
import sc.com.househire.base.BaseActivity
import sc.com.househire.bean.BackJSLocationBean
import sc.com.househire.bean.BackJSOneLocationAddrBean
import sc.com.househire.bean.ShareWXEvent
import sc.com.househire.util.ACache
import sc.com.househire.util.AppManager
import sc.com.househire.util.Base64Util
import sc.com.househire.util.CommonUtils
import sc.com.househire.util.FileUtil
import sc.com.househire.util.GlideImageLoader
import sc.com.househire.util.IsInstallApp
import sc.com.househire.util.MapUtil
import sc.com.househire.util.PayResult
import sc.com.househire.util.WechatUtils
import sc.com.househire.util.lxtool.LxSmallTool
import sc.com.househire.util.lxtool.LxStatusBarTool
import sc.com.househire.view.StatusView
import sc.com.househire.view.bottommenu.BottomMenuFragment
import sc.com.househire.view.bottommenu.MenuItem

/**
 * Callers are expected to supply the page address in the "url" extra; the companion startActivity
 * sets that extra, and openNewPage uses it to open a further page in a new instance of this
 * screen.
 */
class MainActivity3X5WebView : BaseActivity() {
    /**
     * Holds the callback the page is waiting on after onShowFileChooser. It is answered with a
     * one-element Uri array on a successful pick, or with null on cancel or permission denial. It
     * is set to null after each answer, so a later result cannot reach a chooser that is already
     * closed.
     */
    private var mUploadMsgs: ValueCallback<Array<Uri>>? = null
    var uploadMsg: ValueCallback<Uri>? = null
    /**
     * Written only by the bridge method setGetPhoneImgIsCrop and read by toSelectPhoto. true gives
     * single selection with cropping; false gives multi mode without cropping, but the select
     * limit is 1 in both cases.
     */
    var photoIsCrop = false
    var fileChooserParams: WebChromeClient.FileChooserParams? = null

    /**
     * Set to true just before a payment URL is handed to an outside app, and set back to false
     * when no app can take it. onResume reads it, together with isXiaoJv, to decide whether to
     * load the charge page after the user returns.
     */
    var isToWxPay: Boolean = false
    /**
     * Recomputed on every loadWebView. It is true only when the raw, still-encoded wx_referer_auth
     * parameter of the start URL contains xiaojvRrfer.
     */
    var isXiaoJv: Boolean = false
    var iwxapi: IWXAPI? = null

    override fun layoutId(): Int {
        return R.layout.activity_main3
    }

    override fun initView() {
        try {
            setNoStatusBar()
            // All three permissions must already be held for the page to load here. Otherwise
            // loading is deferred until the reqCode_qx_loaction outcome arrives in
            // onRequestPermissionsResult (grant) or onPermissionsDenied (denial).
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)) {
                EasyPermissions.requestPermissions(this, "需要存储和定位权限", reqCode_qx_loaction, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
            } else {
                loadWebView()
            }
        } catch (e: Exception) {
        }
        // aCache is lateinit, so the location listener and the bridge's save and get methods throw
        // if they run before this assignment.
        aCache = ACache[this]
    }

    override fun initListener() {
        // This button closes the screen immediately. The button below steps back through the page
        // history first.
        rl_top_leftBack2.setOnClickListener { finish() }
        rl_top_leftBack111.setOnClickListener {
            webView.run {
                if (canGoBack()) {
                    // currentIndex - 1 is the entry goBack is about to show, so bridgeFor adds or
                    // removes the interface for that entry's host before it loads. For example,
                    // with history [start-host page, other-host page] and currentIndex 1, entry 0
                    // is on the start host and the bridge is registered again. canGoBack
                    // guarantees the index is at least 0.
                    bridgeFor(this, copyBackForwardList().run { getItemAtIndex(currentIndex - 1).url })
                    goBack()
                } else {
                    finish()
                }
            }
        }
    }

    override fun initData() {
    }

    /**
     * Called from initView when permissions are held, from onRequestPermissionsResult on a grant,
     * and from onPermissionsDenied. The page therefore loads whether or not location was allowed,
     * and getlocation reports dingweiErrorInfo when no position is available.
     */
    fun loadWebView() {
        startLocation()
        // Inside this run block, `this` is the WebView, so bare calls such as getSettings,
        // addJavascriptInterface, setWebViewClient and loadUrl act on it.
        findViewById<WebView>(sc.com.househire2.R.id.webView).run {
            try {
                // Clearing history before the first load means the back key and button cannot
                // return to anything shown before this call.
                clearHistory()
            } catch (e: Exception) {
            }
            var webSettings = getSettings()

            webSettings.setJavaScriptEnabled(true)
            // The interface is registered before the first load so the start page can use it; from
            // then on bridgeFor adds or removes it as navigation changes host.
            addJavascriptInterface(AndroidtoJs(this, this@MainActivity3X5WebView), "taoyouAppNative") //支持js
            webView.getSettings().setDefaultTextEncodingName("UTF-8")
            webView.getSettings().setJavaScriptEnabled(true)
            webView.getSettings().setBlockNetworkImage(false)
            webView.getSettings().setDomStorageEnabled(true)

            webView.setHorizontalScrollBarEnabled(false) //隐藏横向滚动条
            webView.setVerticalScrollBarEnabled(false)
            webView.getSettings().setUseWideViewPort(true)
            webView.getSettings().setGeolocationEnabled(true)

            webView.getSettings().setDomStorageEnabled(true)
            // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB cap for the application cache kept in the
            // app cache directory set below.
            webView.getSettings().setAppCacheMaxSize((1024 * 1024 * 8).toLong())
            var appCachePath = getApplicationContext().getCacheDir().getAbsolutePath()
            webView.getSettings().setAppCachePath(appCachePath)
            webView.getSettings().setAllowFileAccess(true)
            webView.getSettings().setAppCacheEnabled(true)

            webSettings.setAllowFileAccessFromFileURLs(false)
            webSettings.setAllowUniversalAccessFromFileURLs(false)
            webSettings.setGeolocationEnabled(true)
            // getDir creates the app-private "database" folder if it does not exist, and
            // geolocation permissions granted to pages are stored there.
            webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            getSettings().setGeolocationEnabled(true)
            // A WebView keeps only one chrome client, so the anonymous client set further down
            // replaces this one.
            setWebChromeClient(GeolocationWebChromeClient())

            //webviewHead
            var webviewHead = HashMap<String, String>()

            setWebViewClient(object : WebViewClient() {
                // Cancelling means a page with a certificate error does not load, and nothing is
                // reported to the page.
                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {

                    try {
                        //证书错误时取消加载
                        handler?.cancel()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    try {
                        // showLoading here and dismissLoading in onPageFinished are paired for
                        // every page load, including loads started again by
                        // shouldOverrideUrlLoading.
                        showLoading()
                    } catch (e: Exception) {
                    }
                    super.onPageStarted(view, url, favicon)
                }

                // Every branch returns true, so the WebView never follows a link by itself.
                // External schemes go to other apps through VIEW intents, http(s) links are loaded
                // again with webviewHead, and any other scheme is silently dropped.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    when {
                        // Both map-app schemes use the same pattern: a VIEW intent with the raw
                        // URL, and a toast asking to install the app if no activity accepts it.
                        url?.startsWith("androidamap:") == true -> {
                            val intent = Intent()
                            intent.action = "android.intent.action.VIEW"
                            intent.data = Uri.parse(url)
                            try {
                                startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                toast("请先安装高德地图")
                            }
                            //不执行WebViewh
                            return true
                        }
                        url?.startsWith("bdapp:") == true -> {
                            val intent = Intent()
                            intent.action = "android.intent.action.VIEW"
                            intent.data = Uri.parse(url)
                            try {
                                startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                toast("请先安装百度地图")
                            }
                            //不执行WebViewh
                            return true
                        }
                        // isToWxPay is set before startActivity so that onResume sees it when the
                        // user comes back from the pay app. It is cleared again only when no app
                        // handles the intent.
                        url?.startsWith("weixin://wap/pay?") == true -> {
                            isToWxPay = true
                            val intent = Intent()
                            intent.action = "android.intent.action.VIEW"
                            intent.data = Uri.parse(url)
                            try {
                                startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                isToWxPay = false
                                toast("未检测到微信客户端，请安装后重试。")
                            }
                            //不执行WebViewh
                            return true
                        }
                        // The "alipay" prefix also covers "alipays:". Any exception from
                        // startActivity resets isToWxPay and shows a dialog whose install button
                        // is handled by AlipayDialogClickListenerWebView.
                        url?.startsWith("alipays:") == true || url?.startsWith("alipay") == true -> {
                            try {
                                isToWxPay = true
                                val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                                startActivity(intent)
                            } catch (e: Exception) {
                                isToWxPay = false
                                AlertDialog.Builder(this@MainActivity3X5WebView).setMessage("未检测到支付宝客户端，请安装后重试。").setPositiveButton("立即安装", AlipayDialogClickListenerWebView(this@MainActivity3X5WebView)).setNegativeButton("取消", null).show()
                            }
                            //不执行WebViewh
                            return true
                        }
                        // The "http" prefix alone also matches "https" URLs.
                        url?.startsWith("http") == true || url?.startsWith("https") == true -> {
                            try {
                                // 处理小桔数据
                                if (url.contains("epower-thanos-app") && url.contains("code")) {
                                    //拿到redirect_url
                                    if (url.contains("redirect_url")) {
                                        // Everything after "&redirect_url=" is taken and the
                                        // encoded suffix "%26source%3D62%26am_channel%3D62" is
                                        // appended. One decode then turns the whole string into
                                        // plain text ending in "&source=62&am_channel=62". If the
                                        // parameter is not preceded by "&", index [1] throws, the
                                        // catch swallows it, and curUrl is left unchanged.
                                        curUrl = url.split("&redirect_url=")[1] + URLEncoder.encode("&source=62&am_channel=62", "utf-8")
                                        curUrl = URLDecoder.decode(curUrl, "utf-8")
                                    } else if (url.contains("&return_url=")) {
                                        curUrl = url.split("&return_url=")[1] + URLEncoder.encode("&source=62&am_channel=62", "utf-8")
                                        // The return_url value is decoded twice to handle a value
                                        // that was encoded twice. The suffix is already plain
                                        // after the first decode, so the second decode leaves it
                                        // unchanged.
                                        curUrl = URLDecoder.decode(URLDecoder.decode(curUrl, "utf-8"), "utf-8")
                                    }
                                }
                            } catch (e: Exception) {
                            }
                            // The bridge is adjusted before loadUrl so the target page gets or
                            // loses taoyouAppNative from its first script.
                            bridgeFor(view, url)
                            view?.loadUrl(url, webviewHead)
                            //执行WebView
                            return true
                        }
                        else -> return true
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    try {
                        dismissLoading()
                    } catch (e: Exception) {
                    }
                }
            })

            this@MainActivity3X5WebView.findViewById<WebView>(R.id.webView).setWebChromeClient(object : WebChromeClient() {
                // The callback and params are stored before checking permissions because the
                // answer arrives later: from onActivityResult after a pick, or from
                // onPermissionsDenied with null. Returning true tells the WebView this app will
                // answer the callback.
                override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?): Boolean {
                    try {
                        mUploadMsgs = filePathCallback
                        fileChooserParams = params
                        if (EasyPermissions.hasPermissions(this@MainActivity3X5WebView, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            toSelectPhoto()
                        } else {
                            // The outcome comes back under
                            // RC_CAMERA_AND_EXTERNAL_STORAGE_webselect. onPermissionsGranted
                            // continues to the picker only when all three are granted, and
                            // onPermissionsDenied answers the page with null.
                            EasyPermissions.requestPermissions(this@MainActivity3X5WebView, "需要拍照和存储权限", RC_CAMERA_AND_EXTERNAL_STORAGE_webselect, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        }
                    } catch (exception: ActivityNotFoundException) {
                    }
                    return true
                }

                override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                    Log.i("dev", "aaa")
                    this@MainActivity3X5WebView.uploadMsg = uploadMsg

                }
            })
            // The start URL is split into parameters. If the URL is null, the split map is null,
            // or the parameter is missing, an exception is thrown or the check fails, and the
            // result is isXiaoJv false with no Referer.
            var tempurl = intent.getStringExtra("url")
            isXiaoJv = false
            try {
                var url_path = CommonUtils.urlSplit(tempurl)
                var wx_referer_auth = url_path!!["wx_referer_auth"] as String?
                if (!TextUtils.isEmpty(wx_referer_auth)) {
                    // The substring test runs on the raw, possibly percent-encoded value. Only the
                    // URL-decoded form is stored as the Referer header.
                    if (wx_referer_auth!!.contains(xiaojvRrfer)) {
                        isXiaoJv = true
                    }
                    var whValue = URLDecoder.decode(wx_referer_auth, "utf-8")
                    webviewHead["Referer"] = whValue
                }
            } catch (e: Exception) {
            }
            loadUrl(intent.getStringExtra("url"))
        }
    }

    /**
     * Request code for camera and storage permissions asked for on behalf of the web file chooser.
     */
    val RC_CAMERA_AND_EXTERNAL_STORAGE_webselect = 10112

    // 原生接口只给打开时那个域名的网页：去别的域名前拿掉，回到该域名前再加上
    fun bridgeFor(view: WebView?, url: String) {
        // Hosts are compared as exact strings. A page on a sub-domain of the start host counts as
        // a different host and loses the bridge. Each registration creates a new AndroidtoJs bound
        // to the given view, and added or removed objects take effect from the next page load,
        // which is why callers run this before goBack or loadUrl.
        if (Uri.parse(url).host == Uri.parse(intent.getStringExtra("url")).host) {
            view?.addJavascriptInterface(AndroidtoJs(view, this), "taoyouAppNative")
        } else {
            view?.removeJavascriptInterface("taoyouAppNative")
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // This only acts after the user returns from an outside pay app (isToWxPay) on a page
            // opened with the isXiaoJv referer. If curUrl lacks the marker, isToWxPay stays true
            // until a later resume.
            if (isToWxPay && isXiaoJv) {//小桔支付
                if (curUrl.contains("epower-thanos-app")) {
                    isToWxPay = false
                    // The code parameter is pulled out of curUrl by the CommonUtils helper.
                    // Appending it and the source parameters to xiaojvCharge gives the page that
                    // is loaded. curUrl is then cleared so a later resume cannot load it again.
                    var code = CommonUtils.getUrlPramNameAndValueHandleXaoJVcode(curUrl)
                    webView.run {
                        loadUrl(xiaojvCharge + "&code=" + code + "&source=62&am_channel=62")
                        curUrl = ""
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)

        if (requestCode == RC_CAMERA_AND_EXTERNAL_STORAGE_webselect) {
            // perms lists only the permissions granted in this request, so a size of 3 means
            // camera and both storage permissions. A partial grant does nothing here, and
            // onPermissionsDenied then answers the chooser with null.
            if (perms.size == 3) {
                toSelectPhoto()
            }
        }
    }

    //REQUEST_SELECT_FILE_CODE
    val REQUEST_SELECT_FILE_CODE = 5011
    fun toSelectPhoto() {
        // ImagePicker is a shared instance, so every setting below is written again on each call
        // rather than relying on earlier values.
        var imagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(GlideImageLoader())
        imagePicker.setShowCamera(true)
        if (photoIsCrop) {
            imagePicker.setMultiMode(false)
            imagePicker.setCrop(true)//裁剪
        } else {
            imagePicker.setMultiMode(true)
            imagePicker.setCrop(false)
        } // 图片选择模式
        //裁剪
        imagePicker.setSaveRectangle(true)
        // In both modes only one image can be picked, and onActivityResult reads only images[0].
        imagePicker.setSelectLimit(1)
        imagePicker.setStyle(CropImageView.Style.RECTANGLE) // 裁剪 设置图片为矩形设置（还有）
        // The crop frame is 800 by 800 and cropped output is saved at 1000 by 1000. These apply
        // only when photoIsCrop turned cropping on.
        imagePicker.setFocusWidth(800)
        imagePicker.setFocusHeight(800)
        imagePicker.setOutPutX(1000)
        imagePicker.setOutPutY(1000)
        val intent = Intent(mContext, ImageGridActivity::class.java)
        startActivityForResult(intent, REQUEST_SELECT_FILE_CODE)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // On a location or storage denial the page still loads. The settings dialog is shown only
        // when some permission was denied with "don't ask again".
        if (requestCode == reqCode_qx_loaction) {
            loadWebView()
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                Toast.makeText(this, "已拒绝存储和定位权限并不再询问", Toast.LENGTH_SHORT).show()
                AppSettingsDialog.Builder(this)
                        .setTitle("权限请求")
                        .setRationale("此功能需要存储和定位权限，否则无法正常使用，是否打开设置")
                        .setPositiveButton("好")
                        .setNegativeButton("不行")
                        .build()
                        .show()
            }
        } else if (requestCode == RC_CAMERA_AND_EXTERNAL_STORAGE_webselect) {
            try {
                // Answering null ends the page's pending file input. Clearing the field prevents a
                // second answer to the same callback.
                mUploadMsgs?.onReceiveValue(null)
                mUploadMsgs = null
            } catch (e: Exception) {
            }
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                Toast.makeText(this, "已拒绝相册权限并不再询问", Toast.LENGTH_SHORT).show()
                AppSettingsDialog.Builder(this)
                        .setTitle("权限请求")
                        .setRationale("此功能需要相册权限，否则无法正常使用，是否打开设置")
                        .setPositiveButton("好")
                        .setNegativeButton("不行")
                        .build()
                        .show()
            }
        }
    }

    /**
     * reqCode_qx_loaction covers the startup permission request and reqCode_qx_camera covers the
     * request made by scanQrcode. The two 182xx codes are used with ActivityCompat for the
     * READ_PHONE_STATE request behind IMEI and IMSI.
     */
    val reqCode_qx_loaction = 2001
    val reqCode_qx_camera = 2002
    var reqPermissions_getIMI = 18201
    var reqPermissions_getIMSI = 18202

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Each branch reads only grantResults[0], which is the first permission in that request.
        // For reqCode_qx_loaction this is WRITE_EXTERNAL_STORAGE, so location itself is not
        // checked here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == reqCode_qx_loaction) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadWebView()
            }
        } else if (requestCode == reqCode_qx_camera) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Opens the scanner after a camera grant, the same way scanQrcode does when the
                // permission is already held. The result goes to the req_res_qrcode branch of
                // onActivityResult.
                val intent = Intent(this, CaptureActivity::class.java)
                startActivityForResult(intent, req_res_qrcode)
            }
        } else if (requestCode == reqPermissions_getIMI) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    // Repeats getAndroidImei's logic after the permission arrives. An empty value
                    // or an exception both report -200 to the page.
                    var IMI = CommonUtils.getIMEI(this)
                    if (TextUtils.isEmpty(IMI)) {
                        backJSgetImeiFail()
                    } else {
                        backJSgetImeiSuccess(IMI)
                    }
                } catch (e: java.lang.Exception) {
                    backJSgetImeiFail()
                }
            } else {
                //回掉
                backJSgetImeiFail()
            }
        } else if (requestCode == reqPermissions_getIMSI) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    var IMSI = CommonUtils.getIMSI(this)
                    if (TextUtils.isEmpty(IMSI)) {
                        backJSgetImsiFail()
                    } else {
                        backJSgetImsiSuccess(IMSI)
                    }
                } catch (e: java.lang.Exception) {
                    backJSgetImsiFail()
                }
            } else {
                //回掉
                backJSgetImsiFail()
            }
        }
    }

    /**
     * 扫一扫
     */
    val req_res_qrcode = 1001
    /**
     * Handles three result sources: the image picker (REQUEST_SELECT_FILE_CODE), the QR scanner
     * (req_res_qrcode) and the location picker, which is matched by the literal request code 200.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SELECT_FILE_CODE) {
            // A result that is neither cancelled nor RESULT_CODE_ITEMS leaves mUploadMsgs
            // untouched.
            if (resultCode != Activity.RESULT_CANCELED) {
                if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
                    var images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                    if (images.size > 0) {
                        val file = File(images[0].path)
                        val intent = Intent()
                        // The picked file is turned into a Uri by FileUtil.file2Uri, and that Uri
                        // is what the page's file input receives.
                        val uuri = FileUtil.file2Uri(this@MainActivity3X5WebView, file)
                        intent.data = uuri
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // A null callback means the chooser was already answered, so the
                            // method returns without delivering anything.
                            if (null == mUploadMsgs) {
                                return
                            }
                            mUploadMsgs!!.onReceiveValue(arrayOf(uuri)) //intent.getData()分享文件的uri
                            mUploadMsgs = null
                        }
                    }
                }
            } else {
                try {
                    mUploadMsgs?.onReceiveValue(null)
                    mUploadMsgs = null
                } catch (e: Exception) {
                }
            }
        } else if (requestCode == req_res_qrcode) {
            //处理扫描结果（在界面上显示）
            if (null != data) {
                val bundle = data.extras
                if (resultCode == Activity.RESULT_OK) {
                    // 转义后再放入 JS 字符串，避免扫描内容被当作脚本执行
                    val result = bundle.getString("result_string")?.let { CommonUtils.jsString(it) }
                    var url = "javascript:appBackJsQrcode('" + result + "')"
                    // post runs the load on the WebView's UI thread. The same pattern is used for
                    // every reply in this file.
                    findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(url) }
                } else {
                    findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appBackJsQrcode(-200)") }
                }
            } else {
                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appBackJsQrcode(-200)") }
            }
        } else if (requestCode == 200) {
            // 地图选点返回
            val bean = BackJSOneLocationAddrBean()
            // A result code of 2001 is the only case that carries a PoiItem under "data"; any
            // other code produces a -200 bean. The bean is serialised with Gson and passed inside
            // single quotes.
            if (resultCode == 2001) {
                val poiItem = data!!.getParcelableExtra<PoiItem>("data")
                bean.province = poiItem.getProvinceName()
                bean.city = poiItem.getCityName()
                bean.area = poiItem.getAdName()
                bean.addr = poiItem.getSnippet()
                bean.name = poiItem.getTitle()
                bean.longitude = poiItem.getLatLonPoint().getLongitude()
                bean.latitude = poiItem.getLatLonPoint().getLatitude()
                bean.code = 200
                bean.msg = "成功"
            } else {
                bean.code = -200
                bean.msg = "没有选择位置"
            }
            val url = "javascript:appBackJsgetOnelocationAddr('" + Gson().toJson(bean) + "')"
            findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(url) }
        }
    }

    var mLocationClient: AMapLocationClient? = null

    /**
     * curCity doubles as the readiness flag. It stays empty until the listener records a
     * successful fix, and getlocation treats empty as "no location yet".
     */
    var curlat = 0.0
    var curlon = 0.0
    var curCity = ""
    var curProvince = ""
    var dingweiErrorInfo = ""

    //定义一个locationListner属性
    private val mLocationListener: AMapLocationListener = AMapLocationListener { aMapLocation ->
        if (aMapLocation != null) {
            try {
                // An error code of 0 is the only success case. On success, position, city and
                // province are updated together and the stored error text is cleared.
                if (aMapLocation!!.getErrorCode() === 0) {
                    //定位成功回调信息，设置相关消息
                    curlon = aMapLocation.getLongitude()
                    curlat = aMapLocation.getLatitude()
                    curCity = aMapLocation.getCity()
                    curProvince = aMapLocation.getProvince()
                    // The position and city are also written to aCache under these three keys, so
                    // they stay available after this screen closes.
                    aCache.put("LOCATION_longitude", aMapLocation.getLongitude())
                    aCache.put("LOCATION_latitude", aMapLocation.getLatitude())
                    aCache.put("LOCATION_CITY", aMapLocation.getCity())
                    dingweiErrorInfo = ""
                    Log.i("定位", aMapLocation.getAltitude().toString() + "," + aMapLocation.getLatitude() + aMapLocation.getLocationDetail())
                } else {
                    // The SDK's error text is kept so getlocation can pass it to the page. It
                    // stays until the next successful fix.
                    dingweiErrorInfo = aMapLocation.getErrorInfo()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // 开启高精度连续定位
    private fun startLocation() {
        // A client is created once and reused, so a repeated loadWebView reconfigures and restarts
        // the existing client instead of creating another.
        if (mLocationClient == null) {
            mLocationClient = AMapLocationClient(getApplicationContext())
        }
        mLocationClient?.setLocationListener(mLocationListener)
        var option = AMapLocationClientOption()
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        // Address lookup has to be on for the fix to include city and province, which the listener
        // stores and getlocation relies on. Fixes repeat every 2000 ms until onDestroy, and mock
        // locations are refused.
        option.setNeedAddress(true)
        option.setInterval(2000L)
        option.setMockEnable(false)
        mLocationClient?.setLocationOption(option)
        mLocationClient?.startLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 连续定位随界面结束
        mLocationClient?.onDestroy()
    }

    inner class AndroidtoJs(var mwebView: WebView, var mcontext: Context) {
        var adsonReward = false

        @JavascriptInterface
        fun rewardVideo() {
        }

        @JavascriptInterface
        fun setReferer(str: String) {
        }

        @JavascriptInterface
        fun shareToWX(img: String) {
            try {
                // img must be a data URL. The text after "base64," is decoded into a bitmap, and a
                // missing marker makes index [1] throw, which reports -200. A successful share is
                // reported later, through onGetMessage.
                val bitmap = Base64Util.decode(img.split("base64,")[1])
                wxshare(0, bitmap);
            } catch (e: Exception) {
                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSshareToWX(-200)") }
            }
        }


        @JavascriptInterface
        fun shareToWXPYQ(img: String) {
            try {
                val bitmap = Base64Util.decode(img.split("base64,")[1])
                // Flag 1 sends the image to the timeline instead of a chat. Failures are reported
                // through the same appbackJSshareToWX callback as shareToWX.
                wxshare(1, bitmap);
            } catch (e: Exception) {
                findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSshareToWX(-200)") }
            }
        }

        @JavascriptInterface
        fun saveImgToPhone(img: String) {
            var vback = -200;
            try {
                val fileSave = FileUtil.saveBase64toFile(img.split("base64,")[1], this@MainActivity3X5WebView)
                // 200 is returned only when FileUtil produced a file that exists on disk; a null
                // result or any exception leaves -200.
                vback = if (fileSave != null && fileSave.exists()) 200 else -200
            } catch (e: Exception) {
            }
            var url = "javascript:appbackJSsaveImgToPhone(" + vback + ")"
            findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(url) }
        }

        @JavascriptInterface
        fun setGetPhoneImgIsCrop(code: Int) {
            // Codes other than 0 and 1 leave photoIsCrop unchanged, but the page still gets 200.
            if (code == 0) {
                photoIsCrop = false
            } else if (code == 1) {
                photoIsCrop = true
            }
            findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSsetGetPhoneImgIsCrop(200)") }
        }

        /*
     * 获取一次定位地址信息
     */
        @JavascriptInterface
        fun getOnelocationAddr() {
            // Opens the map picker. Its answer reaches the page only through the request-code-200
            // branch of onActivityResult, as appBackJsgetOnelocationAddr.
            MapActivity.startActivity(this@MainActivity3X5WebView)
        }

        @JavascriptInterface
        fun getlocation() {
            var back = BackJSLocationBean()
            if (!TextUtils.isEmpty(curCity)) {
                // The stored fix is converted with MapUtil.gcj02_To_Gps84 before it is sent. Index
                // 0 of the result is latitude and index 1 is longitude.
                var curlatlng = MapUtil.gcj02_To_Gps84(curlat, curlon);
                back.latitude = (curlatlng[0])
                back.longitude = curlatlng[1]
                back.city = curCity
                back.province = curProvince
                back.code = 200
                back.msg = "成功"
            } else {
                back.code = -200
                // Before any fix or after an error, the page gets -200 with the SDK's text, or
                // with the default failure text, which is then stored back so later calls repeat
                // it.
                if (TextUtils.isEmpty(dingweiErrorInfo)) {
                    dingweiErrorInfo = "定位失败"
                }
                back.msg = dingweiErrorInfo
            }
            val gson = Gson()
            var jsonstr = gson.toJson(back)
            val str = "javascript:appbackJSgetLocation('" + jsonstr + "')"
            mwebView.post { mwebView.loadUrl(str) }
        }

        @JavascriptInterface
        fun updateH5(downloadPath: String) = runOnUiThread {
            val dialog = AlertDialog.Builder(this@MainActivity3X5WebView).setCancelable(false).create()
            dialog.show();
            val dialogview = LayoutInflater.from(this@MainActivity3X5WebView).inflate(R.layout.dlg_updateh5, null);
            val tvProgressBar = dialogview.findViewById<ProgressBar>(R.id.tvProgressBar)
            val tvNum = dialogview.findViewById<TextView>(R.id.tvNum)
            dialog.setContentView(dialogview);
            FileDownloader.setup(this@MainActivity3X5WebView)

            // FileDownloader writes into the app's external "h5zip" directory. The true argument
            // treats that path as a directory, and setForceReDownload(true) downloads again even
            // if a file is already there.
            FileDownloader.getImpl().create(downloadPath).setPath(this@MainActivity3X5WebView.getExternalFilesDir("h5zip").absolutePath, true).setForceReDownload(true).setListener(UpdateH5DownloadListener(dialog, this@MainActivity3X5WebView, tvProgressBar, tvNum)).start()

        }

        @JavascriptInterface
        fun copyToPasteboard(copyStr: String) {
            try {
                val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The text is stored as plain-text clip data. Any failure in getting or setting
                // the clipboard reports -200 instead.
                cmb.primaryClip = ClipData.newPlainText("Label", copyStr)
                var url = "javascript:appbackJScopyToPasteboard(200)"
                mwebView.post { mwebView.loadUrl(url) }
            } catch (e: Exception) {
                var url = "javascript:appbackJScopyToPasteboard(-200)"
                mwebView.post { mwebView.loadUrl(url) }
            }
        }

        @JavascriptInterface
        fun callPhone(phoneStr: String) {
            val u = Uri.parse("tel:" + phoneStr)
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            val intent = Intent(Intent.ACTION_DIAL, u)
            this@MainActivity3X5WebView.startActivity(intent)
        }


        @JavascriptInterface
        fun scanQrcode() {
            // Without camera permission, the request is made under reqCode_qx_camera and
            // onRequestPermissionsResult opens the scanner after a grant. The scan result returns
            // through onActivityResult as appBackJsQrcode.
            if (!EasyPermissions.hasPermissions(this@MainActivity3X5WebView, Manifest.permission.CAMERA)) {
                EasyPermissions.requestPermissions(this@MainActivity3X5WebView, "需要相机权限，才能正常使用功能", reqCode_qx_camera, Manifest.permission.CAMERA)
            } else {
                val intent = Intent(this@MainActivity3X5WebView, CaptureActivity::class.java)
                this@MainActivity3X5WebView.startActivityForResult(intent, req_res_qrcode)
            }
        }

        @JavascriptInterface
        fun saveValueByTaoYouAndroidApp(json: String) {
            try {
                // The page sends {"key":…,"value":…}. Both fields are read with optString, so a
                // missing field becomes an empty string. Malformed JSON is ignored, and the page
                // gets no reply either way.
                var key = JSONObject(json).optString("key")
                var value = JSONObject(json).optString("value")
                aCache.put(key, value)
            } catch (e: Exception) {
            }
        }


        @JavascriptInterface
        fun getValueByTaoYouAndroidApp(getKey: String) {
            try {
                var getVAlue = aCache.getAsString(getKey);
                if (TextUtils.isEmpty(getVAlue)) {
                    getVAlue = "null"
                } else {
                    getVAlue = getVAlue.trim()
                }
                // Worked example for key "k": a stored "abc" becomes {"key":"k","value":"abc"}; a
                // stored {"a":1} is inserted as an object; a missing or empty entry gives
                // "value":null. The whole JSON is then escaped with jsString so it fits inside the
                // single-quoted argument.
                var dataValue = if (getVAlue.startsWith("{") || getVAlue.equals("null")) getVAlue else JSONObject.quote(getVAlue)
                var dataJson = "{\"key\":" + JSONObject.quote(getKey) + ",\"value\":$dataValue}"
                val str = "javascript:appBackJsTogetValueByTaoYouAndroidApp('" + CommonUtils.jsString(dataJson) + "')"
                mwebView.post { mwebView.loadUrl(str) }
            } catch (e: Exception) {
            }
        }

        @JavascriptInterface
        fun startNavi(json: String) {
            var name = JSONObject(json).optString("name")
            var latitude = JSONObject(json).optDouble("latitude")
            var longitude = JSONObject(json).optDouble("longitude")
            // Offers three map apps in a bottom menu. The index of the picked item selects the
            // branch below.
            var bottomMenuFragment = BottomMenuFragment(this@MainActivity3X5WebView).addMenuItems(MenuItem("高德地图")).addMenuItems(MenuItem("百度地图")).addMenuItems(MenuItem("腾讯地图"))
            bottomMenuFragment.setOnItemClickListener { v: TextView?, position: Int ->
                when (position) {
                    0 -> {
                        if (IsInstallApp.isInstallApp(this@MainActivity3X5WebView, "com.autonavi.minimap")) {
                            //gaode
                            var gglatlong = MapUtil.bd09_To_Gcj02(latitude, longitude)
                            MapUtil.openGaoDeNavi(this@MainActivity3X5WebView, 0.0, 0.0, null, gglatlong[0], gglatlong[1], name);
                            var str = "javascript:appBackJsToMap(200)";
                            mwebView.post { mwebView.loadUrl(str) }

                        } else {
                            toast("请先安装高德地图");
                        }
                    }
                    1 -> {
                        if (IsInstallApp.isInstallApp(this@MainActivity3X5WebView, "com.baidu.BaiduMap")) {
                            MapUtil.openBaiDuNavi(this@MainActivity3X5WebView, 0.0, 0.0, null, latitude, longitude, name);
                        } else {
                            toast("请先安装百度地图");
                        }
                    }
                    2 -> {
                        if (IsInstallApp.isInstallApp(this@MainActivity3X5WebView, "com.tencent.map")) {
                            var txlatlong = MapUtil.bd09_To_Gcj02(latitude, longitude)
                            MapUtil.openTencentMap(this@MainActivity3X5WebView, 0.0, 0.0, null, txlatlong[0], txlatlong[1], name);
                            var str = "javascript:appBackJsToMap(200)";
                            mwebView.post { mwebView.loadUrl(str) }
                        } else {
                            toast("请先安装腾讯地图");
                        }
                    }
                }
            }.show()
        }

        @JavascriptInterface
        fun toGuide(json: String) {
            var type = JSONObject(json).optString("type")
            var name = JSONObject(json).optString("name")
            var latitude = JSONObject(json).optString("latitude")
            var longitude = JSONObject(json).optString("longitude")
            when (type) {
                "2" -> {
                    //高德
                    if (IsInstallApp.isInstallApp(this@MainActivity3X5WebView, "com.autonavi.minimap")) {
                        // Same bd09 to gcj02 conversion as startNavi. A missing app replies -200
                        // instead of showing a toast.
                        var gglatlong = MapUtil.bd09_To_Gcj02(latitude.toDouble(), longitude.toDouble())
                        MapUtil.openGaoDeNavi(this@MainActivity3X5WebView, 0.0, 0.0, null, gglatlong[0], gglatlong[1], name);
                        var str = "javascript:appBackJsToMap(200)";
                        mwebView.post { mwebView.loadUrl(str) }
                    } else {
                        var str = "javascript:appBackJsToMap(-200)"
                        mwebView.post { mwebView.loadUrl(str) }
                    }
                }
                "3" -> {
                    //百度
                    if (IsInstallApp.isInstallApp(this@MainActivity3X5WebView, "com.baidu.BaiduMap")) {
                        MapUtil.openBaiDuNavi(this@MainActivity3X5WebView, 0.0, 0.0, null, latitude.toDouble(), longitude.toDouble(), name);
                        var str = "javascript:appBackJsToMap(200)";
                        mwebView.post { mwebView.loadUrl(str) }
                    } else {
                        var str = "javascript:appBackJsToMap(-200)"
                        mwebView.post { mwebView.loadUrl(str) }
                    }
                }
                "4" -> {
                    //腾讯
                    if (IsInstallApp.isInstallApp(this@MainActivity3X5WebView, "com.tencent.map")) {
                        var txlatlong = MapUtil.bd09_To_Gcj02(latitude.toDouble(), longitude.toDouble())
                        MapUtil.openTencentMap(this@MainActivity3X5WebView, 0.0, 0.0, null, txlatlong[0], txlatlong[1], name);
                        var str = "javascript:appBackJsToMap(200)";
                        mwebView.post { mwebView.loadUrl(str) }
                    } else {
                        var str = "javascript:appBackJsToMap(-200)"
                        mwebView.post { mwebView.loadUrl(str) }
                    }
                }
            }
        }

        @JavascriptInterface
        fun toAppOutWebViev(path: String) {
            // Any URI the page passes is sent to the system as a VIEW intent in a new task. If no
            // app can open it, startActivity throws.
            val uri = Uri.parse(path)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.run {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this@MainActivity3X5WebView.startActivity(this)
            }
        }

        @JavascriptInterface
        fun toAppMarket() {
            //跳转至应用市场
            var targetPKG = ""
            var havePKG = false
            // Checks three app-market packages in a fixed order and targets the first one
            // installed. If none is installed, it opens a download page in the browser and shows a
            // toast.
            if (IsInstallApp.isInstallApp(this@MainActivity3X5WebView, "com.huawei.appmarket")) {
                targetPKG = "com.huawei.appmarket"
                havePKG = true
            } else if (IsInstallApp.isInstallApp(this@MainActivity3X5WebView, "com.xiaomi.market")) {
                targetPKG = "com.xiaomi.market"
                havePKG = true
            } else if (IsInstallApp.isInstallApp(this@MainActivity3X5WebView, "com.tencent.android.qqdownloader")) {
                targetPKG = "com.tencent.android.qqdownloader"
                havePKG = true
            }
            if (havePKG) {
                // The market link always names the app id sc.com.househire2, whichever package
                // this build runs under.
                val uri = Uri.parse("market://details?id=sc.com.househire2")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                if (!TextUtils.isEmpty(targetPKG)) {
                    //如果指定了包名便指定应用市场 (如果手机没有安装应用市场会出现选择"打开方式" )
                    intent.setPackage(targetPKG);
                }
                intent.run {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this@MainActivity3X5WebView.startActivity(this)
                }
            } else {
                //如果没有应用市场 去各大浏览器
                val uri = Uri.parse("https://sj.qq.com/")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.run {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); this@MainActivity3X5WebView.startActivity(this)
                }
                toast("请下载应用宝，更新最新app哦")
            }
        }

        @JavascriptInterface
        fun payForAlipay(pay_info: String) {
            // PayTask.payV2 blocks until payment ends, so it runs on a new thread. Its result map
            // is passed to mHandler with SDK_PAY_FLAG so the reply to the page is built on the
            // main thread.
            dismissLoading()
            object : Thread() {
                override fun run() {
                    var alipay: PayTask = PayTask(this@MainActivity3X5WebView)
                    // 调用支付接口，获取支付结果
                    var result = alipay.payV2(pay_info, true)
                    var msg = Message()
                    msg.what = SDK_PAY_FLAG
                    msg.obj = result
                    mHandler.sendMessage(msg)
                }
            }
                    .start()
        }

        @JavascriptInterface
        fun getAndroidStatusBarHeight() {
            try {
                var statusBarHeight = LxStatusBarTool.getStatusbarHeight(this@MainActivity3X5WebView)
                // The height is converted from pixels to dp, which is the unit the page's CSS
                // works in.
                statusBarHeight = LxSmallTool.px2dip(this@MainActivity3X5WebView, statusBarHeight)
                val url = "javascript:appBackJsToAndroidStatusBarHeight(" + statusBarHeight + ")"
                mwebView.post { mwebView.loadUrl(url) }
            } catch (e: Exception) {
            }
        }

        @JavascriptInterface
        fun openAndroidStatusBar() = runOnUiThread {
            try {
                findViewById<StatusView>(R.id.StatusView).setVisibility(View.VISIBLE)
                mwebView.post { mwebView.loadUrl("javascript:appBackJsToopenAndroidStatusBar(200)") }
            } catch (e: Exception) {
            }
        }

        @JavascriptInterface
        fun closeAndroidStatusBar() = runOnUiThread {
            try {
                findViewById<StatusView>(R.id.StatusView).setVisibility(View.GONE)
                mwebView.post { mwebView.loadUrl("javascript:appBackJsTocloseAndroidStatusBar(200)") }
            } catch (e: Exception) {
            }
        }

        @JavascriptInterface
        fun finishAndroidTaoYouJiApp() {
            try {
                // Closes the activities AppManager tracks, which ends the app's visible screens.
                // The page gets no reply.
                AppManager.getAppManager().finishAllActivity()
            } catch (e: java.lang.Exception) {
            }
        }

        @JavascriptInterface
        fun getAndroidImei() {
            try {
                // If READ_PHONE_STATE is missing, the request goes out with reqPermissions_getIMI
                // and the page's reply is sent from onRequestPermissionsResult. Otherwise the
                // reply is sent right away.
                if (ActivityCompat.checkSelfPermission(this@MainActivity3X5WebView, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this@MainActivity3X5WebView, arrayOf(Manifest.permission.READ_PHONE_STATE), reqPermissions_getIMI)
                } else {
                    try {
                        var IMI = CommonUtils.getIMEI(this@MainActivity3X5WebView)
                        if (TextUtils.isEmpty(IMI)) {
                            backJSgetImeiFail()
                        } else {
                            backJSgetImeiSuccess(IMI)
                        }
                    } catch (e: java.lang.Exception) {
                        backJSgetImeiFail()
                    }
                }
            } catch (e: Exception) {
                backJSgetImeiFail()
            }
        }

        @JavascriptInterface
        fun getAndroidImsi() {
            try {
                // Same flow as getAndroidImei, keyed by reqPermissions_getIMSI, and it replies
                // through appBackJsgetAndroidImsi.
                if (ActivityCompat.checkSelfPermission(this@MainActivity3X5WebView, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this@MainActivity3X5WebView, arrayOf(Manifest.permission.READ_PHONE_STATE), reqPermissions_getIMSI)
                } else {
                    try {
                        var IMSI = CommonUtils.getIMSI(this@MainActivity3X5WebView)
                        if (TextUtils.isEmpty(IMSI)) {
                            backJSgetImsiFail()
                        } else {
                            backJSgetImsiSuccess(IMSI)
                        }
                    } catch (e: java.lang.Exception) {
                        backJSgetImsiFail()
                    }
                }
            } catch (e: Exception) {
                backJSgetImsiFail()
            }
        }

        @JavascriptInterface
        fun getAndroidUUID() {
            try {
                // The Android ID is sent as a quoted string. Any exception replies -200 as a
                // number instead.
                val url = "javascript:appBackJsgetAndroidUUID('" + CommonUtils.getAndroidId(this@MainActivity3X5WebView) + "')"
                webView.post { webView.loadUrl(url) }
            } catch (e: Exception) {
                val url = "javascript:appBackJsgetAndroidUUID(-200)"
                webView.post { webView.loadUrl(url) }
            }
        }

        @JavascriptInterface
        fun getAndroidNetwork() {
            val state = CommonUtils.getNetworkState(this@MainActivity3X5WebView)
            var stateStr = ""
            // States 0 to 5 map to labels. Any other value sends an empty string.
            if (state == 0) {
                stateStr = "没有网络"
            } else if (state == 1) {
                stateStr = "WIFI"
            } else if (state == 2) {
                stateStr = "2G"
            } else if (state == 3) {
                stateStr = "3G"
            } else if (state == 4) {
                stateStr = "4G"
            } else if (state == 5) {
                stateStr = "5G"
            }
            val url = "javascript:appBackJsgetAndroidNetwork('$stateStr')"
            webView.post { webView.loadUrl(url) }
        }

        @JavascriptInterface
        fun getAndroidUseragent() {
            try {
                // The user agent comes from the activity's webView settings. Any exception replies
                // -200.
                val url = "javascript:appBackJsgetAndroidUseragent('" + webView.getSettings().getUserAgentString() + "')"
                webView.post { webView.loadUrl(url) }
            } catch (e: Exception) {
                val url = "javascript:appBackJsgetAndroidUseragent(-200)"
                webView.post { webView.loadUrl(url) }
            }
        }

        @JavascriptInterface
        fun openNewPage(url: String) {
            try {
                // Opens the URL in a new instance of this screen through the companion, so that
                // page gets its own bridge and host check.
                MainActivity3X5WebView.startActivity(this@MainActivity3X5WebView, url)
            } catch (e: Exception) {
            }
        }

        @JavascriptInterface
        fun clearCache() {
            try {
                // The clearing runs on a background thread. Each step has its own try, so one
                // failure does not skip the rest. The 200 reply is sent after the last step
                // whatever happened in them, and -200 only if the thread itself could not start.
                Thread {
                    var context: Context = this@MainActivity3X5WebView
                    try {
                        // A null callback means the completion of cookie removal is not awaited
                        // before the reply is sent.
                        CookieManager.getInstance().removeAllCookies(null)
                    } catch (e: Exception) {
                    }

                    try {
                        WebStorage.getInstance().deleteAllData()
                    } catch (e: Exception) {
                    }

                    try {
                        WebViewDatabase.getInstance(context).clearUsernamePassword()
                    } catch (e: Exception) {
                    }

                    try {
                        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword()
                    } catch (e: Exception) {
                    }


                    try {
                        WebViewDatabase.getInstance(context).clearFormData()
                    } catch (e: Exception) {
                    }

                    val str = "javascript:appBackJsToClearCache(200)"
                    webView.post { webView.loadUrl(str) }
                }.start()
            } catch (e: Exception) {
                val str = "javascript:appBackJsToClearCache(-200)"
                webView.post { webView.loadUrl(str) }
            }
        }

        @JavascriptInterface
        fun toWechatMiniProgram(json: String) {
            //跳转至微信小程序
            try {
                // type is copied into miniprogramType and userName is required. An empty path is
                // not set, which per the existing comment opens the mini program's home page.
                val type = JSONObject(json).optInt("type")
                val userName = JSONObject(json).optString("userName")
                val path = JSONObject(json).optString("path")
                this@MainActivity3X5WebView.run {
                    val iwxapi: IWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
                    val req = WXLaunchMiniProgram.Req()
                    req.userName = userName // 填小程序原始id
                    if (!TextUtils.isEmpty(path)) {
                        req.path = path                  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    }
                    req.miniprogramType = type// 可选打开 开发版，体验版和正式版
                    iwxapi.sendReq(req)
                    // The 200 reply is sent as soon as the request is handed to the WeChat API and
                    // does not depend on what sendReq returns. JSON or API exceptions reply -200.
                    webView.post { webView.loadUrl("javascript:appbackJStoWechatMiniProgram(200)") }
                }
            } catch (e: Exception) {
                webView.post { webView.loadUrl("javascript:appbackJStoWechatMiniProgram(-200)") }
            }
        }
    }


    /**
     * Written by shouldOverrideUrlLoading when a matching link carries a redirect or return
     * address. onResume consumes it and resets it to "".
     */
    var curUrl = ""
    /**
     * Substring searched for in the raw wx_referer_auth parameter to set isXiaoJv.
     */
    val xiaojvRrfer = "xiaojukeji"
    /**
     * Base of the page loaded in onResume; "&code=…&source=62&am_channel=62" is appended to it.
     */
    val xiaojvCharge = "https://static.am.xiaojukeji.com/cf-terminal/epower/epower-thanos-app/pages/cost-confirm/index.html?openKey=YOUR_OPEN_KEY&payBack=1"

    companion object {
        /**
         * The only shown way to launch this screen; the URL given here becomes the page loaded and
         * the host that bridgeFor compares against.
         */
        fun startActivity(context: Context, url: String) {
            val intent = Intent()
            intent.setClass(context, MainActivity3X5WebView::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    protected override fun onNewIntent(intent: Intent?) {
        // setIntent is not called, so `intent`, and with it the "url" extra that bridgeFor checks,
        // still holds the first launch's values. Only the history is cleared here.
        super.onNewIntent(intent)
        try {
            findViewById<WebView>(sc.com.househire2.R.id.webView).clearHistory()
        } catch (e: Exception) {
        }
    }

    //Handler
    private val SDK_PAY_FLAG = 1
    private val SDK_AUTH_FLAG = 2

    lateinit var aCache: ACache

    //微信分享接收指令
    fun wxshare(flag: Int, bitmap: Bitmap) {
        var req = SendMessageToWX.Req();
        // 0 sends to a chat and 1 to the timeline. Any other flag leaves req.scene at its default,
        // and only the scene value is passed on to WechatUtils.
        when (flag) {
            0 -> {
                req.scene = SendMessageToWX.Req.WXSceneSession
            }
            1 -> {
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            }
        }
        WechatUtils.getInstance(this).sendImageToWeiXin(bitmap, req.scene);
    }

    //Handler
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    try {
                        // msg.obj is the map returned by payV2. A cast or parse exception is
                        // swallowed, so the page then gets no reply.
                        var alipayPayResult: PayResult = PayResult(msg.obj as Map<String, String>)

                        /*对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。*/
                        val resultInfo = alipayPayResult.getResult() // 同步返回需要验证的信息
                        val resultStatus = alipayPayResult.getResultStatus()
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSpayForAlipay(200)") }
                        } else { // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl("javascript:appbackJSpayForAlipay(-200)") }
                        }
                    } catch (e: Exception) {
                    }
                }
                SDK_AUTH_FLAG -> {
                }
                else -> {
                }
            }
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key walks the page history using the same bridgeFor step as the top back
            // button. Returning false after goBack keeps the key from reaching super, and at the
            // first page the key falls through to default handling.
            if (findViewById<WebView>(R.id.webView).canGoBack()) {
                bridgeFor(findViewById(R.id.webView), findViewById<WebView>(R.id.webView).copyBackForwardList().run { getItemAtIndex(currentIndex - 1).url })
                findViewById<WebView>(R.id.webView).goBack()
                return false
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onGetMessage(message: ShareWXEvent) {
        val url = "javascript:appbackJSshareToWX(" + message.getCode() + ")"
        findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(url) }
    }

    fun backJSgetImeiFail() {
        // Failure replies pass -200 as a number, while the success helpers pass a quoted string,
        // so the page can tell them apart by type.
        val url = "javascript:appBackJsgetAndroidImei(-200)"
        findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(url) }
    }

    fun backJSgetImeiSuccess(imei: String) {
        // The IMEI goes inside single quotes without escaping. The same holds for the IMSI in
        // backJSgetImsiSuccess.
        val url = "javascript:appBackJsgetAndroidImei('" + imei + "')"
        findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(url) }
    }

    fun backJSgetImsiFail() {
        val url = "javascript:appBackJsgetAndroidImsi(-200)"
        findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(url) }
    }

    fun backJSgetImsiSuccess(imsi: String) {
        val url = "javascript:appBackJsgetAndroidImsi('" + imsi + "')"
        findViewById<WebView>(R.id.webView).post { findViewById<WebView>(R.id.webView).loadUrl(url) }
    }

    private var firstTime: Long = 0
}
