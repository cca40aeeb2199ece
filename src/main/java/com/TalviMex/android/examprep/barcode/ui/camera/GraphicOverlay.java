package com.TalviMex.android.examprep.barcode.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A view over the camera preview that knows the preview's size and which way the camera faces. */
public class GraphicOverlay extends View {
    private int mPreviewWidth, mPreviewHeight, mFacing;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        mFacing = facing;
        postInvalidate();
    }

    public void clear() {
        postInvalidate();
    }
}
