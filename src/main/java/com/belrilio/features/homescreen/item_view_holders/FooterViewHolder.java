/*
 * Holds the home list's footer row and the activity passed to it. It binds nothing and only keeps
 * both references.
 */
package com.belrilio.features.homescreen.item_view_holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrilio.features.homescreen.HomeActivity;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    final View mView;
    private final Context mActivity;

    public FooterViewHolder(View itemView, HomeActivity mActivity) {
        super(itemView);
        mView = itemView;
        this.mActivity = mActivity;
    }
}
