/*
 * Each constructor lets AppCompat read the XML attributes and then sets bold sans-serif, so that
 * typeface wins over whatever the attributes chose; there is no constructor that takes only a
 * Context.
 */
package com.belrilio.features.shared.views.text;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text in Roboto Bold (sans-serif, bold).
 */
public class RobotoBoldTextView extends AppCompatTextView {

    public RobotoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
    }
}
