/*
 * Both constructors call super first and then set sans-serif-light, so this family replaces any
 * typeface from the XML attributes or style; no constructor takes only a Context.
 */
package com.belrilio.features.shared.views.text;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text in Roboto Light (sans-serif-light).
 */
public class RobotoLightTextView extends AppCompatTextView {

    public RobotoLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    public RobotoLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
