/*
 * Fills the fragment's five annotated view fields from an inflated layout and clears them again on
 * unbind. The constructor looks up each id in the source view, casts it, and keeps the target so
 * unbind can null those same fields.
 */
package com.belrilio.features.homescreen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrilio.R;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;

public class HbaNativeFragment_ViewBinding<T extends HbaNativeFragment> implements Unbinder {
    protected T target;

    @UiThread
    public HbaNativeFragment_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view is not of the given
        // class, and the quoted field name is included in that error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.hba_toolbar, "field 'toolbar'", Toolbar.class);
        target.interestedButton = Utils.findRequiredViewAsType(source, R.id.hba_i_am_interested_button, "field 'interestedButton'", RobotoButton.class);
        target.mFeaturedPropertyRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_hba_rooms, "field 'mFeaturedPropertyRecyclerView'", RecyclerView.class);
        target.regionCity = Utils.findRequiredViewAsType(source, R.id.hba_region_city_container, "field 'regionCity'", LinearLayout.class);
        target.hbaDescription = Utils.findRequiredViewAsType(source, R.id.hba_description, "field 'hbaDescription'", RobotoRegularTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds the target already null and throws, so each binding can be cleared
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.interestedButton = null;
        target.mFeaturedPropertyRecyclerView = null;
        target.regionCity = null;
        target.hbaDescription = null;

        // Dropping the target reference is what makes any later unbind call fail the check above.
        this.target = null;
    }
}
