/*
 * Scans a QR code from the live camera preview and returns its text to the caller. The camera and
 * the preview surface arrive separately. onResume opens and configures the camera, while
 * surfaceCreated supplies the holder. startPreview runs from both places, so the preview begins
 * only once both exist, whichever comes second. Each preview frame goes to onPreviewFrame. A
 * successful decode sets the result and finishes the activity. onPause detaches the callback and
 * releases the camera, so every resume opens it again.
 */
package com.vallatia.supernest.zxinglibrary.android

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.vallatia.supernest.R
import com.vallatia.supernest.base.BaseActivity

/**
 * 扫描二维码：解码相机预览帧，结果放在 "codedContent" 里返回；返回键/取消则 RESULT_CANCELED
 */
class CaptureActivity : BaseActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Non-null only between onResume and onPause; while it is null, startPreview does nothing.
     */
    private var camera: Camera? = null
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed, so onResume can restart the preview
     * on a surface that survived a pause.
     */
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * One reader is reused for every frame; the finally block in onPreviewFrame resets it after
     * each attempt.
     */
    private val reader = QRCodeReader()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // On first launch the surface may be created after onResume, so surfaceCreated is what
        // starts the preview in that case.
        findViewById<SurfaceView>(R.id.preview_view).holder.addCallback(this)
    }

    override fun onResume() {
        super.onResume()
        val camera = Camera.open()
        this.camera = camera
        // Rotates only the on-screen preview for portrait; the frame bytes passed to
        // onPreviewFrame keep the sensor's orientation, which is why decoding uses the unrotated
        // previewSize.
        camera.setDisplayOrientation(90)
        val parameters = camera.parameters
        // supportedFocusModes can be null, and comparing with true treats that as unsupported;
        // parameters are written back only when the mode changes.
        if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            camera.parameters = parameters
        }
        // Registered before the preview starts, so the first frame already reaches onPreviewFrame.
        camera.setPreviewCallback(this)
        // 界面从后台回来时 surface 还在，不会再回调 surfaceCreated
        surfaceHolder?.let { startPreview(it) }
    }

    override fun onPause() {
        // The callback is cleared first so that no frame arrives while the camera is stopping or
        // being released.
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        // Cleared so that startPreview and later frames see no camera until the next onResume
        // opens one.
        camera = null
        super.onPause()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceHolder = holder
        startPreview(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    /**
     * Dropping the holder stops onResume from attaching the preview to a surface that no longer
     * exists.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceHolder = null
    }

    /**
     * With no open camera this is a no-op; for example, surfaceCreated before onResume does
     * nothing, and onResume then starts the preview with the stored holder.
     */
    private fun startPreview(holder: SurfaceHolder) {
        camera?.apply {
            setPreviewDisplay(holder)
            startPreview()
        }
    }

    /**
     * 每一帧 NV21 数据取亮度平面解码，解出即返回
     */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        // NV21 stores width×height luminance bytes first, so a 640×480 frame gives 307200 bytes
        // read from offset 0,0 over the full size, unmirrored.
        val size = camera.parameters.previewSize
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        // HybridBinarizer turns the luminance into black and white using local thresholds before
        // the reader looks for a code.
        val bitmap = BinaryBitmap(HybridBinarizer(source))
        try {
            // 先按相机画面找码；找不到时再按整幅只有一个码（四周留白）的画面读一次
            val result = try {
                reader.decode(bitmap)
            } catch (e: ReaderException) {
                // If this second attempt also throws ReaderException, it propagates to the outer
                // catch and the frame is skipped.
                reader.decode(bitmap, mapOf(DecodeHintType.PURE_BARCODE to true))
            }
            // The caller reads the decoded text from the "codedContent" extra.
            setResult(Activity.RESULT_OK, Intent().putExtra("codedContent", result.text))
            finish()
        } catch (e: ReaderException) {
            // 这一帧没有二维码，等下一帧
        } finally {
            // Runs after both a hit and a miss, so state left from one frame does not carry into
            // the next.
            reader.reset()
        }
    }
}
