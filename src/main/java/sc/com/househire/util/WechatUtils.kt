package sc.com.househire.util

import android.content.Context
import android.graphics.Bitmap
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream

/** Sharing to WeChat through its open SDK; WeChat's answer comes back to WXEntryActivity. */
class WechatUtils private constructor(context: Context) {
    val api: IWXAPI = WXAPIFactory.createWXAPI(context.applicationContext, APP_ID, true)

    init {
        api.registerApp(APP_ID)
    }

    companion object {
        const val APP_ID = "YOUR_WECHAT_APP_ID"
        private var instance: WechatUtils? = null

        fun getInstance(context: Context): WechatUtils {
            return instance ?: WechatUtils(context).also { instance = it }
        }
    }

    /** Shares the image to a chat (WXSceneSession) or the moments (WXSceneTimeline). */
    fun sendImageToWeiXin(bitmap: Bitmap, scene: Int): Boolean {
        val message = WXMediaMessage(WXImageObject(bitmap))
        val thumb = Bitmap.createScaledBitmap(bitmap, 150, 150 * bitmap.height / bitmap.width.coerceAtLeast(1), true)
        val out = ByteArrayOutputStream()
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out)
        message.thumbData = out.toByteArray()
        val req = SendMessageToWX.Req()
        req.transaction = "img" + System.currentTimeMillis()
        req.message = message
        req.scene = scene
        return api.sendReq(req)
    }
}
