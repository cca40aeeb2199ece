/*
 * Opens the first camera facing the given way, records its current preview size and starts the
 * preview on the holder. Calling start while a camera is already open does nothing. stop releases
 * the camera, after which start can open it again.
 */
package com.TalviMex.android.examprep.barcode.ui.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

/**
 * Drives the device camera (android.hardware.Camera) facing one way and shows its preview on a
 * SurfaceHolder.
 */
public class CameraSource {
    private final int mFacing;
    private Camera mCamera;
    private Size mPreviewSize;

    public CameraSource(int facing) {
        mFacing = facing;
    }

    public void start(SurfaceHolder holder) throws IOException {
        if (mCamera != null) return;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop ends at the first match; with two back cameras, only the one with the lower id
        // is opened.
        for (int id = 0; id < Camera.getNumberOfCameras() && mCamera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == mFacing) mCamera = Camera.open(id);
        }
        if (mCamera == null) throw new IOException("No camera faces " + mFacing);
        // The camera's current preview size is recorded as it is; no size is chosen or set.
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mPreviewSize = new Size(size.width, size.height);
        mCamera.setPreviewDisplay(holder);
        mCamera.startPreview();
    }

    public void stop() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void release() {
        // Does the same as stop, so calling both is harmless: the second call finds no camera.
        stop();
    }

    public Size getPreviewSize() {
        return mPreviewSize;
    }

    public int getCameraFacing() {
        return mFacing;
    }
}
