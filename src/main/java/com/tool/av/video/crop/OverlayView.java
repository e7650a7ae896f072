package com.tool.av.video.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/** ucrop's OverlayView with a no-argument style setup and an int freestyle switch. */
public class OverlayView extends com.yalantis.ucrop.view.OverlayView {

    public OverlayView(Context context) {
        super(context);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Applies ucrop's default UCropView style (frame, grid, dimmed colour) from the theme. */
    public void processStyledAttributes() {
        // No AttributeSet is passed, so the values come only from the theme and the styleable's
        // defaults.
        TypedArray a = getContext().obtainStyledAttributes(com.yalantis.ucrop.R.styleable.ucrop_UCropView);
        processStyledAttributes(a);
        // The TypedArray must be recycled after it is read, never before.
        a.recycle();
    }

    /** 1 lets the user resize the frame freely; any other value keeps it fixed. */
    public void setFreestyleCropMode(int mode) {
        setFreestyleCropEnabled(mode == 1);
    }
}
