/*
 * Shows a RecyclerView of countries backed by a caller-owned list, one row each with the name and
 * the dialing code. Every item in the list is shown. Each bind stores the country on its holder so
 * a tap reports that holder's current country. setItemCount ignores its argument and only asks the
 * view to redraw every row.
 */
package com.belrilio.features.shared.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilio.R;
import com.belrilio.features.shared.models.CountryList;
import com.belrilio.utils.CountryCodeDialog;

import java.util.List;

/**
 * One row per country (name and "+code"). A tap hands the country to the listener given at
 * construction.
 */
public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.ViewHolder> {

    private final List<CountryList.CountryItem> mValues;
    private final CountryCodeDialog.CountryCodeDialogListener mListener;

    public CountryCodeAdapter(List<CountryList.CountryItem> items, CountryCodeDialog.CountryCodeDialogListener listener) {
        // The list is stored, not copied, so the caller's later changes show up once the adapter
        // is notified.
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_code, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Kept on the holder so the click handler reports the country shown at tap time, even
        // after recycling.
        holder.mItem = mValues.get(position);
        holder.mCountryName.setText(holder.mItem.country_name);
        // The stored code carries no plus sign; it is added here, so a code of 91 displays as
        // "+91".
        holder.mCountryCode.setText("+" + holder.mItem.country_code);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing.
                if (null != mListener) {
                    mListener.onCountryCodeSelected(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count always equals the list size, so an empty list shows no rows.
        return mValues.size();
    }

    /**
     * The rows always follow the wrapped list, so a count for another list cannot hide rows; this
     * only redraws.
     */
    public void setItemCount(int count) {
        // The count argument is unused; every call triggers a full rebind of visible rows.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mCountryName;
        public final TextView mCountryCode;
        /**
         * Null until the holder is first bound.
         */
        public CountryList.CountryItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // Looks up both text views once per holder, so binds do not repeat the lookup.
            mCountryName = (TextView) view.findViewById(R.id.tv_country_name);
            mCountryCode = (TextView) view.findViewById(R.id.tv_country_code);
        }
    }
}
