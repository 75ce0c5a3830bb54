/*
 * Shows a RecyclerView list of city tiles backed by a caller-owned list. The number of tiles is
 * capped by a count the caller sets. Each bind puts the city into the holder, and the click
 * handler reads it from there when tapped. Nothing is shown until setItemCount is given a positive
 * value, because the count starts at zero.
 */
package com.belrilio.features.homescreen;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilio.R;

import java.util.List;

/**
 * One tile per city name. A tap hands the city to the listener given at construction. Only the
 * first setItemCount items of the wrapped list are shown.
 */
public class CitySelectionAdapter extends RecyclerView.Adapter<CitySelectionAdapter.ViewHolder> {

    private final List<CitySelectionDialog.CityItem> mValues;
    private final CitySelectionDialog.CitySelectionDialogListener mListener;
    /**
     * Upper bound on visible rows, set only through setItemCount; zero by default, so a new
     * adapter reports no rows.
     */
    private int mItemCount;

    public CitySelectionAdapter(List<CitySelectionDialog.CityItem> items, CitySelectionDialog.CitySelectionDialogListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is kept on the holder so the click handler below reports whatever city this
        // holder shows at tap time, even after the holder is recycled for another position.
        holder.mItem = mValues.get(position);
        holder.mCityName.setText(holder.mItem.city_name);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing.
                if (null != mListener) {
                    mListener.onCitySelected(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The smaller of the cap and the list size, so a cap beyond the list cannot index past its
        // end: cap 5 with 3 cities gives 3, and cap 2 with 3 cities gives 2.
        return Math.min(mItemCount, mValues.size());
    }

    /**
     * Only stores the cap; rows on screen change once the RecyclerView is next told the data
     * changed.
     */
    public void setItemCount(int count) {
        mItemCount = count;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mCityName;
        public CitySelectionDialog.CityItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mCityName = (TextView) view.findViewById(R.id.tv_city_name);
        }
    }
}
