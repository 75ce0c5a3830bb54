/*
 * Shows a searchable list of country codes in a dialog. The list comes from countries stored in
 * Realm, sorted by name, or from the built-in CountryList.ITEMS when none are stored. Typing
 * filters country names, ignoring case, into a second adapter that is swapped in, and clearing the
 * text swaps the full list back. Selections reach the caller through the listener given to
 * setListener, which must be set before the view is created because both adapters take it then.
 */
package com.belrilio.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.belrilio.R;
import com.belrilio.features.shared.adapters.CountryCodeAdapter;
import com.belrilio.features.shared.layout_manager.CustomLinearLayoutManager;
import com.belrilio.features.shared.models.Country;
import com.belrilio.features.shared.models.CountryList;
import com.belrilio.features.shared.views.text.RobotoEditText;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeDialog extends AppCompatDialogFragment {
    @BindView(R.id.edittext_search)
    RobotoEditText mEditTextSearch;
    /**
     * Holds the filter results. It is shared with countryCodeSearchAdapter, so it is cleared and
     * refilled in place rather than replaced.
     */
    List<CountryList.CountryItem> mSearchedItems = new ArrayList<CountryList.CountryItem>();
    /**
     * Holds the countries loaded from Realm. It stays empty when Realm has none, and that
     * emptiness is what sends the search to CountryList.ITEMS.
     */
    List<CountryList.CountryItem> mItems = new ArrayList<CountryList.CountryItem>();
    /**
     * Nothing here changes this from 1, so the linear layout manager branch is the one taken.
     */
    private int mColumnCount = 1;
    private CountryCodeDialogListener mListener;
    private CountryCodeAdapter countryCodeAdapter;
    private CountryCodeAdapter countryCodeSearchAdapter;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CountryCodeDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.country_code_dialog, container, false);
        ButterKnife.bind(this, view);
        // Removes the dialog's title bar. A window feature has to be requested before content is
        // set on the window, which is why this runs while the view is being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Context context = view.getContext();
        if (mColumnCount <= 1) {
            mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(context));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Load Country values from realm, else use the built-in list
        RealmResults<Country> countryRealmResults = RealmUtills.getRealm().where(Country.class).findAll().sort("name", Sort.ASCENDING);

        // Cleared first so that rebuilding the view does not add every country a second time.
        mItems.clear();
        if (countryRealmResults.size() > 0) {
            for (Country country : countryRealmResults) {
                mItems.add(new CountryList.CountryItem(country.getCode(), country.getName()));
            }
            countryCodeAdapter = new CountryCodeAdapter(mItems, mListener);

        } else {
            countryCodeAdapter = new CountryCodeAdapter(CountryList.ITEMS, mListener);
        }
        // The search adapter is built once over mSearchedItems; later searches only change that
        // list.
        countryCodeSearchAdapter = new CountryCodeAdapter(mSearchedItems, mListener);
        mRecyclerView.setAdapter(countryCodeAdapter);

    }

    /**
     * Call before the dialog's view is created, because the adapters capture the listener in
     * onViewCreated.
     */
    public void setListener(CountryCodeDialogListener countryCodeDialogListener) {
        mListener = countryCodeDialogListener;
    }

    /**
     * Runs on every edit and searches the same source the full adapter shows. For example, "ind"
     * keeps each country whose name contains "ind" in any case.
     */
    @OnTextChanged(R.id.edittext_search)
    void onTextChanged(CharSequence text) {
        mSearchedItems.clear();
        if (TextUtils.isEmpty(text)) {
            mRecyclerView.swapAdapter(countryCodeAdapter, false);

        } else {
            for (CountryList.CountryItem countryItem : mItems.isEmpty() ? CountryList.ITEMS : mItems) {
                String text1 = countryItem.country_name;
                if (text1.toLowerCase().contains(text.toString().toLowerCase())) {
                    mSearchedItems.add(countryItem);
                }
            }
            // Refreshes the search adapter's count and data before swapping it in. Passing false
            // keeps the existing item views for reuse.
            countryCodeSearchAdapter.setItemCount(mSearchedItems.size());
            countryCodeSearchAdapter.notifyDataSetChanged();
            mRecyclerView.swapAdapter(countryCodeSearchAdapter, false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears only the dialog's own reference; the adapters still hold the listener they were
        // created with.
        mListener = null;
    }

    /**
     * Receives the country picked in this dialog.
     */
    public interface CountryCodeDialogListener {
        void onCountryCodeSelected(CountryList.CountryItem item);
    }
}
