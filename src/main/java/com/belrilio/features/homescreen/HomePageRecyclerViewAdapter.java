/*
 * Adapter for the home screen's fixed list of six rows, where position n uses view type n: header,
 * a collection strip, recommendations, top picks, featured builders and footer. Each holder it
 * creates is also kept in the public viewHolder array at the index of its type, so other code can
 * reach a row's holder through the adapter. Binding adds nothing; each holder receives the
 * HomeActivity in its constructor.
 */
package com.belrilio.features.homescreen;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrilio.R;
import com.belrilio.features.homescreen.item_view_holders.CollectionViewHolder;
import com.belrilio.features.homescreen.item_view_holders.FeaturedBuilderViewHolder;
import com.belrilio.features.homescreen.item_view_holders.FeaturedRecommendationsViewHolder;
import com.belrilio.features.homescreen.item_view_holders.FooterViewHolder;
import com.belrilio.features.homescreen.item_view_holders.HeaderViewHolder;
import com.belrilio.features.homescreen.item_view_holders.TopPicksViewHolder;
import com.belrilio.utils.RafUtil;

public class HomePageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * itemCount is fixed at 6 and sizes viewHolder, so types 0 to 5 each get one slot.
     */
    public HomePageRecyclerViewAdapter(HomeActivity activity){
        mActivity = activity;
        itemCount = 6;
        viewHolder =  new RecyclerView.ViewHolder[itemCount];

    }

    private HomeActivity mActivity;
    private int itemCount;
    /**
     * Holds the holder most recently created for each view type; an entry stays null until
     * RecyclerView creates that row, and a re-created holder replaces the earlier one.
     */
    public  RecyclerView.ViewHolder[] viewHolder;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;

        // If inflation or a holder constructor throws, the error is logged and rethrown.
        try{
            // Each type picks its own layout and holder class, and the cases match
            // getItemViewType; type 2, for example, always inflates the recommendations strip.
            switch (viewType) {

                case 0: // the first entry in the list is always the header
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_header, parent, false);
                    viewHolder[viewType] = new HeaderViewHolder(v, mActivity);
                    break;
                case 1:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_blog_list_horizontal, parent, false);
                    viewHolder[viewType] = new CollectionViewHolder(v, mActivity);
                    break;

                case 2:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_recommendations_list_horizontal, parent, false);
                    viewHolder[viewType] = new FeaturedRecommendationsViewHolder(v, mActivity);
                    break;
                case 3:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_top_picks_horizontal, parent, false);
                    viewHolder[viewType] = new TopPicksViewHolder(v, mActivity);
                    break;
                case 4:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_authentic_builder_horizontal, parent, false);
                    viewHolder[viewType] = new FeaturedBuilderViewHolder(v, mActivity);
                    break;
                case 5:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_footer, parent, false);
                    viewHolder[viewType] = new FooterViewHolder(v, mActivity);
                    break;

                default: break;

            }

        }catch (Exception e){
            RafUtil.log("xxx", e.getMessage());
            throw new RuntimeException(e);
        }

        // Returns the holder from the slot it was just stored in.
        return viewHolder[viewType];

    }

    /**
     * Nothing is bound per position; each view type occurs at a single position, so a holder only
     * ever shows its own row.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    // Returns the view type of the item at position for the purposes of view recycling.
    @Override
    public int getItemViewType(int position) {
        // Positions 1 to 5 map to the same number; anything else, including 0, maps to the header
        // type.
        int viewType;
        switch (position){
            // each position has its own view type
            case 5:
                viewType = 5;
                break;
            case 4:
                viewType = 4;
                break;
            case 3:
                viewType = 3;
                break;
            case 2:
                viewType = 2;
                break;
            case 1:
                viewType = 1;
                break;
            default:
                viewType = 0;
                break;
        }
        return viewType;
    }
    // Return the size of your itemsHolder (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return itemCount;
    }
}
