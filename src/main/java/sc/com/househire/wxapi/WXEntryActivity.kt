package sc.com.househire.wxapi

import android.app.Activity
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import sc.com.househire.bean.LoginWXEvent
import sc.com.househire.bean.ShareWXEvent
import sc.com.househire.util.WechatUtils

/** WeChat calls this activity back with its answers; they go to the pages over EventBus. */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, WechatUtils.APP_ID).handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        val ok = resp.errCode == BaseResp.ErrCode.ERR_OK
        if (resp is SendAuth.Resp) {
            EventBus.getDefault().post(LoginWXEvent(if (ok) resp.code else ""))
        } else if (resp is SendMessageToWX.Resp) {
            EventBus.getDefault().post(ShareWXEvent(if (ok) 200 else -200))
        }
        finish()
    }
}
