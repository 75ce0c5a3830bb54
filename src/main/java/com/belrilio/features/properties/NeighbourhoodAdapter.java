/*
 * Binds the category options into a horizontal list, highlights one row, and reports row taps to
 * analytics. The highlighted row is a static position shared by every instance and kept across
 * screens, and binding that row copies its title into a static tag; MapActivity reads both through
 * the static getters to decide which markers to draw. A tap rebinds the old and the new row so
 * only one stays highlighted, and each row's view tag is set to its title for MapActivity's touch
 * listener.
 */
package com.belrilio.features.properties;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrilio.R;
import com.belrilio.features.shared.views.text.RobotoLightTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.utils.MixPanelUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NeighbourhoodAdapter extends RecyclerView.Adapter<NeighbourhoodAdapter.ViewHolder> {
    /**
     * Fixed at construction from the list size; later changes to the list are not reflected.
     */
    private int itemCount;
    private List<NeighbourhoodOption> mNeighbourhoodOptions;
    private Context mContext;
    /**
     * Updated only while the selected row is being bound, so it lags until that bind happens.
     */
    private static String mSelectedTag;
    private String projectName;
    private String listingId;


    public static int getselectedPosition() {
        return mSelectedPosition;
    }

    public static void setselectedPosition(int selectedPosition) {
        NeighbourhoodAdapter.mSelectedPosition = selectedPosition;
    }

    /**
     * Starts at 0 and is never reset by the constructor, so a new adapter highlights the position
     * chosen earlier; if that is beyond the new list, no row matches.
     */
    private static int mSelectedPosition = 0;

    public static String getselectedTag() {
        return mSelectedTag;
    }


    public NeighbourhoodAdapter(Context context, List<NeighbourhoodOption> neighbourhoodOptions, String projectName, String listingId) {
        mContext = context;

        this.listingId=listingId;
        this.projectName=projectName;
        mNeighbourhoodOptions = neighbourhoodOptions;
        this.itemCount = mNeighbourhoodOptions.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_neighbourhood_options, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItemTitle.setText(mNeighbourhoodOptions.get(position).getTitle());
        holder.mItemCount.setText(String.valueOf(mNeighbourhoodOptions.get(position).getCount()));
        holder.mItemIcon.setImageResource(mNeighbourhoodOptions.get(position).getIconNormal());

        // Holders are recycled, so the selected branch restores the title colours and background
        // captured in the ViewHolder in case this holder was last styled as unselected.
        if (position == mSelectedPosition) {

            holder.mItemCount.setBackgroundResource(R.drawable.white_button);
            holder.mItemCount.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.mItemTitle.setTextColor(holder.mDefaultTitleColors);
            holder.mItemLayout.setBackgroundDrawable(holder.mDefaultLayoutBackground);
            // Swaps the normal icon set above for the active icon of the same category.
            if (mNeighbourhoodOptions.get(position).getTitle().equals("Schools")) {
                holder.mItemIcon.setImageResource(R.drawable.ic_school_active);
            } else if (mNeighbourhoodOptions.get(position).getTitle().equals("Hospitals")) {
                holder.mItemIcon.setImageResource(R.drawable.ic_hospital_active);
            } else if (mNeighbourhoodOptions.get(position).getTitle().equals("Bus Stops")) {
                holder.mItemIcon.setImageResource(R.drawable.ic_bus_stand_active);
            } else if (mNeighbourhoodOptions.get(position).getTitle().equals("Grocery")) {
                holder.mItemIcon.setImageResource(R.drawable.ic_grocery_active);
            }

            mSelectedTag = holder.mItemTitle.getText().toString();
        } else {
            holder.mItemCount.setBackgroundResource(R.drawable.green_button);
            holder.mItemCount.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.mItemTitle.setTextColor(mContext.getResources().getColor(R.color.text_hint_color));
            holder.mItemLayout.setBackgroundResource(R.drawable.neighbourhood_item_background);

        }

        // MapActivity's touch listener reads this tag to choose the category.
        holder.itemView.setTag(mNeighbourhoodOptions.get(position).getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old row is refreshed first so it rebinds unselected, then the new row
                // rebinds selected and records its title as the static tag; position is the value
                // captured when this row was bound.
                notifyItemChanged(mSelectedPosition);
                mSelectedPosition = position;
                notifyItemChanged(mSelectedPosition);
                trackPoiClickOnMixPanel(mNeighbourhoodOptions.get(position).getTitle());

            }
        });


    }


    /**
     * Row-tap event with only project, type and listing id; unlike the marker-tap event it carries
     * no name or distance.
     */
    private void trackPoiClickOnMixPanel(String poiType) {

        Map<String, String> attributes = new HashMap<>();
        attributes.put("projectName", projectName);
        attributes.put("POI type", poiType);
        attributes.put("listingId", listingId);

        MixPanelUtil.trackEvent("Click on POIs of the Map", attributes);


    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RobotoLightTextView mItemCount;
        private RobotoRegularTextView mItemTitle;
        private ImageView mItemIcon;
        private RelativeLayout mItemLayout;
        private ColorStateList mDefaultTitleColors;
        private Drawable mDefaultLayoutBackground;


        public ViewHolder(View itemView) {
            super(itemView);
            mItemIcon = (ImageView) itemView.findViewById(R.id.neighbourhood_item_icon);
            mItemCount = (RobotoLightTextView) itemView.findViewById(R.id.neighbourhood_item_count);
            mItemTitle = (RobotoRegularTextView) itemView.findViewById(R.id.neighbourhood_item_title);
            mItemLayout = (RelativeLayout) itemView.findViewById(R.id.neighbourhood_item_layout);
            // Captured from the freshly inflated layout, before any selection styling, so they
            // hold the layout defaults.
            mDefaultTitleColors = mItemTitle.getTextColors();
            mDefaultLayoutBackground = mItemLayout.getBackground();
        }
    }
}
