/*
 * Tests MainActivity's bridge calls that reach other apps and system features: map navigation,
 * saving images, the WebView file chooser, QR scanning, WeChat replies, Alipay and pay links, and
 * the loading dialog with permission denial. Each test starts MainActivity with startMain, calls a
 * method on the AndroidtoJs bridge and compares the javascript: URL the WebView last loaded, where
 * 200 marks success and -200 failure. Other apps count as present once their package is installed
 * in the shadow PackageManager, and results of started activities are delivered by hand with
 * receiveResult.
 */
package sc.com.househire

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.hardware.Camera
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.webkit.ValueCallback
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sc.com.househire.ui.activity.CaptureActivity
import sc.com.househire.util.MapUtil
import sc.com.househire.wxapi.WXEntryActivity
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityAppsTest {
    /**
     * Adds a package with only its name set to the shadow PackageManager, so lookups by that name
     * find it.
     */
    private fun install(packageName: String) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName })

    private fun pngBase64(): String {
        val out = ByteArrayOutputStream()
        // An 8×8 bitmap compressed to PNG gives a small real image; as a data URL it is the input
        // the save and share calls accept.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    @Test
    fun navigationOpensTheInstalledMapAppWithConvertedCoordinates() {
        val (main, js) = startMain()
        js.toGuide("{\"type\":\"2\",\"name\":\"天府广场\",\"latitude\":\"30.666\",\"longitude\":\"104.072\"}")
        assertEquals("javascript:appBackJsToMap(-200)", answer(main))
        install("com.autonavi.minimap")
        js.toGuide("{\"type\":\"2\",\"name\":\"天府广场\",\"latitude\":\"30.666\",\"longitude\":\"104.072\"}")
        assertEquals("javascript:appBackJsToMap(200)", answer(main))
        val navi = shadowOf(main).nextStartedActivity
        // The destination parameters must be the text of MapUtil.bd09_To_Gcj02 of the page's
        // latitude and longitude, in that order.
        val gcj = MapUtil.bd09_To_Gcj02(30.666, 104.072)
        assertEquals("com.autonavi.minimap", navi.`package`)
        assertEquals(gcj[0].toString(), navi.data!!.getQueryParameter("dlat"))
        assertEquals(gcj[1].toString(), navi.data!!.getQueryParameter("dlon"))

        js.startNavi("{\"name\":\"天府广场\",\"latitude\":30.666,\"longitude\":104.072}")
        val menu = ShadowDialog.getLatestDialog()
        // The menu's rows are the children of the first child of the dialog's content view, in
        // display order.
        val rows = (menu.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup)
        assertEquals(listOf("高德地图", "百度地图", "腾讯地图", "取消"), (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() })
        // Clicking the third row, for a map app that is not installed, shows a toast and closes
        // the menu.
        rows.getChildAt(2).performClick()
        assertEquals("请先安装腾讯地图", ShadowToast.getTextOfLatestToast())
        assertTrue(!menu.isShowing)
    }

    @Test
    fun imagesAreSavedAndTheCropSettingAnswered() {
        val (main, js) = startMain()
        js.saveImgToPhone(pngBase64())
        assertEquals("javascript:appbackJSsaveImgToPhone(200)", answer(main))
        // Each test gets a new app, so after one save the external Pictures directory holds
        // exactly one file.
        assertEquals(1, main.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.size)
        js.saveImgToPhone("data:image/png;base64,bm90IGFuIGltYWdl")
        assertEquals("javascript:appbackJSsaveImgToPhone(-200)", answer(main))
        js.setGetPhoneImgIsCrop(1)
        assertEquals("javascript:appbackJSsetGetPhoneImgIsCrop(200)", answer(main))
        assertTrue(main.photoIsCrop)
    }

    @Test
    fun fileInputOfTheMainPageGetsThePickedImage() {
        val (main, _) = startMain()
        grant(Manifest.permission.CAMERA)
        var picked: Array<Uri>? = null
        // The file chooser is called directly on the WebView's WebChromeClient; the callback
        // records the URIs it receives.
        shadowOf(systemView(main)).webChromeClient.onShowFileChooser(systemView(main), ValueCallback { picked = it }, null)
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals("com.lzy.imagepicker.ui.ImageGridActivity", request.intent.component!!.className)
        val image = File(main.cacheDir, "room.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The picker result is an ImageItem list under ImagePicker.EXTRA_RESULT_ITEMS with
        // RESULT_CODE_ITEMS; the file is written first so the path exists on disk.
        shadowOf(main).receiveResult(request.intent, ImagePicker.RESULT_CODE_ITEMS, Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, arrayListOf(ImageItem(image.absolutePath))))
        assertTrue(picked!!.single().toString().endsWith("room.jpg"))
    }

    @Test
    fun qrScanAnswersTheEscapedContentOrMinus200() {
        val (main, js) = startMain()
        js.scanQrcode()
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
        grant(Manifest.permission.CAMERA)
        // Request code 2002 with grant result 0, PackageManager.PERMISSION_GRANTED, replays the
        // grant as Android delivers it, after which the scanner activity is started.
        main.onRequestPermissionsResult(2002, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, request.intent.component!!.className)

        val capture = Robolectric.buildActivity(CaptureActivity::class.java, request.intent).setup().get()
        val camera = Camera.open()
        val size = camera.parameters.previewSize
        // The QR matrix is sized to the camera's preview, so each matrix cell maps to exactly one
        // luminance byte.
        val matrix = QRCodeWriter().encode("HOUSE-7 'A'", BarcodeFormat.QR_CODE, size.width, size.height)
        // A YUV 4:2:0 frame holds width*height luminance bytes plus half that much chroma; for a
        // 640×480 preview that is 307200 + 153600 = 460800 bytes.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
        for (y in 0 until size.height) for (x in 0 until size.width) {
            // Dark cells become luminance 0 and light cells 255, stored row by row with x across
            // each row.
            frame[y * size.width + x] = if (matrix[x, y]) 0 else 255.toByte()
        }
        capture.onPreviewFrame(frame, camera)
        assertTrue(capture.isFinishing)
        shadowOf(main).receiveResult(request.intent, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
        // The single quotes in the scanned text come back escaped with backslashes inside the
        // quoted argument.
        assertEquals("javascript:appBackJsQrcode('HOUSE-7 \\'A\\'')", answer(main))

        js.scanQrcode()
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("javascript:appBackJsQrcode(-200)", answer(main))
    }

    @Test
    fun weChatRepliesReachThePage() {
        val (main, js) = startMain()
        js.shareToWX("data:image/png;base64,bm90IGFuIGltYWdl")
        assertEquals("javascript:appbackJSshareToWX(-200)", answer(main))
        js.shareToWX(pngBase64())
        // WXEntryActivity is built directly and onResp is called with responses built in the test,
        // so no WeChat app is involved.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        entry.onResp(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        assertEquals("javascript:appbackJSshareToWX(200)", answer(main))
        entry.onResp(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals("javascript:appbackJSshareToWX(-200)", answer(main))
        js.wxLogin()
        // A login response answers with its auth code as a quoted string instead of 200.
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "AUTH-1" })
        assertEquals("javascript:appbackJSWXLogin('AUTH-1')", answer(main))
        js.toWechatMiniProgram("{\"type\":0,\"userName\":\"gh_1234\",\"path\":\"pages/index\"}")
        assertEquals("javascript:appbackJStoWechatMiniProgram(200)", answer(main))
    }

    @Test
    fun alipayAnswersUnpaidAndPayLinksOpenTheAppOrOfferAlipay() {
        val (main, js) = startMain()
        js.payForAlipay("app_id=2021000000000000&biz_content=%7B%7D")
        // This answer arrives only after more looper work than usual, so the wait is raised to 30
        // seconds.
        waitUntil(timeoutMs = 30000) { answer(main) == "javascript:appbackJSpayForAlipay(-200)" }

        val client = shadowOf(systemView(main)).webViewClient
        client.shouldOverrideUrlLoading(systemView(main), "weixin://wap/pay?prepayid=wx42")
        assertEquals("weixin://wap/pay?prepayid=wx42", shadowOf(main).nextStartedActivity.dataString)
        client.shouldOverrideUrlLoading(systemView(main), "https://example.org/house")
        assertEquals("https://example.org/house", shadowOf(main).nextStartedActivity.dataString)
        assertTrue(answer(main) != "https://example.org/house")
        // checkActivities(true) makes the shadow refuse intents that no activity resolves, so the
        // next pay links find no app.
        shadowOf(app).checkActivities(true)
        client.shouldOverrideUrlLoading(systemView(main), "weixin://wap/pay?prepayid=wx43")
        assertEquals("未检测到微信客户端，请安装后重试。", ShadowToast.getTextOfLatestToast())
        client.shouldOverrideUrlLoading(systemView(main), "alipays://platformapi/startapp?appId=20000067")
        // For an alipays: link with no app to handle it, an AlertDialog is shown instead of a
        // toast.
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals("未检测到支付宝客户端，请安装后重试。", shadowOf(dialog).message.toString())
    }

    @Test
    fun loadingShowsWhileAPageLoadsAndDeniedPermissionsOfferSettings() {
        val main = Robolectric.buildActivity(sc.com.househire.ui.activity.MainActivity::class.java).setup().get()
        // Request code 2001 with all three permissions denied (-1) shows a toast and starts the
        // EasyPermissions settings dialog holder.
        main.onRequestPermissionsResult(2001, STORAGE_AND_LOCATION, intArrayOf(-1, -1, -1))
        assertEquals("已拒绝存储和定位权限并不再询问", ShadowToast.getTextOfLatestToast())
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity", shadowOf(main).nextStartedActivity.component!!.className)
        waitUntil { shadowOf(systemView(main)).lastLoadedUrl != null }

        val client = shadowOf(systemView(main)).webViewClient
        // onPageStarted and onPageFinished are called on the client directly; the loading dialog
        // shows on the first and hides on the second.
        client.onPageStarted(systemView(main), "file:///h5/index.html", null)
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        client.onPageFinished(systemView(main), "file:///h5/index.html")
        assertTrue(!loading.isShowing)
    }
}
