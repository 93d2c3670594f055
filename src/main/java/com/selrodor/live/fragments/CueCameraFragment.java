/*
 * Provides a camera-preview base for tone fragments. onViewCreated registers the fragment as the
 * TextureView's surface listener; when the surface is available, the CameraController is opened
 * with the camera id and flags from subclasses, the preview is set up with the current display
 * rotation, and onCameraReady runs. Destroying the surface releases the camera. Tone listening
 * starts in onResume and stops in onPause through the CUEControllerHolder obtained in onAttach.
 */
package com.selrodor.live.fragments;

import android.Manifest;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrodor.live.CUEControllerHolder;
import com.selrodor.live.CUEPermissionController;
import com.selrodor.live.ViewIds;
import com.selrodor.live.camera.CameraController;
import com.selrodor.live.utils.SupportFragmentUtils;

public abstract class CueCameraFragment extends ToneFragment implements TextureView.SurfaceTextureListener {
    private static final boolean DEBUG = false;
    private static final String TAG = CueCameraFragment.class.getSimpleName();

    protected static final String[] CAPTURE_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };

    /**
     * One controller per fragment; it is opened and released through the surface callbacks rather
     * than the fragment lifecycle.
     */
    private CameraController mCameraController = new CameraController();
    private CUEPermissionController mPermissionController;
    private CUEControllerHolder mCueControllerHolder;

    protected CameraController getCameraController() {
        return mCameraController;
    }

    protected CUEControllerHolder getCueControllerHolder() {
        return mCueControllerHolder;
    }

    protected CUEPermissionController getPermissionController() {
        return mPermissionController;
    }

    /**
     * Subclasses return the camera id to open; Integer.MIN_VALUE makes onSurfaceTextureAvailable
     * skip the camera entirely.
     */
    protected abstract int getCameraType();

    protected boolean hasAutoFocus() {
        return false;
    }

    protected boolean hasRecorder() {
        return false;
    }

    protected boolean isCaptureEnabled() {
        return false;
    }

    /**
     * Runs after setupPreview; subclasses that override it must start the preview themselves if
     * they still want one.
     */
    protected void onCameraReady(SurfaceTexture surface) {
        mCameraController.startPreview();
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);

        // Both collaborators are resolved on attach, before onResume uses the holder.
        mPermissionController = SupportFragmentUtils.getListener(
                this, CUEPermissionController.class);

        mCueControllerHolder = SupportFragmentUtils.getListener(this, CUEControllerHolder.class);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Tone listening is paired with onResume, so it runs only while the fragment is resumed.
        stopToneListening();
    }

    @Override
    public void onResume() {
        super.onResume();

        startToneListening();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture rawSurface, int surfaceWidth, int surfaceHeight) {
        final int cameraId = getCameraType();
        if(cameraId == Integer.MIN_VALUE) {
            return;
        }

        // A RuntimeException from open shows the generic error and returns before any preview
        // setup, so onCameraReady is not called.
        try {
            mCameraController.open(
                    requireContext(),
                    cameraId,
                    isCaptureEnabled(),
                    hasRecorder()
            );
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not initialize camera");
            displayGenericErrorMessage();
            return;
        }

        // Passes the current display rotation so the preview can be set up for the screen's
        // orientation.
        final int rotation = requireActivity()
                .getWindowManager()
                .getDefaultDisplay()
                .getRotation();
        final boolean hasAutoFocus = hasAutoFocus();
        mCameraController.setupPreview(rawSurface, surfaceWidth, surfaceHeight, rotation, hasAutoFocus);
        onCameraReady(rawSurface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mCameraController.release();
        // Returning true tells the TextureView it may release the SurfaceTexture, since the camera
        // no longer draws into it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    protected void startToneListening() {
        mCueControllerHolder.startToneListening();
    }

    protected void stopToneListening() {
        mCueControllerHolder.stopToneListening();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextureView textureView = view.findViewById(ViewIds.cue_texture_view);
        // Without the TextureView the listener is never set, so the camera is never opened; only a
        // warning is logged.
        if(textureView != null) {
            textureView.setSurfaceTextureListener(this);
        } else {
            Log.w(TAG, "Fail to get TextureView by " + "R.id.cue_texture_view" + " ID");
        }
    }
}
