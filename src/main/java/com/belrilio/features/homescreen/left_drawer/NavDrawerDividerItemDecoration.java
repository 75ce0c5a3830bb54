package com.belrilio.features.homescreen.left_drawer;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * The theme's list divider between drawer rows; used by the home and the search drawers.
 */
public class NavDrawerDividerItemDecoration extends DividerItemDecoration {

    public NavDrawerDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
