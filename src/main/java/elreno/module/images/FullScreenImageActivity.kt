/*
 * Shows one remote image full screen and lets the user pinch-zoom, double-tap to zoom, drag, share
 * or download it. Every touch that reaches the activity goes first to a scale detector and a
 * long-press detector. ScaleListener keeps the zoom state, while this class pans by translating
 * the image view. Sharing uses the image key reported by the loading listener, so it only works
 * once the image has loaded. Downloading asks for write permission first; the permission result
 * enqueues a DownloadManager request, and a receiver registered between onStart and onStop shows a
 * toast when that request finishes.
 */
package elreno.module.images

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.melrera.elreno.core.R

import kotlinx.android.synthetic.main.full_screen_image.*

import elreno.module.ElrenoActivity
import elreno.module.main.ElrenoLogger
import elreno.util.PermissionsUtil

/**
 * Extra key under which the caller passes the image URL that parseExtras reads.
 */
const val EXTERNAL_URL_KEY = "externalUrlKey"

private const val INVALID_POINTER_ID = -1
/**
 * Request code sent with the write permission request and matched in onRequestPermissionsResult.
 */
private const val WRITE_REQUEST_ID = 6

class FullScreenImageActivity : ElrenoActivity() {
    private lateinit var mExternalUrl: String
    private lateinit var mScaleGestureDetector: ScaleGestureDetector
    private lateinit var mScaleListener: ScaleListener
    private var mLongPressDetector: GestureDetector? = null

    /**
     * Accumulated pan offset in pixels, applied directly as the view's translation; it is reset to
     * 0 when a gesture ends while unzoomed.
     */
    private var mPosX: Float = 0.toFloat()
    private var mPosY: Float = 0.toFloat()

    /**
     * Pointer position from the previous DOWN or MOVE, so each MOVE adds only the change since the
     * last event.
     */
    private var mLastTouchX: Float = 0.toFloat()
    private var mLastTouchY: Float = 0.toFloat()

    /**
     * Time in ms of the last single tap, used to detect a double tap; it is set to 0 after a
     * double tap so the next tap starts fresh.
     */
    private var mLastTouch = 0L
    /**
     * Id of the pointer that drives panning; between gestures it is INVALID_POINTER_ID, so
     * findPointerIndex returns -1 and MOVE does nothing.
     */
    private var mActivePointerId = INVALID_POINTER_ID
    /**
     * Starting zoom handed to ScaleListener, which keeps its own running copy from then on.
     */
    private val mScaleFactor = 1F

    /**
     * Id returned by DownloadManager.enqueue; it is cleared once that download's completion
     * broadcast is seen.
     */
    private var mDownloadRequestId: Long? = null
    private var mDownloadCompleteReceiver: BroadcastReceiver? = null

    /**
     * Cache key of the loaded image; it stays null until loading completes, and sharing is refused
     * while it is null.
     */
    private var mImageUri: String? = null

    override fun getContentResourceID(): Int {
        return R.layout.full_screen_image
    }

    override fun parseExtras(bundle: Bundle?) {
        super.parseExtras(bundle)

        // A missing extra leaves an empty URL, which the download path checks and skips.
        mExternalUrl = bundle?.getString(EXTERNAL_URL_KEY) ?: ""
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        fullScreenImageView.imageLoadingListener = listener
        fullScreenImageView.loadExternalAsset(mExternalUrl)
        // Must be set here before any touch arrives, because onTouchEvent reads this lateinit
        // field without a check.
        mScaleListener = ScaleListener(mScaleFactor, fullScreenImageView)
        mScaleGestureDetector = ScaleGestureDetector(this, mScaleListener)
        // A long press on the image opens the share chooser, just like the share button.
        mLongPressDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(event: MotionEvent) {
                super.onLongPress(event)
                shareClicked()
            }
        })

        actionShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                shareClicked()
            }
        })

        actionDownload.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                downloadClicked()
            }
        })

        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                closeClicked()
            }
        })
    }

    private val listener: ElrenoImageLoadingListener
        get() = object : ElrenoImageLoadingListener() {
            override fun onLoadingComplete(s: String?, view: View?, bitmap: Bitmap?) {
                super.onLoadingComplete(s, view, bitmap)
                // ImageShareHelper later uses the string reported here as the disk cache key.
                mImageUri = s
            }
        }

    override fun onStart() {
        super.onStart()
        // A new receiver is made on each start and is only registered while the activity is
        // started, so a download that finishes while the activity is stopped produces no toast.
        mDownloadCompleteReceiver = createReceiver()
        registerReceiver(mDownloadCompleteReceiver, IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(mDownloadCompleteReceiver)
        mDownloadCompleteReceiver = null
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null)
            return false

        // Both detectors see every event first; the scale detector's isInProgress then blocks
        // single-pointer panning and tap tracking during a pinch.
        mScaleGestureDetector.onTouchEvent(event)
        mLongPressDetector?.onTouchEvent(event)

        // ACTION_MASK strips the pointer-index bits so the action can be compared with the plain
        // constants.
        when (event.action.and(MotionEvent.ACTION_MASK)) {
            MotionEvent.ACTION_UP -> {
                mActivePointerId = INVALID_POINTER_ID
                // An unzoomed image springs back to centre when the finger lifts; a zoomed image
                // keeps its pan offset.
                if (!mScaleListener.mIsZoomed) {
                    mPosX = 0F
                    mPosY = 0F
                    fullScreenImageView.animate().translationX(0F).translationY(0F).start()
                }
            }
            MotionEvent.ACTION_DOWN -> {
                var doubleTapped = false
                if (!mScaleGestureDetector.isInProgress) {
                    val x = event.x
                    val y = event.y

                    mLastTouchX = x
                    mLastTouchY = y
                    mActivePointerId = event.getPointerId(0)

                    fullScreenImageView.clearAnimation()

                    // A second touch within 500 ms counts as a double tap
                    if (System.currentTimeMillis() - mLastTouch < 500) {
                        // Example: taps at 1000 ms and 1300 ms are 300 ms apart, under 500, so the
                        // zoom toggles; resetting mLastTouch stops a quick third tap from toggling
                        // again.
                        mScaleListener.doubleTapped()
                        mLastTouch = 0L
                        doubleTapped = true
                    }
                }

                // A DOWN during a pinch is not checked for a double tap but still records its
                // time.
                if (!doubleTapped)
                    mLastTouch = System.currentTimeMillis()
            }
            // Same reset as ACTION_UP, so an interrupted gesture also returns an unzoomed image to
            // centre.
            MotionEvent.ACTION_CANCEL -> {
                mActivePointerId = INVALID_POINTER_ID
                if (!mScaleListener.mIsZoomed) {
                    mPosX = 0F
                    mPosY = 0F
                    fullScreenImageView.animate()
                            .translationX(0F)
                            .translationY(0F).start()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (!mScaleGestureDetector.isInProgress) {
                    val pointerIndex = event.findPointerIndex(mActivePointerId)

                    // pointerIndex is -1 when the tracked pointer is not in this event, for
                    // example after ACTION_UP has reset the id.
                    if (pointerIndex >= 0) {
                        val x = event.getX(pointerIndex)
                        val y = event.getY(pointerIndex)

                        val dx = x - mLastTouchX
                        val dy = y - mLastTouchY

                        // Example: last x 100 and new x 130 give dx 30, so mPosX grows by 30 and
                        // the image moves 30 px right.
                        mPosX += dx
                        mPosY += dy

                        fullScreenImageView.invalidate()
                        mLastTouchX = x
                        mLastTouchY = y

                        fullScreenImageView.translationX = mPosX
                        fullScreenImageView.translationY = mPosY
                    }
                }
            }
        }

        // Returning true claims every non-null event, so the rest of the gesture keeps arriving
        // here.
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            WRITE_REQUEST_ID -> {

                // permissions and grantResults are parallel arrays, so index i in one matches
                // index i in the other; the list is non-empty only if write storage was granted.
                val permissionGranted = permissions
                        .filterIndexed { i, perm ->
                            perm == WRITE_EXTERNAL_STORAGE &&
                                    grantResults[i] == PackageManager.PERMISSION_GRANTED
                        }

                // If permission is denied or the URL is empty, nothing happens.
                if (permissionGranted.any() && !TextUtils.isEmpty(mExternalUrl)) {
                    val url = Uri.parse(mExternalUrl)
                    val request = DownloadManager.Request(url)
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                            url.path)
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

                    val manager = ContextCompat.getSystemService(this, DownloadManager::class.java)

                    // If the service is unavailable, the id stays null and no toast will follow.
                    mDownloadRequestId = manager?.enqueue(request)
                }
            }
        }
    }

    private fun createReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                (mDownloadRequestId)?.let {
                    // extra is the boxed Long id of the finished download, or null; equals matches
                    // only when it is the request this activity enqueued.
                    val extra = intent?.extras?.get(DownloadManager.EXTRA_DOWNLOAD_ID)

                    // Completions of other downloads are ignored because they carry a different
                    // id.
                    if (true == it.equals(extra)) {
                        Toast.makeText(context, R.string.image_saved_toast, Toast.LENGTH_SHORT).show()
                        mDownloadRequestId = null
                    }
                }
            }
        }
    }

    private fun shareClicked() {
        if (null != mImageUri) {
            ImageShareHelper.showImageShareChooser(this, mImageUri!!)
        } else
            ElrenoLogger.showOopsError(this)
    }

    /**
     * Only asks for permission; the download itself starts in onRequestPermissionsResult when a
     * result with WRITE_REQUEST_ID arrives.
     */
    private fun downloadClicked() {
        PermissionsUtil.showPermissionsRequestMessage(this, WRITE_EXTERNAL_STORAGE,
                R.string.save_image_request_permission_message, WRITE_REQUEST_ID)
    }

    /**
     * Closing behaves the same as the system back action.
     */
    private fun closeClicked() {
        onBackPressed()
    }
}
