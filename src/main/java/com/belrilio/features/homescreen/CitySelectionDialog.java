/*
 * Shows a dialog where the user picks a city, either from fixed popular-city buttons or from a
 * two-column list of the other cities stored in Realm. onCreateView reads the "is_hba" argument,
 * decides whether the dialog can be dismissed, builds one adapter over mItems and one over
 * mSearchedItems, and then fills mItems through loadCityData. Tapping the search field hides the
 * popular grid, copies mItems into mSearchedItems and swaps the search adapter in. Every pick
 * reaches the listener as a CityItem. Call setListener before the view is created, because the
 * adapters keep the listener value they are given when they are built.
 */
package com.belrilio.features.homescreen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belrilio.R;
import com.belrilio.features.shared.models.City;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.RealmUtills;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CitySelectionDialog extends AppCompatDialogFragment {


    /**
     * Backs the search adapter. It is emptied and refilled from mItems on each tap of the search
     * field.
     */
    List<CityItem> mSearchedItems = new ArrayList<>();
    /**
     * Holds the Realm cities other than the six popular names, sorted by name.
     */
    List<CityItem> mItems = new ArrayList<>();
    private int mColumnCount = 1;
    private CitySelectionAdapter citySelectionAdapter;
    private CitySelectionAdapter citySelectionSearchAdapter;
    @BindView(R.id.popular_cities_title)
    RobotoRegularTextView mTitlePopularCities;
    @BindView(R.id.city_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.et_search)
    RobotoRegularTextView mEditTextSearch;

    @BindView(R.id.grid_popular_cities)
    GridLayout gridPopularCities;
    @BindView(R.id.img_search)
    ImageView searchImageView;

    @BindView(R.id.et_line)
    View etLine;
    @BindView(R.id.tv_mumbai)
    RobotoRegularTextView tv_mumbai;
    @BindView(R.id.tv_delhi)
    RobotoRegularTextView tv_delhi;
    @BindView(R.id.tv_hyderabad)
    RobotoRegularTextView tv_hyderabad;
    @BindView(R.id.other_city_layout)
    RelativeLayout other_city_layout;

    @BindView(R.id.tv_city_title)
    RobotoRegularTextView cityHeader;

    private CitySelectionDialogListener mListener;

    /**
     * Set from the "is_hba" argument. It stays false when that argument is absent.
     */
    private boolean isHba = false;


    public CitySelectionDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog starts out non-cancelable. onCreateView may make it cancelable once it knows
        // the launch count and the saved city.
        setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The dialog is 93% of the screen width, truncated: a 1080 px screen gives (int) 1004.4 =
        // 1004 px.
        int width = (int) (metrics.widthPixels * 0.93);
        getDialog().getWindow().setBackgroundDrawable(null);
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        if (getArguments() != null && getArguments().containsKey("is_hba")) {
            isHba = getArguments().getBoolean("is_hba", false);
        }

        View view = inflater.inflate(R.layout.dialog_city_list, container, false);
        ButterKnife.bind(this, view);
        // The title feature is requested here because window features must be requested before the
        // dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Context mContext = view.getContext();

        int launches = Preferences.GetLaunchCount(mContext);
        String selected_city = Preferences.GetSelectedCity(getActivity());

        // On the first launch, or when no city is saved, the user cannot dismiss the dialog
        // without choosing. The launch count is saved only on this path.
        if (launches == 1 || RafUtil.isNullOrEmpty(selected_city)) {
            setCancelable(false);

            Preferences.SaveLaunchCount(mContext);
        } else
            setCancelable(true);

        // HBA mode hides the Delhi, Mumbai and Hyderabad buttons and the other-city layout, and
        // shows a fixed header instead of the string resource.
        if (isHba) {
            tv_delhi.setVisibility(View.GONE);
            tv_mumbai.setVisibility(View.GONE);
            other_city_layout.setVisibility(View.GONE);
            tv_hyderabad.setVisibility(View.GONE);
            cityHeader.setText("Put me in touch with a home buying advisory in");
        } else {
            tv_delhi.setVisibility(View.VISIBLE);
            tv_mumbai.setVisibility(View.VISIBLE);
            other_city_layout.setVisibility(View.VISIBLE);
            cityHeader.setText(mContext.getResources().getString(R.string.title_city_selection_dialog));
        }


        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        // Each adapter receives the current value of mListener. A listener set after this point
        // does not reach either adapter.
        citySelectionAdapter =
                new CitySelectionAdapter(mItems, mListener);
        citySelectionSearchAdapter =
                new CitySelectionAdapter(mSearchedItems, mListener);
        mRecyclerView.setAdapter(citySelectionAdapter);

        loadCityData();
        return view;
    }

    /**
     * Selects every City except six hard-coded names and sorts the results by id, descending. It
     * then sorts mItems by name. Collections.sort is stable, so two cities with the same name keep
     * their descending-id order. An empty result leaves mItems and the adapter untouched. Any
     * exception ends loading silently.
     */
    private void loadCityData() {
        try {
            Realm mRealm = RealmUtills.getRealm();
            RealmQuery query = mRealm.where(City.class).notEqualTo("name", "Chennai").notEqualTo("name", "Bangalore").notEqualTo("name", "Mumbai").notEqualTo("name", "Pune").notEqualTo("name", "Delhi").notEqualTo("name", "Hyderabad");
            RealmResults<City> results = query.findAll();
            results = results.sort("id", Sort.DESCENDING);
            if (results.size() > 0) {
                for (City city : results) {
                    mItems.add(new CityItem(city.getName()));
                }


                Collections.sort(mItems, new Comparator<CityItem>() {
                    @Override
                    public int compare(CityItem lhs, CityItem rhs) {
                        // The comparison is case-sensitive, so upper-case initials sort before
                        // lower-case ones: "Agra" < "Zirakpur" < "agra".
                        return lhs.city_name.compareTo(rhs.city_name);
                    }
                });


                // The adapter is given the new size explicitly before it is notified, so it shows
                // every row that was added.
                citySelectionAdapter.setItemCount(mItems.size());
                citySelectionAdapter.notifyDataSetChanged();


            }

        } catch (Exception ex) {

        }
    }

    public void setListener(CitySelectionDialogListener listener) {
        this.mListener = listener;
    }

    //#region events
    @OnClick({R.id.tv_hyderabad, R.id.tv_mumbai, R.id.tv_delhi, R.id.tv_bengaluru, R.id.tv_chennai, R.id.tv_pune})
    public void onPopularCitySelected(RobotoRegularTextView button) {
        // The button's visible text becomes the city name, so the label must match the name the
        // listener expects.
        if (mListener != null) {
            mListener.onCitySelected(new CityItem(button.getText().toString()));
        }
    }

    /**
     * Switches from the popular grid to the full searchable list. The field, its underline and the
     * search icon are hidden.
     */
    @OnClick(R.id.et_search)
    void onEditSearchClick() {
        gridPopularCities.setVisibility(View.GONE);
        mTitlePopularCities.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mSearchedItems.clear();
        // The search list starts as a full copy of mItems. Because it is cleared first, repeated
        // taps do not duplicate entries.
        mSearchedItems.addAll(mItems);

        mEditTextSearch.setVisibility(View.GONE);
        etLine.setVisibility(View.GONE);
        searchImageView.setVisibility(View.GONE);
        citySelectionSearchAdapter.setItemCount(mSearchedItems.size());
        citySelectionSearchAdapter.notifyDataSetChanged();
        // Passing false keeps the existing item views instead of recycling all of them right away.
        mRecyclerView.swapAdapter(citySelectionSearchAdapter, false);
    }

    //#endregion




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only this field is cleared. Both adapters still hold the reference they received in
        // onCreateView.
        mListener = null;
    }

    public interface CitySelectionDialogListener {
        void onCitySelected(CityItem item);
    }

    /**
     * Holds an immutable city name. toString returns that name, so any view that displays the
     * object as text shows the name.
     */
    public static class CityItem {

        public final String city_name;

        public CityItem(String name) {
            this.city_name = name;
        }

        @Override
        public String toString() {
            return city_name;
        }
    }
}
