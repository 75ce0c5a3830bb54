/*
 * After the AppCompat constructor has read the XML attributes, each constructor sets plain
 * sans-serif, so that typeface replaces whatever the attributes picked; there is no Context-only
 * constructor.
 */
package com.belrilio.features.shared.views.button;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

/**
 * A radio button in Roboto Regular (sans-serif).
 */
public class RobotoRadioButton extends AppCompatRadioButton {

    public RobotoRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }

    public RobotoRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
