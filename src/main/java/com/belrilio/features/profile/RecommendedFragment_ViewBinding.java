/*
 * Connects a RecommendedFragment's view fields to the views of an inflated layout and later
 * disconnects them. The constructor looks up six views by id in the given root and stores each in
 * the matching field of the target. unbind sets those fields to null and drops the target, and it
 * may run only once.
 */
package com.belrilio.features.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrilio.R;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;

public class RecommendedFragment_ViewBinding<T extends RecommendedFragment> implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null here to detect a second call.
     */
    protected T target;

    @UiThread
    public RecommendedFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws, with the quoted field name in its message, if the layout lacks the
        // id or the view has another type, so a layout missing any of the six views fails here
        // rather than later.
        target.mContactRecycleView = Utils.findRequiredViewAsType(source, R.id.contactRecycleView, "field 'mContactRecycleView'", RecyclerView.class);
        target.mNocontentIcon = Utils.findRequiredViewAsType(source, R.id.no_content_icon, "field 'mNocontentIcon'", ImageView.class);
        target.mNoContentText = Utils.findRequiredViewAsType(source, R.id.no_content_text, "field 'mNoContentText'", RobotoRegularTextView.class);
        target.mNoContentAction = Utils.findRequiredViewAsType(source, R.id.no_content_action, "field 'mNoContentAction'", RobotoButton.class);
        target.mNoDataLayout = Utils.findRequiredViewAsType(source, R.id.no_data_layout, "field 'mNoDataLayout'", RelativeLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        // Nulling the fields stops the fragment from holding on to these views after unbinding.
        target.mContactRecycleView = null;
        target.mNocontentIcon = null;
        target.mNoContentText = null;
        target.mNoContentAction = null;
        target.mNoDataLayout = null;
        target.mProgressBar = null;

        this.target = null;
    }
}
