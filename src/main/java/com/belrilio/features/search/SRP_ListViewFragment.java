package com.belrilio.features.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * List counterpart of MapViewFragment: shows the results of the hosting SRPActivity with the
 * host's layout manager, adapter and paging scroll listener.
 */
public class SRP_ListViewFragment extends Fragment {

    public static SRP_ListViewFragment newInstance() {
        return new SRP_ListViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SRPActivity parent = (SRPActivity) getActivity();
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(parent.layoutManager);
        recyclerView.setAdapter(parent.srpListViewAdapter);
        recyclerView.addOnScrollListener(parent.mRecyclerViewOnScrollListener);
        return recyclerView;
    }
}
