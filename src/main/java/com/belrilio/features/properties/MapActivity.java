/*
 * Shows a listing's location on a map with a shaded 3600 m circle and lets the user browse nearby
 * places by category. onCreate reads the coordinates, name, listing id and city from the intent
 * extras, wires the directions button and a horizontal category list, and requests the map.
 * onMapReady draws the listing and only then starts the neighbourhood request, so the map exists
 * before any marker work. The JSON reply goes through loadItemInRecycleView, which builds one
 * option per non-empty category, installs a NeighbourhoodAdapter and draws the chosen category
 * through showMarkersInMap. The adapter's static selected position and tag, plus row taps, decide
 * the category, and the last tapped tag is returned to the caller as the "tag" extra.
 */
package com.belrilio.features.properties;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.shared.listener.RecycleItemClickListener;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.network.pojo.ResponseBody.neighbourhood.NeighbourHoodTypes;
import com.belrilio.network.pojo.ResponseBody.neighbourhood.Neighbourhood;
import com.belrilio.network.pojo.ResponseBody.neighbourhood.NeighbourhoodItem;
import com.belrilio.utils.AnalyticsApplication;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {

    GoogleMap mGoogleMap;
    /**
     * Listing coordinates from the extras; Bundle.getDouble gives 0.0 for a missing key.
     */
    private double mLatitude, mLogitude;
    private String mPropertyName, mListingId, mCity;
    private RobotoButton mGetDirection;
    /**
     * Set by loadItemInRecycleView before it installs the adapter, so by the time a row can be
     * tapped this field already holds the category lists.
     */
    NeighbourHoodTypes mNeighbourhoodPlaces;
    RecyclerView mNearbyPlaces;
    Context mContext = this;
    /**
     * Title of the last tapped option, sent back as the "tag" result; it stays null when no option
     * was tapped.
     */
    private String mSelectedTag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true); // for enabling Icon to perform as a button
        getSupportActionBar().setDisplayHomeAsUpEnabled(false); // hide Back button


        if (getIntent().getExtras() != null) {
            // Both coordinates are also used for the directions link, the circle centre and the
            // distance sent with marker taps.
            mLogitude = getIntent().getExtras().getDouble("listing_longitude");
            mLatitude = getIntent().getExtras().getDouble("listing_latitude");
            mPropertyName = getIntent().getExtras().getString("listing_name");
            mListingId = getIntent().getExtras().getString("listingId");
            mCity = getIntent().getExtras().getString("city");
            // An empty or missing listing id falls back to the value from
            // Preferences.GetMapListingId, so the neighbourhood request still carries a listingId.
            if (mListingId == null || mListingId.isEmpty()) {
                mListingId = Preferences.GetMapListingId(getApplicationContext());
            }
        } else {
            this.finish();
        }

        mGetDirection = (RobotoButton) findViewById(R.id.cta_get_direction);
        mGetDirection = (RobotoButton) findViewById(R.id.cta_get_direction);
        // Opens a maps URL with the listing as destination, for example daddr=12.9716,77.5946; the
        // empty catch means a device with no app to handle the link just ignores the tap.
        mGetDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr=" +
                                    mLatitude + "," + mLogitude));
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

        mNearbyPlaces = (RecyclerView) findViewById(R.id.list_neighbourhood_options);
        // The category options scroll sideways in one row.
        mNearbyPlaces.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady on this activity; all map drawing waits for
        // that callback.
        mapFragment.getMapAsync(this);
        mContext = this;
        // Maps a tapped row's tag, which the adapter sets to the option title, to its list and a
        // type string; these type strings must match those in showMarkersInMap for the category
        // icon to be applied.
        mNearbyPlaces.addOnItemTouchListener(new RecycleItemClickListener(mContext, new RecycleItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stored before matching, so even a tag outside the four titles is returned to the
                // caller.
                mSelectedTag = view.getTag().toString();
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


    }


    /**
     * Posts listingId, "latlong" and city as a map, for example latlong "12.9716,77.5946", and
     * handles the reply asynchronously through Retrofit's enqueue.
     */
    public void getNeighbourhoodPlaces() {

        Map<String, String> map = new ArrayMap<String, String>();
        map.put("listingId", mListingId);
        String latLong = Double.toString(mLatitude) + "," + Double.toString(mLogitude);
        map.put("latlong", latLong);
        map.put("city", mCity);

        Call<ResponseBody> response = AppController.RestClient().postNeighbourhoodItems("YOUR_NEIGHBOURHOOD_API_KEY",map);
        response.enqueue(new Callback<ResponseBody>() {
                             @Override
                             public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                 // Only HTTP 200 is parsed; 404 gets its own log line and every
                                 // other status is logged as "Api Response is null".
                                 if (response != null && response.isSuccessful() && response.code() == 200){
                                     String response_json = null;

                                     try {
                                         // The body is read once as a whole string; any read or
                                         // Gson parse failure lands in the catch, is logged, and
                                         // leaves the category list without an adapter.
                                         response_json = response.body().string();
                                         Gson gson = new Gson();
                                         Neighbourhood mNeighbourhoodPlaces = gson.fromJson(response_json, Neighbourhood.class);
                                         // The parsed category lists go to loadItemInRecycleView,
                                         // which stores them in the field that the tap handler
                                         // reads.
                                         loadItemInRecycleView(mNeighbourhoodPlaces.getNeighbourHoodTypes());

                                     } catch (Exception e) {
                                         com.belrilio.utils.RafUtil.log("NeighBourHood Api Fail", e.getMessage());
                                         e.printStackTrace();
                                     }
                                 } else if (response.code() == 404) {
                                     RafUtil.log("NeighBourHood Api Fail","Error Code : 404");

                                 } else {
                                     RafUtil.log("NeighBourHood Api Fail","Api Response is null");
                                 }

                             }

                             @Override
                             public void onFailure(Call<ResponseBody> call, Throwable t) {


                             }
                         }


        );
    }



    /**
     * Drops a marker at the listing, centres on it, animates to zoom 13, turns off the map toolbar
     * and draws a 3600 m circle whose stroke and fill share one colour with zero stroke width. The
     * request starts last so mGoogleMap is set before showMarkersInMap needs it, since that method
     * draws nothing while the map is null.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mGoogleMap = googleMap;
        mGoogleMap.addMarker(new MarkerOptions()
                .position(new LatLng(mLatitude, mLogitude)));
        LatLng markerLoc = new LatLng(mLatitude, mLogitude);
        CameraUpdate camPos = CameraUpdateFactory.newLatLng(markerLoc);
        CameraUpdate camZoom = CameraUpdateFactory.zoomTo(13);
        mGoogleMap.moveCamera(camPos);
        mGoogleMap.animateCamera(camZoom);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        mGoogleMap.addCircle(new CircleOptions()
                .center(new LatLng(mLatitude, mLogitude))
                .radius(3600d)
                .strokeWidth(0)
                .strokeColor(getResources().getColor(R.color.neighbourhood_circle_color))
                .fillColor(getResources().getColor(R.color.neighbourhood_circle_color)));

        getNeighbourhoodPlaces();
    }


    /**
     * Builds options in the fixed order Schools, Hospitals, Bus Stops, Grocery, skipping null or
     * empty lists; with no schools, 3 hospitals and 5 malls the list is [Hospitals 3, Grocery 5].
     * Adapter positions index this filtered list, not the four categories.
     */
    public void loadItemInRecycleView(final NeighbourHoodTypes mNeighbourhoodPlaces) {
        this.mNeighbourhoodPlaces = mNeighbourhoodPlaces;
        List<NeighbourhoodOption> neighbourhoodOptionList = new ArrayList<>();
        NeighbourhoodOption neighbourhoodOption = new NeighbourhoodOption();


        if (mNeighbourhoodPlaces.getSchools() != null && mNeighbourhoodPlaces.getSchools().size() > 0) {
            neighbourhoodOption.setTitle("Schools");
            neighbourhoodOption.setCount(mNeighbourhoodPlaces.getSchools().size());
            neighbourhoodOption.setIconNormal(R.drawable.ic_school);
            neighbourhoodOptionList.add(neighbourhoodOption);
        }
        if (mNeighbourhoodPlaces.getHospitals() != null && mNeighbourhoodPlaces.getHospitals().size() > 0) {
            NeighbourhoodOption hospitalsOption = new NeighbourhoodOption();
            hospitalsOption.setTitle("Hospitals");
            hospitalsOption.setCount(mNeighbourhoodPlaces.getHospitals().size());
            hospitalsOption.setIconNormal(R.drawable.ic_hospital);
            neighbourhoodOptionList.add(hospitalsOption);
        }
        if (mNeighbourhoodPlaces.getBusStations() != null && mNeighbourhoodPlaces.getBusStations().size() > 0) {
            NeighbourhoodOption busStopOption = new NeighbourhoodOption();
            busStopOption.setTitle("Bus Stops");
            busStopOption.setCount(mNeighbourhoodPlaces.getBusStations().size());
            busStopOption.setIconNormal(R.drawable.ic_bus_stand);
            neighbourhoodOptionList.add(busStopOption);
        }
        if (mNeighbourhoodPlaces.getShoppingMalls() != null && mNeighbourhoodPlaces.getShoppingMalls().size() > 0) {
            NeighbourhoodOption grocery = new NeighbourhoodOption();
            grocery.setTitle("Grocery");
            grocery.setCount(mNeighbourhoodPlaces.getShoppingMalls().size());
            grocery.setIconNormal(R.drawable.ic_grocery);
            neighbourhoodOptionList.add(grocery);
        }


        // The adapter gets the project name and listing id for its own tap analytics.
        NeighbourhoodAdapter adapter = new NeighbourhoodAdapter(mContext, neighbourhoodOptionList, mPropertyName, mListingId);


        mNearbyPlaces.setAdapter(adapter);


        // Position 0 picks the first non-empty list in the same order as the options, so it
        // matches the first option row.
        if (NeighbourhoodAdapter.getselectedPosition() == 0) {
            if (mNeighbourhoodPlaces.getSchools() != null && mNeighbourhoodPlaces.getSchools().size() > 0) {
                showMarkersInMap(mNeighbourhoodPlaces.getSchools(), "schools");
            } else if (mNeighbourhoodPlaces.getHospitals() != null && mNeighbourhoodPlaces.getHospitals().size() > 0) {
                showMarkersInMap(mNeighbourhoodPlaces.getHospitals(), "hospitals");
            } else if (mNeighbourhoodPlaces.getBusStations() != null && mNeighbourhoodPlaces.getBusStations().size() > 0) {
                showMarkersInMap(mNeighbourhoodPlaces.getBusStations(), "busStations");
            } else if (mNeighbourhoodPlaces.getShoppingMalls() != null && mNeighbourhoodPlaces.getShoppingMalls().size() > 0) {
                showMarkersInMap(mNeighbourhoodPlaces.getShoppingMalls(), "shoppingMalls");
            }
        } else {
            // Otherwise the tag the adapter recorded when it last bound its selected row picks the
            // list; a tag matching none of the four cases draws no category markers.
            switch (NeighbourhoodAdapter.getselectedTag()) {

                case "Hospitals":
                    showMarkersInMap(mNeighbourhoodPlaces.getHospitals(), "hospitals");
                    break;
                case "Bus Stops":
                    showMarkersInMap(mNeighbourhoodPlaces.getBusStations(), "busStations");
                    break;
                case "Grocery":
                    showMarkersInMap(mNeighbourhoodPlaces.getShoppingMalls(), "shoppingMalls");
                    break;
                case "Schools":
                    showMarkersInMap(mNeighbourhoodPlaces.getSchools(), "schools");
                    break;


            }
        }
    }


    /**
     * Redraws the whole map for one category: it clears everything, restores the listing marker,
     * centre, zoom 12 and circle, then adds one marker per place with the category icon. The type
     * string is stored as each marker's snippet and later sent as the POI type. Any exception
     * stops drawing silently in the outer catch.
     */
    public void showMarkersInMap(List<NeighbourhoodItem> neighbourhoodItems, String type) {
        try {


            if (mGoogleMap != null) {
                // clear() removes the previous category's markers but also the listing marker and
                // circle, which is why both are drawn again below.
                mGoogleMap.clear();


                mGoogleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(mLatitude, mLogitude)));
                LatLng markerLoc = new LatLng(mLatitude, mLogitude);

                CameraUpdate camPos = CameraUpdateFactory.newLatLng(markerLoc);
                CameraUpdate camZoom = CameraUpdateFactory.zoomTo(12);
                mGoogleMap.moveCamera(camPos);
                mGoogleMap.animateCamera(camZoom);


                mGoogleMap.addCircle(new CircleOptions()
                        .center(new LatLng(mLatitude, mLogitude))
                        .radius(3600d)
                        .strokeWidth(0)
                        .strokeColor(getResources().getColor(R.color.neighbourhood_circle_color))
                        .fillColor(getResources().getColor(R.color.neighbourhood_circle_color)));


                for (NeighbourhoodItem neighbourhoodItem : neighbourhoodItems) {

                    // getLandmarkLocation is expected as "lat,lng", for example "12.9716,77.5946"
                    // gives (12.9716, 77.5946). A place whose value does not parse is skipped.
                    MarkerOptions markerOptions;
                    try {
                        List<String> landMark = Arrays.asList(neighbourhoodItem.getLandmarkLocation().split(","));
                        markerOptions = new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(landMark.get(0)), Double.parseDouble(landMark.get(1))))
                                .title(neighbourhoodItem.getName())
                                .snippet(type);
                    } catch (Exception e) {
                        continue;
                    }
                    // A type outside these four keeps the default marker icon.
                    if (type.equals("schools")) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_school));
                    } else if (type.equals("hospitals")) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_hospital));

                    } else if (type.equals("busStations")) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_bus_stand));

                    } else if (type.equals("shoppingMalls")) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_grocery));

                    }
                    mGoogleMap.addMarker(markerOptions);


                }


                // Set again on every redraw, replacing the previous listener. A tap computes the
                // whole-kilometre distance from the listing and sends it with the marker's snippet
                // and title; returning false keeps the map's default tap behaviour of showing the
                // info window and moving the camera.
                mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        try {
                            LatLng pos = marker.getPosition();
                            // Tapping the listing marker itself gives 0 km and a null snippet.
                            int dist = calculateDistanceInKilometer(mLatitude, mLogitude, pos.latitude, pos.longitude);
                            trackPoiClickOnMixPanel(marker.getSnippet(), marker.getTitle(), String.valueOf(dist));
                        } catch (Exception e) {
                            RafUtil.log("xxx", e.getMessage());
                        }
                        return false;
                    }
                });


            }
        } catch (Exception e) {

        }


    }


    /**
     * Sends one analytics event per marker tap; the distance goes out as text with a unit, for
     * example "3 Kms".
     */
    private void trackPoiClickOnMixPanel(String poiType, String poiName, String dist) {

        Map<String, String> attributes = new HashMap<>();
        attributes.put("POI type", poiType);
        attributes.put("POI name", poiName);
        attributes.put("Distance of POI from Project", dist + " Kms");
        attributes.put("projectName", mPropertyName);
        attributes.put("listingId", mListingId);

        MixPanelUtil.trackEvent("Click on POIs of the Map", attributes);


    }


    /**
     * Haversine great-circle distance on a sphere of radius 6371 km, rounded to the nearest
     * kilometre. For one degree of latitude at equal longitude, a = sin²(0.0087266) ≈ 7.615e-5, c
     * ≈ 0.0174533 rad, and 6371 × c ≈ 111.2, returned as 111.
     */
    public int calculateDistanceInKilometer(double userLat, double userLng,
                                            double venueLat, double venueLng) {

        double AVERAGE_RADIUS_OF_EARTH_KM = 6371;
        double latDistance = Math.toRadians(userLat - venueLat);
        double lngDistance = Math.toRadians(userLng - venueLng);

        double a = (Math.sin(latDistance / 2) * Math.sin(latDistance / 2))
                + (Math.cos(Math.toRadians(userLat))) * (Math.cos(Math.toRadians(venueLat)))
                * (Math.sin(lngDistance / 2)) * (Math.sin(lngDistance / 2));

        // c is the central angle in radians between the two points.
        double c = 2 * (Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));

        // Math.round gives a long, narrowed to int; Earth-scale distances fit easily.
        return (int) (Math.round(AVERAGE_RADIUS_OF_EARTH_KM * c));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.fragment_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        // The toolbar back item goes through onBackPressed so it also sets the "tag" result.
        if (item.getItemId() == R.id.menu_back) {
            onBackPressed();
            isHandled = true;
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen view on every resume, not only the first.
        AnalyticsApplication.TrackScreenView("Property Map");
    }


    @Override
    protected void onDestroy() {
        Intent intent = new Intent();
        intent.putExtra("tag", mSelectedTag);
        // Writes the same "tag" result as onBackPressed.
        setResult(RESULT_OK, intent);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // The result is set before super.onBackPressed finishes the activity, so the caller gets
        // RESULT_OK with the last tapped tag, or null.
        Intent intent = new Intent();
        intent.putExtra("tag", mSelectedTag);
        setResult(RESULT_OK, intent);


        super.onBackPressed();
    }


}
