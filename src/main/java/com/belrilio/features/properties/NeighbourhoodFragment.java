/*
 * Shows a property's surroundings as a Google map and a horizontal row of place categories. The
 * map is centred on the property with a shaded circle, and selecting a category redraws that
 * category's markers. When the map is ready, onMapReady draws the property marker and asks the
 * host attached in onAttach for nearby places. loadItemInRecycleView then takes those categories,
 * builds one chip per non-empty category and draws the first one. A chip tap (matched by view tag)
 * or notifyClicked maps the chip title to the lowercase type key that showMarkersInMap uses to
 * pick the marker icon. mPropertyDetails must be set before the map is ready, because a null there
 * ends onMapReady before the places request is made.
 */
package com.belrilio.features.properties;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belrilio.R;
import com.belrilio.features.shared.layout_manager.CustomLinearLayoutManager;
import com.belrilio.features.shared.listener.RecycleItemClickListener;
import com.belrilio.network.pojo.ResponseBody.neighbourhood.NeighbourHoodTypes;
import com.belrilio.network.pojo.ResponseBody.neighbourhood.NeighbourhoodItem;
import com.belrilio.utils.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NeighbourhoodFragment extends Fragment implements OnMapReadyCallback {

    @BindView(R.id.rvNearBy)
    RecyclerView mNearbyPlaces;

    /**
     * Set from outside the fragment; every map drawing step and the expand button read its
     * coordinates.
     */
    public PropertyDetail mPropertyDetails;
    /**
     * Holds the last categories passed to loadItemInRecycleView; the chip click handler and
     * notifyClicked read their lists from it.
     */
    NeighbourHoodTypes mNeighbourhoodPlaces;
    Context mContext;
    private NeighbourhoodFragmentListener mListener;
    /**
     * Stays null until onMapReady runs, and until then showMarkersInMap does nothing.
     */
    GoogleMap mGoogleMap;
    /**
     * Created in loadItemInRecycleView; notifyClicked refreshes it only once it exists.
     */
    NeighbourhoodAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = null;
        // Any failure during setup is swallowed, so this returns a partly wired view, or null if
        // inflation itself failed.
        try {
            rootView = inflater.inflate(R.layout.fragment_neighbourhood, container, false);
            ButterKnife.bind(this, rootView);

            // The map is a child fragment of the inflated layout; getMapAsync calls onMapReady
            // later, once the map can be drawn on.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.mapNeighbourhood);
            mapFragment.getMapAsync(this);
            mContext = rootView.getContext();
            // The tapped view's tag is compared with the chip titles used in
            // loadItemInRecycleView, and an unmatched tag leaves the map unchanged.
            mNearbyPlaces.addOnItemTouchListener(new RecycleItemClickListener(mContext, new RecycleItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (view.getTag().toString().equals("Schools")) {
                        showMarkersInMap(mNeighbourhoodPlaces.getSchools(), "schools");
                    } else if (view.getTag().toString().equals("Hospitals")) {
                        showMarkersInMap(mNeighbourhoodPlaces.getHospitals(), "hospitals");
                    } else if (view.getTag().toString().equals("Bus Stops")) {
                        showMarkersInMap(mNeighbourhoodPlaces.getBusStations(), "busStations");
                    } else if (view.getTag().toString().equals("Grocery")) {
                        showMarkersInMap(mNeighbourhoodPlaces.getShoppingMalls(), "shoppingMalls");
                    }
                }
            }));

            // Opens MapActivity with the property's coordinates, name, listing id and city;
            // without property details the tap does nothing.
            rootView.findViewById(R.id.ivNeighbourhoodMapExpand).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mapIntent = new Intent(getContext(), MapActivity.class);

                    if (mPropertyDetails != null) {
                        mapIntent.putExtra("listing_latitude", mPropertyDetails.getLat());
                        mapIntent.putExtra("listing_longitude", mPropertyDetails.getLongitude());
                        mapIntent.putExtra("listing_name", mPropertyDetails.getProjectName());
                        mapIntent.putExtra("listingId", mPropertyDetails.getmListingIdInt());
                        mapIntent.putExtra("city", mPropertyDetails.getCity());
                        Preferences.SaveMapListingId(getContext(), mPropertyDetails.getmListingIdInt());

                        // Started from the hosting activity, so the result for request code 160
                        // goes to that activity's onActivityResult rather than to this fragment.
                        getActivity().startActivityForResult(mapIntent, 160);
                    }
                }
            });


        } catch (Exception e) {
        }
        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mGoogleMap = googleMap;
        try {
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            mGoogleMap.addMarker(new MarkerOptions().position(
                    new LatLng(mPropertyDetails.getLat(), mPropertyDetails.getLongitude())));

            LatLng markerLoc = new LatLng(mPropertyDetails.getLat(), mPropertyDetails.getLongitude());
            // Centre the map on the property
            CameraPosition cameraPosition = new CameraPosition.Builder().target(markerLoc).zoom(12).build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


            // The radius is 3600 metres and the stroke width is 0, so only the fill shows.
            mGoogleMap.addCircle(new CircleOptions()
                    .center(new LatLng(mPropertyDetails.getLat(), mPropertyDetails.getLongitude()))
                    .radius(3600)
                    .strokeWidth(0)
                    .strokeColor(getResources().getColor(R.color.map_circle_color))
                    .fillColor(getResources().getColor(R.color.map_circle_color)));

            // Places are requested only after the map exists, so the markers drawn from
            // loadItemInRecycleView have a map to land on.
            if (mListener != null) {
                mListener.getNeighbourhoodPlaces();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Builds chips in the fixed order Schools, Hospitals, Bus Stops, Grocery, skipping null or
     * empty lists, and the Grocery chip counts the shopping malls list. For example, with no
     * schools, 3 hospitals, no bus stations and 5 malls, it shows "Hospitals" with 3 and "Grocery"
     * with 5, and draws the hospitals first.
     */
    public void loadItemInRecycleView(NeighbourHoodTypes neighbourHoodTypes) {

        mNeighbourhoodPlaces = neighbourHoodTypes;
        List<NeighbourhoodOption> NHoption = new ArrayList<NeighbourhoodOption>();

        // The first chip gets its own object and later chips get a fresh holder each, so no two
        // list entries share an object.
        NeighbourhoodOption holderForChecking = new NeighbourhoodOption();
        NeighbourhoodOption holder;

        if (neighbourHoodTypes.getSchools() != null && neighbourHoodTypes.getSchools().size() > 0) {
            holderForChecking.setTitle("Schools");
            holderForChecking.setCount(neighbourHoodTypes.getSchools().size());
            holderForChecking.setIconNormal(R.drawable.n_school_n);
            NHoption.add(holderForChecking);
        }
        if (neighbourHoodTypes.getHospitals() != null && neighbourHoodTypes.getHospitals().size() > 0) {
            holder = new NeighbourhoodOption();
            holder.setTitle("Hospitals");
            holder.setCount(neighbourHoodTypes.getHospitals().size());
            holder.setIconNormal(R.drawable.n_hospital_n);
            NHoption.add(holder);
        }

        if (neighbourHoodTypes.getBusStations() != null && neighbourHoodTypes.getBusStations().size() > 0) {
            holder = new NeighbourhoodOption();
            holder.setTitle("Bus Stops");
            holder.setCount(neighbourHoodTypes.getBusStations().size());
            holder.setIconNormal(R.drawable.n_bus);
            NHoption.add(holder);
        }

        if (neighbourHoodTypes.getShoppingMalls() != null && neighbourHoodTypes.getShoppingMalls().size() > 0) {
            holder = new NeighbourhoodOption();
            holder.setTitle("Grocery");
            holder.setCount(neighbourHoodTypes.getShoppingMalls().size());
            holder.setIconNormal(R.drawable.n_mall_n);
            NHoption.add(holder);
        }

        // A missing property, project name or listing id is passed to the adapter as an empty
        // string.
        String projectName = "";
        if (mPropertyDetails != null && mPropertyDetails.getProjectName() != null) {
            projectName = mPropertyDetails.getProjectName();
        }
        String listingId = "";
        if (mPropertyDetails != null && mPropertyDetails.getmListingIdInt() != null) {
            listingId = mPropertyDetails.getmListingIdInt();
        }
        adapter = new NeighbourhoodAdapter(mContext, NHoption, projectName, listingId);
        mNearbyPlaces.setAdapter(adapter);

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mNearbyPlaces.setLayoutManager(layoutManager);

        // The first non-empty list is drawn initially, in the same order as the chips.
        if (mNeighbourhoodPlaces.getSchools() != null && mNeighbourhoodPlaces.getSchools().size() > 0) {
            showMarkersInMap(mNeighbourhoodPlaces.getSchools(), "schools");
        } else if (mNeighbourhoodPlaces.getHospitals() != null && mNeighbourhoodPlaces.getHospitals().size() > 0) {
            showMarkersInMap(mNeighbourhoodPlaces.getHospitals(), "hospitals");

        } else if (mNeighbourhoodPlaces.getBusStations() != null && mNeighbourhoodPlaces.getBusStations().size() > 0) {
            showMarkersInMap(mNeighbourhoodPlaces.getBusStations(), "busStations");

        } else if (mNeighbourhoodPlaces.getShoppingMalls() != null && mNeighbourhoodPlaces.getShoppingMalls().size() > 0) {
            showMarkersInMap(mNeighbourhoodPlaces.getShoppingMalls(), "shoppingMalls");
        }

    }

    /**
     * Clears the whole map, then redraws the property marker and circle before adding the places,
     * so only one category is visible at a time. The camera is recentred on the property and
     * animated to zoom 12 on every call. An unknown type leaves the places with the default marker
     * icon.
     */
    public void showMarkersInMap(List<NeighbourhoodItem> places, String type) {
        try {
            // Before the map is ready the call has no effect, although the chips may already be
            // shown.
            if (mGoogleMap != null) {

                mGoogleMap.clear();

                mGoogleMap.addMarker(new MarkerOptions().position(
                        new LatLng(mPropertyDetails.getLat(), mPropertyDetails.getLongitude())));
                LatLng markerLoc = new LatLng(mPropertyDetails.getLat(), mPropertyDetails.getLongitude());
                // Moves instantly to the property, then animates only the zoom change.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(markerLoc));
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(12));

                mGoogleMap.addCircle(new CircleOptions()
                        .center(new LatLng(mPropertyDetails.getLat(), mPropertyDetails.getLongitude()))
                        .radius(3600)
                        .strokeWidth(0)
                        .strokeColor(getResources().getColor(R.color.map_circle_color))
                        .fillColor(getResources().getColor(R.color.map_circle_color))
                );
                // A null list ends the loop through the outer catch. A place with a malformed
                // location is skipped, and the remaining places still get markers.
                for (NeighbourhoodItem place : places) {

                    MarkerOptions marker;
                    try {
                        // The landmark location is read as "latitude,longitude"; for example
                        // "12.5,77.25" gives LatLng(12.5, 77.25), and any parts after the second
                        // are ignored.
                        List<String> items = Arrays.asList(place.getLandmarkLocation().split(","));

                        marker = new MarkerOptions().position(
                                new LatLng(Double.parseDouble(items.get(0)), Double.parseDouble(items.get(1)))).title(place.getName());
                    } catch (Exception e) {
                        continue;
                    }

                    // The type key chooses the marker icon; it must match the keys passed from the
                    // click handler, notifyClicked and loadItemInRecycleView.
                    if (type.equals("schools")) {

                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_n_school));
                    } else if (type.equals("hospitals")) {

                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_n_hospital));
                    } else if (type.equals("busStations")) {

                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_n_bus));
                    } else if (type.equals("shoppingMalls")) {

                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_n_mall));
                    }


                    mGoogleMap.addMarker(marker);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement NeighbourhoodFragmentListener, or this cast throws
        // ClassCastException when the fragment attaches.
        mListener = (NeighbourhoodFragmentListener) context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so a map that becomes ready afterwards skips the places request.
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Implemented by the host so the fragment can ask for nearby places once its map is ready.
     */
    public interface NeighbourhoodFragmentListener {
        public void getNeighbourhoodPlaces();
    }


    /**
     * Rebinds every chip, then draws the category whose chip title matches the tag. An unknown tag
     * only rebinds the chips, and an empty adapter gives a change range of zero items.
     */
    public void notifyClicked(String tag) {

        if (adapter != null) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
        switch (tag) {
            case "Schools":
                showMarkersInMap(mNeighbourhoodPlaces.getSchools(), "schools");
                break;
            case "Hospitals":
                showMarkersInMap(mNeighbourhoodPlaces.getHospitals(), "hospitals");
                break;
            case "Bus Stops":
                showMarkersInMap(mNeighbourhoodPlaces.getBusStations(), "busStations");
                break;
            case "Grocery":
                showMarkersInMap(mNeighbourhoodPlaces.getShoppingMalls(), "shoppingMalls");
                break;
        }
    }
}
