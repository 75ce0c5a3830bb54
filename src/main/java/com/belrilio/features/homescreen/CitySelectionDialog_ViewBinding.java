/*
 * Wires CitySelectionDialog's bound fields and click methods to the views of its inflated layout.
 * The constructor finds each required view in source, casts it, and assigns it to the matching
 * field on the target. For each clickable view it installs a debouncing listener that forwards to
 * onEditSearchClick or onPopularCitySelected, and it keeps that view in a private field. unbind
 * nulls the target's fields, removes each kept listener and drops the target, so a second call
 * throws. The Chennai, Pune and Bengaluru buttons get click handlers but no field.
 */
package com.belrilio.features.homescreen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belrilio.R;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;

public class CitySelectionDialog_ViewBinding<T extends CitySelectionDialog> implements Unbinder {
    /**
     * Holds the dialog until unbind. A null value marks the bindings as cleared.
     */
    protected T target;

    /**
     * This field and the six after it keep each clicked view, so that unbind can remove its
     * listener even though three of these views have no field on the target.
     */
    private View view2131296634;

    private View view2131297261;

    private View view2131297243;

    private View view2131297252;

    private View view2131297231;

    private View view2131297238;

    private View view2131297272;

    @UiThread
    public CitySelectionDialog_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails when the id is missing or the view has the wrong type. The
        // quoted text names the field in that error.
        target.mTitlePopularCities = Utils.findRequiredViewAsType(source, R.id.popular_cities_title, "field 'mTitlePopularCities'", RobotoRegularTextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.city_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        // et_search is both a field and a click target, so it is looked up once, then cast for the
        // field and given a listener.
        view = Utils.findRequiredView(source, R.id.et_search, "field 'mEditTextSearch' and method 'onEditSearchClick'");
        target.mEditTextSearch = Utils.castView(view, R.id.et_search, "field 'mEditTextSearch'", RobotoRegularTextView.class);
        view2131296634 = view;
        // The debouncing listener filters out rapid repeated clicks before calling doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEditSearchClick();
            }
        });
        target.gridPopularCities = Utils.findRequiredViewAsType(source, R.id.grid_popular_cities, "field 'gridPopularCities'", GridLayout.class);
        target.searchImageView = Utils.findRequiredViewAsType(source, R.id.img_search, "field 'searchImageView'", ImageView.class);
        target.etLine = Utils.findRequiredView(source, R.id.et_line, "field 'etLine'");
        view = Utils.findRequiredView(source, R.id.tv_mumbai, "field 'tv_mumbai' and method 'onPopularCitySelected'");
        target.tv_mumbai = Utils.castView(view, R.id.tv_mumbai, "field 'tv_mumbai'", RobotoRegularTextView.class);
        view2131297261 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // castParam turns argument 0 of doClick into the RobotoRegularTextView that
                // parameter 0 of onPopularCitySelected expects.
                target.onPopularCitySelected(Utils.castParam(p0, "doClick", 0, "onPopularCitySelected", 0));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_delhi, "field 'tv_delhi' and method 'onPopularCitySelected'");
        target.tv_delhi = Utils.castView(view, R.id.tv_delhi, "field 'tv_delhi'", RobotoRegularTextView.class);
        view2131297243 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPopularCitySelected(Utils.castParam(p0, "doClick", 0, "onPopularCitySelected", 0));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_hyderabad, "field 'tv_hyderabad' and method 'onPopularCitySelected'");
        target.tv_hyderabad = Utils.castView(view, R.id.tv_hyderabad, "field 'tv_hyderabad'", RobotoRegularTextView.class);
        view2131297252 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPopularCitySelected(Utils.castParam(p0, "doClick", 0, "onPopularCitySelected", 0));
            }
        });
        target.other_city_layout = Utils.findRequiredViewAsType(source, R.id.other_city_layout, "field 'other_city_layout'", RelativeLayout.class);
        target.cityHeader = Utils.findRequiredViewAsType(source, R.id.tv_city_title, "field 'cityHeader'", RobotoRegularTextView.class);
        // Chennai, like Pune and Bengaluru below, is bound only for its click, so the dialog has
        // no field for it.
        view = Utils.findRequiredView(source, R.id.tv_chennai, "method 'onPopularCitySelected'");
        view2131297231 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPopularCitySelected(Utils.castParam(p0, "doClick", 0, "onPopularCitySelected", 0));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_pune, "method 'onPopularCitySelected'");
        view2131297238 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPopularCitySelected(Utils.castParam(p0, "doClick", 0, "onPopularCitySelected", 0));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_bengaluru, "method 'onPopularCitySelected'");
        view2131297272 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPopularCitySelected(Utils.castParam(p0, "doClick", 0, "onPopularCitySelected", 0));
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Calling unbind twice throws instead of failing later on a null view.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the fields stops the dialog from holding views from a layout that is going away.
        target.mTitlePopularCities = null;
        target.mRecyclerView = null;
        target.mEditTextSearch = null;
        target.gridPopularCities = null;
        target.searchImageView = null;
        target.etLine = null;
        target.tv_mumbai = null;
        target.tv_delhi = null;
        target.tv_hyderabad = null;
        target.other_city_layout = null;
        target.cityHeader = null;

        // Each listener keeps a reference to the target, so it is removed from its view before
        // that view reference is dropped.
        view2131296634.setOnClickListener(null);
        view2131296634 = null;
        view2131297261.setOnClickListener(null);
        view2131297261 = null;
        view2131297243.setOnClickListener(null);
        view2131297243 = null;
        view2131297252.setOnClickListener(null);
        view2131297252 = null;
        view2131297231.setOnClickListener(null);
        view2131297231 = null;
        view2131297238.setOnClickListener(null);
        view2131297238 = null;
        view2131297272.setOnClickListener(null);
        view2131297272 = null;

        // The target is cleared last, so the check above detects a second unbind.
        this.target = null;
    }
}
