/*
 * Adds no behaviour to LinearLayoutManager: both constructors pass their arguments unchanged to
 * the matching super constructor, so it lays out exactly as the base class does.
 */
package com.belrilio.features.shared.layout_manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
