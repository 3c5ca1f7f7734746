package com.zentafen.girlcloud.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the coupon banner's amounts. The banner gives it wrap_content widths, so the text
 * always fits and no resizing is done.
 */
public class AutofitTextView extends TextView {

    public AutofitTextView(Context context) {
        super(context);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
