/*
 * Each constructor calls super first and then applies sans-serif-light, so that family wins over
 * any typeface picked by the XML attributes or style; no constructor takes only a Context.
 */
package com.belrilio.features.shared.views.button;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button in Roboto Light (sans-serif-light). Bindings also cast it to Button.
 */
public class RobotoButtonLight extends AppCompatButton {

    public RobotoButtonLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    public RobotoButtonLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
