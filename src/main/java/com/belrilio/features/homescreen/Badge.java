/*
 * Declares a badge with a chainable number setter and a drag-state callback.
 */
package com.belrilio.features.homescreen;

import android.view.View;

public interface Badge {

    Badge setBadgeNumber(int i);

    interface OnDragStateChangedListener {
        void onDragStateChanged(int i, Badge badge, View targetView);
    }
}
