/*
 * Hosts a SurfaceView for camera preview frames and sizes it to keep the camera's aspect ratio
 * inside this view's bounds. The camera starts only when two flags are set: a start request from
 * start(), and a surface reported by the holder callback. startIfReady runs on each of those
 * events and on every layout, so the camera starts on whichever comes last. When an overlay is
 * supplied, it receives the preview size with width and height ordered to match the screen
 * orientation.
 */
package com.TalviMex.android.examprep.barcode.ui.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

public class CameraSourcePreview extends ViewGroup{
    private static final String TAG = "CameraSourcePreview";

    private final Context mContext;
    private final SurfaceView mSurfaceView;
    /**
     * Set by start() for a non-null source and cleared only after the camera has started; if
     * starting throws, it stays set and the next layout or surface creation retries.
     */
    private boolean mStartRequested;
    /**
     * Follows the surface lifecycle; the camera is bound to the holder only while this is true.
     */
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;
    private GraphicOverlay mOverlay;

    public CameraSourcePreview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        mStartRequested = false;
        mSurfaceAvailable = false;
        mSurfaceView = new SurfaceView(context);
        // The callback updates mSurfaceAvailable and can start the camera as soon as the surface
        // exists.
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    public void start(CameraSource cameraSource) throws IOException, SecurityException{

        // A null source stops the current one; the field then becomes null and no start is
        // requested.
        if(cameraSource == null){
            stop();
        }
        mCameraSource = cameraSource;
        if(mCameraSource != null){
            mStartRequested = true;
            startIfReady();
        }
    }

    public void start(CameraSource cameraSource, GraphicOverlay graphicOverlay) throws IOException, SecurityException{
        // Stored before starting so that startIfReady can configure the overlay in the same call.
        mOverlay = graphicOverlay;
        start(cameraSource);
    }

    public void stop(){
        if(mCameraSource != null){
            mCameraSource.stop();
        }
    }

    public void release(){
        if(mCameraSource != null){
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback{

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            mSurfaceAvailable = true;
            try{
                // The surface can appear after start() was called; this runs the pending start.
                startIfReady();
            }catch (SecurityException se){
                Log.e(TAG, "Do not have permission to start the camera", se);
            }catch (IOException ie){
                Log.e(TAG, "Could not start camera source.", ie);
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            mSurfaceAvailable = false;
        }
    }

    /**
     * mCameraSource is non-null whenever mStartRequested is true, because start() sets the flag
     * only for a non-null source.
     */
    private void startIfReady() throws IOException, SecurityException {
        if(mStartRequested && mSurfaceAvailable){
            mCameraSource.start(mSurfaceView.getHolder());
            if(mOverlay != null){
                Size size = mCameraSource.getPreviewSize();
                // Ordering by min and max ignores how the camera reports its size: a 1280x720
                // preview gives the overlay 720x1280 in portrait and 1280x720 in landscape.
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                if(isPortraitMode()){
                    mOverlay.setCameraInfo(min, max, mCameraSource.getCameraFacing());
                }else{
                    mOverlay.setCameraInfo(max, min, mCameraSource.getCameraFacing());
                }
                mOverlay.clear();
            }
            mStartRequested = false;
        }
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
        // A 320x240 ratio is used until a source with a known preview size exists.
        int width = 320;
        int height = 240;
        if (mCameraSource != null) {
            Size size = mCameraSource.getPreviewSize();
            if (size != null) {
                width = size.getWidth();
                height = size.getHeight();
            }
        }

        // The camera reports a landscape size, so in portrait it is swapped to 240x320, for
        // example.
        if(isPortraitMode()){
            int tmp = width;
            width = height;
            height = tmp;
        }
        final int layoutWidth = i2 - i;
        final int layoutHeight = i3 - i1;
        // Fits by width first and falls back to fitting by height if that overflows. For a
        // 1080x1500 layout and a 720x1280 swapped preview: childHeight = 1080/720*1280 = 1920 >
        // 1500, so childHeight becomes 1500 and childWidth = 1500/1280*720 = 843.
        int childWidth = layoutWidth;
        int childHeight = (int)(((float) layoutWidth / (float)width) * height);
        if(childHeight > layoutHeight) {
            childHeight = layoutHeight;
            childWidth = (int)(((float) layoutHeight / (float) height) * width);
        }
        for (int j = 0; j<getChildCount(); j++){
            getChildAt(j).layout(0, 0, childWidth, childHeight);
        }
        try {
            // Layout also retries a pending start, for example after an earlier start failed.
            startIfReady();
        }catch (SecurityException se){
            Log.e(TAG, "Do not have permission to start the camera", se);
        }catch (IOException ie){
            Log.e(TAG, "Could not start camera source.", ie);
        }
    }

    private boolean isPortraitMode(){
        // Any orientation other than portrait, including undefined, is treated as landscape.
        int orientation = mContext.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            return false;
        }
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            return true;
        }

        return false;
    }
}
