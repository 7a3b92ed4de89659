package elreno.module.fancam;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Long-pressing a view starts auto focus. Once focus succeeds or gives up, the picture is taken
 * through the callback. Lifting the finger also performs a click on the view.
 */
public class FancamAutoFocusClickListener implements View.OnLongClickListener {

    /**
     * Failures are counted, and the sixth one is handled as a success. That allows five retries
     * after the first attempt. The count resets when a long press begins or the gesture is cancelled.
     */
    private static final int ARBITRARY_AUTOFOCUS_LIMIT = 5;

    private int mFailedFocuses;

    //Helps with scroll long-click taps
    private Rect rect;
    private boolean focusFinished;

    public interface TakePictureCallback {
        void takePicture();
    }

    private final Camera mCamera;
    private final View mCameraFocusIndicator;
    private final TakePictureCallback mCallback;
    private boolean mReleased = false;

    public FancamAutoFocusClickListener(Camera camera, View cameraFocusIndicator, TakePictureCallback callback) {
        mCamera = camera;
        mCameraFocusIndicator = cameraFocusIndicator;
        mCallback = callback;
    }


    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Callbacks that arrive after setReleased are dropped so the camera is not used again.
            if (mReleased) {
                return;
            }

            // Once touch-up sets focusFinished, a failure stops retrying and goes straight to
            // taking the picture.
            if (!success && !focusFinished) {
                mFailedFocuses++;

                if (mFailedFocuses > ARBITRARY_AUTOFOCUS_LIMIT) {
                    //if fail count is above limit, lets stop failing
                    autoFocusCallback.onAutoFocus(true, camera);
                    return;
                }

                mCameraFocusIndicator.setAlpha(1f);

                //Camera focus indicator reminds user that auto focus is still working
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
                ObjectAnimator.ofPropertyValuesHolder(mCameraFocusIndicator, pvhX, pvhY).start();

                // Passing this same callback keeps retrying until success, the limit, or
                // focusFinished.
                mCamera.autoFocus(this);

            } else {
                mCameraFocusIndicator.animate().alpha(0f).start();

                focusFinished = true;
                if (mCallback != null) {
                    mCallback.takePicture();
                }
            }
        }
    };

    private void beginAutoFocus() {
        if (mReleased) {
            return;
        }

        // Cleared so that a new long press can retry focusing again.
        focusFinished = false;
        mFailedFocuses = 0;

        //Start the process of auto-focusing
        mCameraFocusIndicator.setAlpha(1f);

        //Camera focus indicator reminds user that auto focus is still working
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        ObjectAnimator.ofPropertyValuesHolder(mCameraFocusIndicator, pvhX, pvhY).start();

        mCamera.autoFocus(autoFocusCallback);
    }

    @Override
    public boolean onLongClick(View v) {
        if (mReleased) {
            return false;
        }

        Camera.Parameters parameters = mCamera.getParameters();
        // Auto mode is needed for autoFocus callbacks. Continuous picture mode is restored on
        // cancel when the camera supports it.
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        mCamera.setParameters(parameters);

        beginAutoFocus();

        //After the long click is confirmed, register a touch listener to handle the touch-up event
        v.setOnTouchListener((view, motionEvent) -> {
            //prepare a bounding box around the button
            if (rect == null) {
                rect = new Rect();
                view.getDrawingRect(rect);
                rect.bottom -= 30;
                rect.left += 30;
                rect.right -= 30;
            }

            //If the touch left the bounding box cancel the callback
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && !rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                // Leaving the box turns the gesture into a cancel. The event is re-dispatched so
                // this listener handles it in the CANCEL branch below.
                motionEvent.setAction(MotionEvent.ACTION_CANCEL);
                view.dispatchTouchEvent(motionEvent);
                return true;
            }

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    //Prevent auto focus from retrying
                    focusFinished = true;

                    //Tell the clicked view to also register a click
                    view.performClick();

                    //Release this touch listener
                    view.setOnTouchListener(null);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    //Release this touch listener
                    view.setOnTouchListener(null);

                    if (!focusFinished) {
                        //stop the running auto focus and reset its state
                        focusFinished = true;
                        mCamera.cancelAutoFocus();
                        mFailedFocuses = 0;
                        mCameraFocusIndicator.setAlpha(0f);
                    }

                    //check if continuous is available
                    boolean isContinuousAvailable = false;
                    // This uses the parameters captured at the long click, so it also carries the
                    // auto focus mode set there.
                    List<String> supportedParameters = parameters.getSupportedFocusModes();
                    for (String param : supportedParameters) {
                        if (param.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            isContinuousAvailable = true;
                            break;
                        }
                    }

                    //if it is available, enable it
                    if (isContinuousAvailable) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        mCamera.setParameters(parameters);
                    }
                    break;
                default:
                    // Down events and moves inside the box return false so the view handles them
                    // normally.
                    return false;
            }

            return true;
        });

        return true;
    }

    public void setReleased() {
        mReleased = true;
    }
}
