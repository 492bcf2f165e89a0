/*
 * Downloads with a new OkHttpClient per call and streams the body to the file in 8 KB chunks on
 * OkHttp's background thread, so listener methods run off the main thread; a failed request, a
 * non-2xx status or any exception while writing, including one thrown by the listener, goes to
 * onFailure.
 */
package sc.com.househire.util

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Downloads a URL into a file in the background, reporting progress to a HttpDownListener. */
class OkHttpDownUtil {
    fun getDownRequest(url: String, file: File, listener: HttpDownListener) {
        val request = Request.Builder().url(url).build()
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onFailure(call, e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        throw IOException("HTTP " + response.code())
                    }
                    val total = body.contentLength()
                    var done = 0L
                    file.parentFile?.mkdirs()
                    body.byteStream().use { input ->
                        FileOutputStream(file).use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                // Progress is reported only while done is below total: with total
                                // 20000 and full reads the calls give 8192 and 16384, and 20000
                                // comes after the loop; an unknown length (-1) gives no reports
                                // until then, where done stands for total.
                                if (done < total) listener.onResponse(call, response, total, done)
                            }
                        }
                    }
                    // The last report comes once the file is closed, with the length written.
                    listener.onResponse(call, response, if (total < 0) done else total, done)
                } catch (e: Exception) {
                    listener.onFailure(call, e)
                }
            }
        })
    }
}
