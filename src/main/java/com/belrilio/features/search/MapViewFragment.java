/*
 * Shows search results as clustered markers on a Google map inside a child SupportMapFragment, and
 * reloads them each time the camera settles. onMapReady runs initMap, which geocodes the selected
 * city or single locality, animates the camera there and then builds the ClusterManager and its
 * renderer. When the camera goes idle the renderer's onCameraIdle calls loadResults, which builds
 * a filter query from the parent activity's state plus the visible bounding box. fetchProperties
 * sends that query with Retrofit, stores the reply in srpResults and re-clusters it through
 * readItems. Tapping a cluster or marker highlights it, fills the horizontal card list with its
 * items and pans the camera, and the showList flag tells the next idle event to show that list
 * instead of reloading.
 */
package com.belrilio.features.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.shared.google_map.BaseClusterRenderer;
import com.belrilio.features.shared.layout_manager.CustomLinearLayoutManager;
import com.belrilio.network.pojo.ResponseBody.AddressInfo;
import com.belrilio.network.pojo.ResponseBody.searchExact.Result;
import com.belrilio.network.pojo.ResponseBody.searchExact.SearchExactApi;
import com.belrilio.utils.AnalyticsApplication;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.NetworkUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the map callback through getMapAsync in onViewCreated, so onMapReady runs only
 * after the view exists.
 */
public class MapViewFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Static reference; onDestroy resets it to null so a destroyed fragment is not kept alive
     * through it.
     */
    public static MapViewFragment mFragment;
    private GoogleMap mMap;
    /**
     * Host activity. It holds the filter state, the localities, the fallback result list and the
     * query map that loadResults rebuilds.
     */
    public SRPActivity mParent;
    /**
     * Stays null until initMap's geocoding task finishes, so setUpClusterManager and readItems
     * only work after that point.
     */
    private ClusterManager<Result> mClusterManager;
    RecyclerView mRecyclerView;
    ProgressBar mCircularProgressBar;

    CustomPropertyRenderer mPropertyRenderer;
    MapViewListAdapter mapViewListAdapter;
    LinearLayoutManager layoutManager;
    /**
     * The tap handlers set this to true just before animating the camera. The next onCameraIdle
     * reads it and clears it, showing the card list instead of starting a new search.
     */
    boolean showList;
    /**
     * Result count as text, taken from numFound. It is kept from the previous response when a
     * reply lacks numFound, and readItems compares it as a string against srpResults.size().
     */
    String totalResults;
    /**
     * Each successful response replaces this list, or empties it when the reply has no results.
     */
    public List<Result> srpResults;
    /**
     * Previously tapped single marker. The next tap uses it to restore the default icon, and a
     * cluster tap resets it to null.
     */
    public Marker mPrevSingleMarker;
    /**
     * Previously tapped cluster, whose normal icon resetClusterBackground restores on the next
     * tap.
     */
    Cluster<Result> mPrevCluster;
    /**
     * Marker of the tapped cluster. A single-item tap resets it to null, so at most one of this
     * and mPrevSingleMarker is set after a tap.
     */
    public Marker mPrevClusterMarker;

    /**
     * showLoadingLayout sets this and hideLoadingLayout clears it. While it is set, loadResults
     * ignores camera moves, so no overlapping search starts.
     */
    private boolean isLoading;
    /**
     * Latest search request. Callbacks from any older call see a different object here and return
     * without touching the UI.
     */
    private Call<SearchExactApi> mSearchCall;

    public static MapViewFragment newInstance() {
        return new MapViewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_view_fragment, container, false);
        mParent = (SRPActivity) getActivity();
        // Looked up here because the loading helpers show and hide it from async callbacks.
        mCircularProgressBar = (ProgressBar)view.findViewById(R.id.circularProgressbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.map_view_recycler_view);
        // Snaps the horizontal card list one card at a time.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);

        layoutManager = new CustomLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        // getMapAsync later calls onMapReady. If no map fragment is found, the map never
        // initializes and no search ever runs.
        FragmentManager fm = getChildFragmentManager();
        if(fm != null) {
            SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.googleMap);
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }
        }

        // Re-enables the list/map toggle that onAttach disabled, so the user cannot switch views
        // before this view is built.
        mParent.enableViewToggle();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsApplication.TrackScreenView("Map Search");
        // Refreshes the cards when returning to the screen, since the adapter outlives a pause.
        if(mapViewListAdapter != null) {
            mapViewListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Finishes the host activity whenever the "scrollFlag" preference holds any non-empty
        // value.
        if(!Preferences.GetKeyValue(getContext(), "scrollFlag").isEmpty())
            this.getActivity().finish();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Disables the view toggle until onViewCreated turns it back on.
        mParent = (SRPActivity) getActivity();
        mParent.disableViewToggle();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFragment = null;
    }

    /**
     * Builds a new adapter for the given items, tagged "srp_map", and makes the card list visible.
     * Tap handlers pass one item or one cluster's items.
     */
    private void resetRecyclerViewAdapter(List<Result> srpResults) {
        mapViewListAdapter = new MapViewListAdapter(getActivity(), srpResults, "srp_map");
        mRecyclerView.setAdapter(mapViewListAdapter);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the items into the cluster manager on a background thread, then calls cluster() and
     * updates the text on the UI thread. With totalResults "400" and 250 loaded, the text reads
     * "Showing 250/400 properties\nzoom to view more". With "1" and 1 loaded, it reads "Showing 1
     * property".
     */
    private void readItems() {

        AsyncTask<Void,Void,Void> loadProperties = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                mClusterManager.clearItems();
                mClusterManager.addItems(srpResults);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Hides the cards because the earlier selection may no longer be among the new
                // results. Hiding the spinner here also clears isLoading, so a new search can only
                // start once clustering is done.
                mRecyclerView.setVisibility(View.GONE);
                hideLoadingLayout();
                mClusterManager.cluster();
                String property_text = "properties";
                if(totalResults.equals("1"))
                    property_text = "property";
                if(totalResults.equals("0"))
                    setResultText("No property found\nplease try list view");
                else if(totalResults.equals(String.valueOf(srpResults.size()))) {
                    setResultText(String.format("Showing %s %s", totalResults,property_text));
                }else{
                    setResultText(String.format("Showing %s/%s %s\nzoom to view more", srpResults.size(), totalResults, property_text));
                }

                // Shows the message for a while and then fades it out.
                hideResultTextView();
            }
        };
        loadProperties.execute();
    }

    private void showResultTextView(){
        if(getView() != null && getView().findViewById(R.id.map_view_animated_result_text) != null){
            getView().findViewById(R.id.map_view_animated_result_text).setAlpha(1);
        }
    }

    /**
     * Cancels any running fade and resets alpha to 1. It then queues a 2700 ms start delay (1.5 ×
     * 1800) and a 2700 ms accelerating fade to 0 on the view's single ViewPropertyAnimator, so the
     * text is fully gone about 5.4 s later.
     */
    private void hideResultTextView(){

        if(getView() != null && getView().findViewById(R.id.map_view_animated_result_text) != null){

            View v = getView().findViewById(R.id.map_view_animated_result_text);
            v.animate().cancel();
            v.setAlpha(1);
            v.animate().setStartDelay((long)(1.5 * 1800));
            v.animate().setInterpolator(new AccelerateInterpolator(1.4f));
            v.animate().setDuration(2700);
            v.animate().alpha(0);
        }
    }

    /**
     * Null-checks the view because async callbacks may call it after the view is gone.
     */
    private void setResultText(String text){
        if(getView() != null && getView().findViewById(R.id.map_view_animated_result_text) != null) {
            TextView tvResult = (TextView)getView().findViewById(R.id.map_view_animated_result_text);
            tvResult.setText(text);
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Accepts only the first map, so initMap and its cluster setup run once.
        if (mMap == null) {
            mMap = googleMap;
            initMap();
        }
    }

    protected GoogleMap getMap() {
        return mMap;
    }

    /**
     * Geocodes the address on a background thread. On the UI thread it animates to zoom 13 for a
     * single locality or zoom 11 otherwise, and falls back to the center of the parent's results
     * when geocoding gives no coordinates. It then creates the ClusterManager. That happens in the
     * same UI-thread callback as the animation call, so the idle listener is set before the
     * animation can end and start the first loadResults.
     */
    private void initMap(){
        if(getMap() != null) {
            AsyncTask<String, Void, AddressInfo> getAddressInfo = new AsyncTask<String, Void, AddressInfo>() {

                @Override
                protected AddressInfo doInBackground(String... params) {
                    return NetworkUtil.getLocationInfo(params[0]);
                }

                @Override
                protected void onPostExecute(AddressInfo addressInfo) {
                    try {
                        int zoom_level = 11;
                        if(mParent.currentLocalities != null && mParent.currentLocalities.size() == 1){
                            zoom_level = 13;
                        }
                        if (addressInfo != null && addressInfo.getLatitude() != null && addressInfo.getLongitude() != null) {
                            getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(addressInfo.getLatitude().floatValue(), addressInfo.getLongitude().floatValue()), zoom_level));
                        } else {
                            getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(getCenterLatLong(mParent.srpResults), zoom_level));
                        }
                        mClusterManager = new ClusterManager<>(getContext(), getMap());
                        setUpClusterManager();
                    } catch (Exception c) {
                    }
                }
            };

            // With one locality, the address becomes "Locality, City" to get a closer match.
            // Otherwise only the selected city is geocoded.
            String address = Preferences.GetSelectedCity(getContext());
            if(mParent.currentLocalities != null && mParent.currentLocalities.size() == 1){
                address = mParent.currentLocalities.get(0) + ", " + address;
            }
            getAddressInfo.execute(address);

        }
    }

    /**
     * Does nothing until the map and a result list exist. The catch only covers starting the task:
     * exceptions inside doInBackground or onPostExecute never reach it.
     */
    public void refreshResult() {
        if(getMap() != null) {
            if(srpResults != null) {
                try {
                    readItems();
                } catch (Exception c) {
                  Toast.makeText(getContext(), "Problem reading list of markers.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The ClusterManager becomes the map's idle and marker-click listener. It forwards idle events
     * to the renderer, which implements OnCameraIdleListener, and it sends marker taps to the two
     * click listeners set below.
     */
    private void setUpClusterManager() {
        mPropertyRenderer = new CustomPropertyRenderer(getContext(),getMap(), mClusterManager);
        mClusterManager.setRenderer(mPropertyRenderer);

        getMap().setOnCameraIdleListener(mClusterManager);
        getMap().setOnMarkerClickListener(mClusterManager);

        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<Result>() {
                    @Override
                    public boolean onClusterClick(Cluster<Result> cluster) {
                        trackMapItemClick("Cluster", String.valueOf(cluster.getPosition()), "");
                        // A null previous marker, as on the first tap, is ignored by
                        // setIconToSingleMarker's catch.
                        setIconToSingleMarker(mPrevSingleMarker, R.drawable.map_marker);
                        mPropertyRenderer.resetClusterBackground(mPrevCluster);
                        mPropertyRenderer.highlightCluster(cluster);

                        mPrevSingleMarker = null;
                        mPrevCluster = cluster;
                        mPrevClusterMarker = mPropertyRenderer.getMarker(cluster);

                        List<Result> list = new ArrayList<>();
                        list.addAll(cluster.getItems());
                        resetRecyclerViewAdapter(list);

                        LatLng pos = cluster.getPosition();
                        LatLngBounds mBounds = getMap().getProjection().getVisibleRegion().latLngBounds;
                        // Centers the camera a quarter of the visible height south of the cluster
                        // at the same zoom. For example, a span of 0.08° puts a cluster at 12.97
                        // at center 12.95, so it shows a quarter-screen above center.
                        double quarterDistance = Math.abs(mBounds.northeast.latitude - mBounds.southwest.latitude)/4;
                        double destinationLat = pos.latitude - quarterDistance;

                        LatLng zoomPos = new LatLng(destinationLat,pos.longitude);

                        // Set before animating so that the idle event after this move shows the
                        // list instead of reloading and hiding it.
                        showList = true;
                        getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(zoomPos, getMap().getCameraPosition().zoom));

                        // Returning true consumes the tap, so the map's default marker handling
                        // does not run.
                        return true;
                    }
                });

        mClusterManager.setOnClusterItemClickListener(
                new ClusterManager.OnClusterItemClickListener<Result>() {
                    @Override
                    public boolean onClusterItemClick(Result property) {
                        trackMapItemClick("Single", property.getPropertyLatLong(), property.getListingName());

                        setIconToSingleMarker(mPrevSingleMarker, R.drawable.map_marker);
                        mPropertyRenderer.resetClusterBackground(mPrevCluster);

                        // The renderer maps the result to its current marker. The marker then gets
                        // the selected icon, and the previous marker goes back to the default one.
                        Marker selectedMarker = mPropertyRenderer.getMarker(property);
                        setIconToSingleMarker(selectedMarker, R.drawable.map_marker_selected);

                        mPrevSingleMarker = selectedMarker;
                        mPrevClusterMarker = null;

                        List<Result> list = new ArrayList<>();
                        list.add(property);
                        resetRecyclerViewAdapter(list);

                        LatLng pos = property.getPosition();
                        LatLngBounds mBounds = getMap().getProjection().getVisibleRegion().latLngBounds;
                        // Same offset as the cluster tap: the item ends up a quarter of the
                        // visible height above the camera center.
                        double quarterDistance = Math.abs(mBounds.northeast.latitude - mBounds.southwest.latitude)/4;
                        double destinationLat = pos.latitude - quarterDistance;
                        LatLng zoomPos = new LatLng(destinationLat,pos.longitude);

                        showList = true;
                        getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(zoomPos, getMap().getCameraPosition().zoom));

                        return true;
                    }
                });
    }

    /**
     * Sends a Mixpanel event. Cluster taps pass the cluster position and an empty project name,
     * and single taps pass the item's lat/long text and listing name.
     */
    private void trackMapItemClick(String type, String latLong, String projectName){
        Map<String, String> attributes = new HashMap<>();
        attributes.put("type", type);
        attributes.put("latLong", latLong);
        attributes.put("projectName", projectName);
        MixPanelUtil.trackEvent("Click on Property in Map View", attributes);
    }

    /**
     * Exceptions are ignored, so a null marker or one the renderer no longer holds leaves the
     * icons as they are.
     */
    public void setIconToSingleMarker(Marker m, int iconResId) {
        try {
            m.setIcon(BitmapDescriptorFactory.fromResource(iconResId));
        }
        catch (Exception e) {
        }
    }

    /**
     * Clears isLoading first so the idle event after re-centering can start a search even while an
     * older fetch is pending. mSearchCall then makes the older reply be ignored.
     */
    public void reloadWithSelectedFilters(){
        hideLoadingLayout();
        fetchAddressInfoAndLoadResults();
    }

    /**
     * Re-centers the camera with the same geocode and zoom rules as initMap but keeps the existing
     * ClusterManager. The search itself starts from the idle event when the animation ends.
     */
    public void fetchAddressInfoAndLoadResults(){
        AsyncTask<String, Void, AddressInfo> getAddressInfo = new AsyncTask<String, Void, AddressInfo>() {

            @Override
            protected AddressInfo doInBackground(String... params) {
                return NetworkUtil.getLocationInfo(params[0]);
            }

            @Override
            protected void onPostExecute(AddressInfo addressInfo) {
                int zoom_level = 11;
                if(mParent.currentLocalities != null && mParent.currentLocalities.size() == 1){
                    zoom_level = 13;
                }
                if (addressInfo != null && addressInfo.getLatitude() != null && addressInfo.getLongitude() != null) {
                    getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(addressInfo.getLatitude().floatValue(), addressInfo.getLongitude().floatValue()), zoom_level));
                } else {
                    getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(getCenterLatLong(mParent.srpResults), zoom_level));
                }
            }
        };

        String address = Preferences.GetSelectedCity(getContext());
        if(mParent.currentLocalities != null && mParent.currentLocalities.size() == 1){
            address = mParent.currentLocalities.get(0) + ", " + address;
        }
        getAddressInfo.execute(address);
    }

    /**
     * Returns the visible region's corner coordinates, which loadResults sends as the search box.
     */
    private LatLngBounds getMapBounds(){
        LatLngBounds mBounds = getMap().getProjection().getVisibleRegion().latLngBounds;
        if(getActivity() != null && getActivity().findViewById(R.id.googleMap) != null){
            if(getActivity().findViewById(R.id.googleMap).getHeight() == 0){
            }
        }
        return mBounds;
    }

    /**
     * Adds userId and callingQueueId only when the preferences are non-empty, and always sets
     * finalPrice to "true". This writes into the map passed in, which is the parent's query map.
     */
    private void fetchProperties(Map<String, String> map) {
        String public_key = Preferences.GetApiPublicKey(getContext());
        String userId = Preferences.GetUserId(getContext());
        String callingQueueId = Preferences.GetCallingQueueId(getContext());

        if(!userId.isEmpty()) map.put("userId", userId);
        if(!callingQueueId.isEmpty())map.put("callingQueueId", callingQueueId);
        map.put("finalPrice", "true");

        Call<SearchExactApi> call = AppController.RestClient().getSearchExact(public_key, map);
        mSearchCall = call;
        call.enqueue(new Callback<SearchExactApi>() {
            @Override
            public void onResponse(Call<SearchExactApi> call, Response<SearchExactApi> response) {
                // Drops replies to any call that a newer search has replaced.
                if (call != mSearchCall) return;
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {
                    try {
                        SearchExactApi searchExactApiResponse = response.body();
                        if (searchExactApiResponse != null && searchExactApiResponse.getMessage() != null && searchExactApiResponse.getMessage().getResult() != null) {
                            srpResults = searchExactApiResponse.getMessage().getResult();
                        } else if (srpResults != null) {
                            srpResults.clear();
                        } else {
                            srpResults = new ArrayList<>();
                        }
                        if (searchExactApiResponse != null && searchExactApiResponse.getNumFound() != null)
                            totalResults = String.valueOf(searchExactApiResponse.getNumFound());

                        // On success the spinner stays on until readItems finishes clustering and
                        // hides it.
                        refreshResult();

                    } catch (Exception c) {
                        // Hides the spinner on a parse error so isLoading is cleared and later
                        // camera moves can search again.
                        hideLoadingLayout();
                        RafUtil.log("Exxx", c.getMessage());
                    }
                } else {
                    hideLoadingLayout();
                    if(getView() != null)
                        Snackbar.make(getView().findViewById(R.id.map_activity_layout), "Oops, failed to load results", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SearchExactApi> call, Throwable t) {
                // Stale failures are ignored as well. Only the latest failure clears the spinner.
                if (call != mSearchCall) return;
                hideLoadingLayout();
            }
        });
    }

    /**
     * Builds a fresh query on each camera idle unless a load is already running. It asks for up to
     * 250 results from offset 0, sorted by the chosen sort or "sort_algo_dynamic", with each
     * non-empty filter list joined by commas.
     */
    private void loadResults(LatLngBounds bounds){
        if(!isLoading){
            showLoadingLayout();

            int _fetchCount = 250;
            // Replaced each time so that filters cleared since the last search are not sent again.
            mParent.map = new ArrayMap<>();
            mParent.map.put("limit", String.valueOf(_fetchCount));
            mParent.map.put("offset", String.valueOf(0));
            if(!mParent.currentSortFilter.isEmpty()){
                mParent.map.put("sortparam", mParent.currentSortFilter);
            }else{
                mParent.map.put("sortparam", "sort_algo_dynamic");
            }
            if(mParent.currentLocalities != null && mParent.currentLocalities.size() > 0){
                mParent.map.put("localities", TextUtils.join(",",mParent.currentLocalities));
            }
            if(mParent.current_builders != null && mParent.current_builders.size() > 0){
                mParent.map.put("builderName", TextUtils.join(",", mParent.current_builders));
            }
            // Possession dates are sent only when some are selected, and each bound only when the
            // parent gives a non-empty value.
            if(mParent.current_possession_dates != null && mParent.current_possession_dates.size() > 0) {
                if(!mParent.getPossessionStartDate().isEmpty()) mParent.map.put("possessionStart", mParent.getPossessionStartDate());
                if(!mParent.getPossessionEndDate().isEmpty()) mParent.map.put("possessionEnd", mParent.getPossessionEndDate());
            }
            if(mParent.current_property_types != null && mParent.current_property_types.size() > 0){
                mParent.map.put("propertyTypes", TextUtils.join(",", mParent.current_property_types));
            }
            if(mParent.current_bhks != null && mParent.current_bhks.size() > 0){
                mParent.map.put("bedrooms", TextUtils.join(",", mParent.current_bhks));
            }
            // An empty or missing city falls back to the selected city preference.
            if(TextUtils.isEmpty(mParent.current_city)){
                mParent.current_city = Preferences.GetSelectedCity(getContext());
            }
            mParent.map.put("city", mParent.current_city);
            // Same budget rules as the list: priceMin is left out at 500000, priceMax at 50,000,000
            // and at 999999999 or more.
            if(mParent.current_budget_min != 500000) {
                mParent.map.put("priceMin", String.valueOf(mParent.current_budget_min));
            }
            if(mParent.current_budget_max != 50000000 && mParent.current_budget_max < 999999999){
                mParent.map.put("priceMax", String.valueOf(mParent.current_budget_max));
            }

            // Space-separated "swLat,swLng neLat,neLng". For example, SW (12.90, 77.55) and NE
            // (13.05, 77.70) give "12.9,77.55 13.05,77.7".
            String  searchParam = String.valueOf(bounds.southwest.latitude) + "," + String.valueOf(bounds.southwest.longitude);
            searchParam += " " + String.valueOf(bounds.northeast.latitude) + "," + String.valueOf(bounds.northeast.longitude);

            mParent.map.put("bBoxCordinates", searchParam);

            fetchProperties(mParent.map);

            // The analytics copy uses another layout: "(12.9,77.55)SW \n(13.05,77.7)NE".
            searchParam = String.valueOf(bounds.southwest.latitude) + "," + String.valueOf(bounds.southwest.longitude);
            searchParam = "("+searchParam + ")SW \n(";
            searchParam += String.valueOf(bounds.northeast.latitude) + "," + String.valueOf(bounds.northeast.longitude)+ ")NE";
            trackBoxCoordinateChangedOnMixpanel(searchParam);
        }
    }

    // MixPanel
    public void trackBoxCoordinateChangedOnMixpanel(String newBounds){
        Map<String, String> attributes = new HashMap<>();
        attributes.put("BoxCoordinates", newBounds);
        MixPanelUtil.trackEvent("Map moved", attributes);
    }

    /**
     * Also clears the flag that blocks loadResults, so every fetch path must reach this or the map
     * stops reloading.
     */
    private void hideLoadingLayout(){
        isLoading = false;
        mCircularProgressBar.setVisibility(View.GONE);
    }

    private void showLoadingLayout(){
        isLoading = true;
        mCircularProgressBar.setVisibility(View.VISIBLE);

        showResultTextView();
        setResultText("loading...");
    }

    /**
     * Marker renderer that is also the camera-idle hook driving each reload.
     */
    private class CustomPropertyRenderer extends BaseClusterRenderer<Result> implements GoogleMap.OnCameraIdleListener {

        public CustomPropertyRenderer(Context context, GoogleMap map, ClusterManager<Result> clusterManager) {
            super(context, map, clusterManager);
            mClusterManager = clusterManager;
        }

        /**
         * Uses the exact item count as the bucket, so a cluster of 7 gets its own icon labeled
         * with getClusterText(7) instead of a rounded group.
         */
        @Override
        protected int getBucket(Cluster<Result> cluster) {
            return cluster.getSize();
        }

        /**
         * Highlighted icons are built with green paint and cached under the negated count: 7 items
         * use key -7, while the normal icon stays at 7. Failures such as a null cluster or marker
         * are ignored.
         */
        void highlightCluster(Cluster<Result> cluster){
            try {
                int totalCount = getBucket(cluster);
                // highlighted icons are cached under the negated bucket
                BitmapDescriptor descriptor = mIcons.get(-totalCount);
                if(descriptor == null){
                    mColoredCircleBackground.getPaint().setColor(COLOR_GREEN);
                    descriptor = BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(getClusterText(totalCount)));
                    mIcons.put(-totalCount, descriptor);
                }
                mPropertyRenderer.getMarker(cluster).setIcon(descriptor);
            }catch (Exception c){}
        }

        /**
         * Builds or reuses the normal-color icon under the positive count. The icon is set on
         * mPrevCluster's marker, which is also what both callers pass in.
         */
        void resetClusterBackground(Cluster<Result> cluster){
            try {
                int totalCount = getBucket(cluster);
                BitmapDescriptor descriptor = mIcons.get(totalCount);
                if (descriptor == null) {
                    // The circle paint is shared with highlightCluster, so its color is set again
                    // before each new icon is drawn.
                    mColoredCircleBackground.getPaint().setColor(getColor());
                    descriptor = BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(getClusterText(totalCount)));
                    mIcons.put(totalCount, descriptor);
                }
                mPropertyRenderer.getMarker(mPrevCluster).setIcon(descriptor);
            }catch (Exception c){}
        }

        @Override
        protected void onBeforeClusterItemRendered(Result item, MarkerOptions markerOptions) {
            // Every single item starts with the default marker. The selected icon is set only on
            // tap.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
        }

        @Override
        public void onCameraIdle() {

            if(mRecyclerView != null){
                // A camera move the user made starts a new search in the visible box and hides
                // stale cards. A move started by a tap only shows the cards and clears the flag.
                if(!showList){
                        loadResults(getMapBounds());
                        mRecyclerView.setVisibility(View.GONE);
                }else{
                    showList = false;
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Averages the "lat,lng" strings. For example, "12.9,77.6" and "13.1,77.8" give (13.0, 77.7).
     * An empty list gives (0,0).
     */
    private LatLng getCenterLatLong(List<Result> list) {
        LatLng temp = new LatLng(0,0);
        if(list.size() == 0) {
            return temp;
        } else {
            double latitude = 0, longitude = 0;
            try {
                int count = list.size();
                for (Result item : list) {
                    // Stops at the first item without coordinates. In that case, and on a parse
                    // error, the result is the last item parsed, or (0,0) when none was.
                    if(item.getPropertyLatLong() == null) return temp;
                    String[] arr = item.getPropertyLatLong().split(",");
                    double lat = Double.parseDouble(arr[0].trim());
                    double lng = Double.parseDouble(arr[1].trim());
                    latitude += lat;
                    longitude += lng;
                    temp = new LatLng(lat,lng);
                }

                if (count != 0) {
                    latitude = latitude / count;
                    longitude = longitude / count;
                    temp = new LatLng(latitude, longitude);
                } else {
                    temp = new LatLng(0, 0);
                }
            }catch (Exception c){}
        }
        return temp;

    }
}
