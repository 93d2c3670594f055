package com.selrodor.live.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.util.List;

/**
 * One camera (android.hardware.Camera) for a camera screen: open it, show its preview on a
 * TextureView's surface, take a picture and flash its torch. Every call other than open does
 * nothing while no camera is open.
 */
@SuppressWarnings("deprecation")
public class CameraController {

    /**
     * Called on the main thread, onShutter first.
     */
    public interface CameraCallback {
        /**
         * @param rotation the preview's display orientation in degrees: the picture, mirrored
         *                 like the front camera's preview and turned by this, looks as the preview
         */
        void onPictureTaken(byte[] jpeg, int rotation);

        void onShutter();
    }

    /**
     * The longest side of the pictures taken, in pixels.
     */
    private static final int MAX_PICTURE_SIZE = 1920;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Camera mCamera;
    private Camera.CameraInfo mCameraInfo;
    private int mDisplayOrientation;
    private Runnable mStrobe;

    /**
     * Opens the first camera facing cameraType (Camera.CameraInfo.CAMERA_FACING_*; -1 is the back
     * camera), closing the one open before. With captureEnabled pictures are JPEGs of at most
     * MAX_PICTURE_SIZE; hasRecorder sets the camera's recording hint. Throws a RuntimeException
     * when there is no such camera or it cannot be opened.
     */
    public void open(Context context, int cameraType, boolean captureEnabled, boolean hasRecorder) {
        release();

        final int facing = cameraType < 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : cameraType;
        final Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        for (int id = 0; id < Camera.getNumberOfCameras() && cameraId < 0; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                cameraId = id;
            }
        }
        if (cameraId < 0) {
            throw new RuntimeException("No camera facing " + facing);
        }

        mCamera = Camera.open(cameraId);
        mCameraInfo = info;

        final Camera.Parameters params = mCamera.getParameters();
        if (captureEnabled) {
            params.setPictureFormat(ImageFormat.JPEG);
            Camera.Size best = null;
            for (Camera.Size size : params.getSupportedPictureSizes()) {
                if (Math.max(size.width, size.height) <= MAX_PICTURE_SIZE
                        && (best == null || size.width * size.height > best.width * best.height)) {
                    best = size;
                }
            }
            if (best != null) {
                params.setPictureSize(best.width, best.height);
            }
        }
        params.setRecordingHint(hasRecorder);
        mCamera.setParameters(params);
    }

    /**
     * Shows the preview on surface (width x height pixels) upright for the display rotation
     * (Surface.ROTATION_*), in the preview size closest to the surface's aspect, with continuous
     * autofocus when asked for and supported.
     */
    public void setupPreview(SurfaceTexture surface, int width, int height, int displayRotation, boolean autoFocus) {
        if (mCamera == null) {
            return;
        }

        final int degrees;
        switch (displayRotation) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: degrees = 0;
        }
        // The front camera's preview is mirrored, which turns it the other way.
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mDisplayOrientation = (360 - (mCameraInfo.orientation + degrees) % 360) % 360;
        } else {
            mDisplayOrientation = (mCameraInfo.orientation - degrees + 360) % 360;
        }
        mCamera.setDisplayOrientation(mDisplayOrientation);

        final Camera.Parameters params = mCamera.getParameters();
        // Preview sizes are in the camera's orientation, so the surface is measured the same way.
        final boolean turned = mDisplayOrientation % 180 != 0;
        final float aspect = turned ? (float) height / width : (float) width / height;
        Camera.Size best = null;
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            if (best == null || Math.abs((float) size.width / size.height - aspect)
                    < Math.abs((float) best.width / best.height - aspect)) {
                best = size;
            }
        }
        params.setPreviewSize(best.width, best.height);
        if (autoFocus && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        mCamera.setParameters(params);

        try {
            mCamera.setPreviewTexture(surface);
        } catch (IOException e) {
            throw new RuntimeException("Fail to set the preview surface", e);
        }
    }

    public void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * Takes a JPEG picture. The callback hears the shutter, then gets the bytes with the rotation
     * the preview is shown in. May be called off the main thread.
     */
    public void takePicture(final CameraCallback callback) {
        if (mCamera == null) {
            return;
        }

        final int rotation = mDisplayOrientation;
        mCamera.takePicture(
                new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onShutter();
                            }
                        });
                    }
                },
                null,
                new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(final byte[] data, Camera camera) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPictureTaken(data, rotation);
                            }
                        });
                    }
                });
    }

    /**
     * Flashes the torch on and off every interval ms, starting after delay ms, for duration ms;
     * the torch ends off. Does nothing on a camera without a torch.
     */
    public void strobe(int delay, long duration, final int interval) {
        if (mCamera == null) {
            return;
        }
        final List<String> flashModes = mCamera.getParameters().getSupportedFlashModes();
        if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return;
        }

        mMainHandler.removeCallbacks(mStrobe);
        final long end = SystemClock.uptimeMillis() + delay + duration;
        mStrobe = new Runnable() {
            private boolean mTorchOn;

            @Override
            public void run() {
                final boolean running = SystemClock.uptimeMillis() < end;
                mTorchOn = running && !mTorchOn;
                final Camera.Parameters params = mCamera.getParameters();
                params.setFlashMode(mTorchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(params);
                if (running) {
                    mMainHandler.postDelayed(this, interval);
                }
            }
        };
        mMainHandler.postDelayed(mStrobe, delay);
    }

    /**
     * Closes the camera and stops a running strobe.
     */
    public void release() {
        if (mCamera == null) {
            return;
        }
        mMainHandler.removeCallbacks(mStrobe);
        mCamera.release();
        mCamera = null;
    }
}
