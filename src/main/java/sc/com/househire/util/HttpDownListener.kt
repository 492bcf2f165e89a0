package sc.com.househire.util

import okhttp3.Call
import okhttp3.Response

interface HttpDownListener {
    fun onFailure(call: Call?, e: Exception?)

    /** Called as the body is written; the download is complete when mAlreadyDownLength reaches mTotalLength. */
    fun onResponse(call: Call?, response: Response?, mTotalLength: Long, mAlreadyDownLength: Long)
}
