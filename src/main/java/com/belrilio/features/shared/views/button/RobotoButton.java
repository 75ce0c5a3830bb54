/*
 * Both constructors run the AppCompat set-up first and only then set the sans-serif-medium
 * typeface, so it takes the place of any typeface the XML attributes chose; there is no
 * Context-only constructor.
 */
package com.belrilio.features.shared.views.button;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button in Roboto Medium (sans-serif-medium).
 */
public class RobotoButton extends AppCompatButton {

    public RobotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    public RobotoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
