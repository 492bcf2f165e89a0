/*
 * Runs the camera preview on a full-screen SurfaceView and tries to decode a QR code from every
 * frame; the camera is opened in onResume and released in onPause, and the preview starts only
 * once the surface exists.
 */
package sc.com.househire.ui.activity

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

/**
 * Scans a QR code from the camera's preview frames and finishes with RESULT_OK and the text under
 * "result_string"; backing out gives no result.
 */
@Suppress("DEPRECATION")
class CaptureActivity : Activity(), Camera.PreviewCallback, SurfaceHolder.Callback {
    private var camera: Camera? = null
    private lateinit var surfaceView: SurfaceView
    /**
     * Restricting the hints to QR_CODE leaves one decoder to try on each frame.
     */
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        surfaceView = SurfaceView(this)
        setContentView(surfaceView)
    }

    override fun onResume() {
        super.onResume()
        // Camera.open throws RuntimeException when it cannot connect and returns null without a
        // back camera; either way camera stays null and every camera?. call does nothing.
        camera = try {
            Camera.open()
        } catch (e: RuntimeException) {
            null
        }
        camera?.setPreviewCallback(this)
        surfaceView.holder.addCallback(this)
    }

    /**
     * The frame callback is cleared before release so onPreviewFrame is not called for a released
     * camera, and camera is nulled so surfaceCreated cannot use it.
     */
    override fun onPause() {
        super.onPause()
        surfaceView.holder.removeCallback(this)
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    /**
     * setPreviewDisplay needs a live surface, so the preview starts here rather than in onResume.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        camera?.setPreviewDisplay(holder)
        camera?.startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.stopPreview()
    }

    /** Each preview frame (NV21: its luminance plane first) is searched for a QR code. */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        try {
            val result = reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
            setResult(RESULT_OK, Intent().putExtra("result_string", result.text))
            finish()
        } catch (e: NotFoundException) {
            // no code in this frame: wait for the next one
        } finally {
            // decodeWithState keeps state between calls; reset clears it after every frame, found
            // or not.
            reader.reset()
        }
    }
}
