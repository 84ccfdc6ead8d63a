/*
 * A plain ImageView subclass; its two-argument constructor is the one layouts need in order to
 * inflate it.
 */
package com.quanelin.fitness.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The full-screen image view of FullScreenImageAdapterNETWORK. */
public class TouchImageView extends ImageView {
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
