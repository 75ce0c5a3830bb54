/*
 * Network helpers that cache images, geocode addresses and load listing data. The two image
 * methods run on an AsyncTask, skip URLs already in the SQLite cache, scale the decoded bitmap and
 * store its bytes keyed by URL, then notify the listener on the main thread. getLocationInfo
 * blocks the calling thread on an HTTP POST to a geocode endpoint and parses the first result into
 * an AddressInfo. getListingUnitDetails replaces every stored TruePriceUnit row in Realm with rows
 * built from the response, and getPropertyDetails hands the parsed detail to its listener.
 */
package com.belrilio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.belrilio.AppController;
import com.belrilio.features.properties.PropertyDetail;
import com.belrilio.features.shared.models.TruePriceUnit;
import com.belrilio.interfaces.ImageDownloadListener;
import com.belrilio.interfaces.PropertyDetailsDownloadListener;
import com.belrilio.interfaces.UnitDetailsDownloadListener;
import com.belrilio.network.pojo.ResponseBody.AddressInfo;
import com.belrilio.network.pojo.ResponseBody.ApiResponse;

import io.realm.Realm;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetworkUtil {

    /**
     * The listener fires after every run, whether the image was already cached, stored, or failed,
     * because onPostExecute ignores the result and all errors are swallowed.
     */
    public static void downloadAndCacheImage(final String _url, final Context context, final ImageDownloadListener mListener) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // A cache hit returns false without any network access.
                if (SQLiteHelper.checkIfRecordExists(context, _url)) {
                    return false;
                }
                try {
                    // Only spaces are escaped; e.g. "a b.jpg" becomes "a%20b.jpg", and other
                    // characters pass through unchanged.
                    URL url = new URL(_url.replace(" ", "%20"));
                    InputStream in = url.openConnection().getInputStream();
                    Bitmap bmp;
                    try {
                        // The inner finally closes the stream even when decoding throws.
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    // Scales to the screen width, or to 540 while SCREEN_WIDTH is still 0; nothing
                    // is stored when no bitmap results.
                    bmp = RafUtil.normalizeImageDimension(bmp, RafUtil.SCREEN_WIDTH == 0 ? 540 : RafUtil.SCREEN_WIDTH);
                    if (bmp != null)
                        SQLiteHelper.insertImage(context, RafUtil.getBytes(bmp), _url);
                } catch (OutOfMemoryError | Exception e) {
                } finally {
                    // Runs after every download attempt, successful or not.
                    System.gc();
                }
                // true is returned even when the download or decode failed, so the result only
                // tells a cache hit apart from an attempt.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(mListener!=null) {
                    mListener.onTaskFinished();
                }
            }
        }.execute();
    }

    /**
     * Same flow as downloadAndCacheImage, but scales with the PNG routine to a fixed 220 and
     * stores PNG-encoded bytes.
     */
    public static void downloadAndCachePngImage(final String _url, final Context context, final ImageDownloadListener mListener) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                if (SQLiteHelper.checkIfRecordExists(context, _url)) {
                    return false;
                }
                try {
                    URL url = new URL(_url.replace(" ", "%20"));
                    InputStream in = url.openConnection().getInputStream();
                    Bitmap bmp;
                    try {
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    bmp = RafUtil.normalizePNG_ImageDimension(bmp, 220);
                    if (bmp != null)
                        SQLiteHelper.insertImage(context, RafUtil.getBytesFromPng(bmp), _url);
                } catch (OutOfMemoryError | Exception e) {
                } finally {
                    System.gc();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(mListener!=null) {
                    mListener.onTaskFinished();
                }
            }
        }.execute();
    }
    /**
     * Blocks the calling thread until the whole response is read; any failure leaves some or all
     * fields of the returned AddressInfo unset instead of throwing.
     */
    public static AddressInfo getLocationInfo(String address) {
        HttpPost httppost;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // URLEncoder turns spaces into '+', which is then changed to %20; e.g. "Main St,
            // Springfield" becomes "Main%20St%2C%20Springfield".
            address = URLEncoder.encode(address, "UTF-8").replace("+", "%20");
            // The base URL can be replaced through the backend.url system property and defaults to
            // the public Google Maps host.
            httppost = new HttpPost(System.getProperty("backend.url", "https://maps.google.com") + "/maps/api/geocode/json?address=" + address + "&sensor=false");
            HttpClient client = new DefaultHttpClient();
            HttpResponse response;
            stringBuilder = new StringBuilder();


            try {
                response = client.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream stream = entity.getContent();
                try {
                    int b;
                    // Each byte read is appended as one char, without decoding multi-byte UTF-8
                    // sequences.
                    while ((b = stream.read()) != -1) {
                        stringBuilder.append((char) b);
                    }
                } finally {
                    stream.close();
                }
            } finally {
                // The connection manager is shut down even when execute or reading throws.
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            // After a request failure the builder stays empty, so parsing below throws and an
            // empty AddressInfo is returned.
            RafUtil.log("xxx", e.getMessage());
        }

        // Fields are set in order until the first missing key; e.g. if "viewport" is absent,
        // latitude and longitude are set but the four bounds stay unset.
        AddressInfo addressInfo = new AddressInfo();
        try {
            JSONObject jsonObject = new JSONObject(stringBuilder.toString());

            // Only the first result is used; an empty "results" array throws and is logged.
            JSONObject geometry = (JSONObject) ((JSONObject) ((JSONArray) jsonObject.get("results")).get(0)).get("geometry");
            JSONObject loc = (JSONObject) geometry.get("location");

            // getString returns numbers as text, e.g. 18.52 becomes "18.52".
            addressInfo.setLatitude(loc.getString("lat"));
            addressInfo.setLongitude(loc.getString("lng"));

            JSONObject viewPort = (JSONObject) ((JSONObject) ((JSONObject) ((JSONArray) jsonObject.get("results")).get(0)).get("geometry")).get("viewport");
            addressInfo.setNorthEast_lat(((JSONObject)viewPort.get("northeast")).getString("lat"));
            addressInfo.setNorthEast_long(((JSONObject)viewPort.get("northeast")).getString("lng"));
            addressInfo.setSouthWest_lat(((JSONObject)viewPort.get("southwest")).getString("lat"));
            addressInfo.setSouthWest_long(((JSONObject)viewPort.get("southwest")).getString("lng"));

        } catch (Exception e) {
            RafUtil.log("xxx", e.getMessage());
        }

        return addressInfo;
    }

    /**
     * Runs asynchronously through Retrofit; the listener is called only for a successful 200
     * response with a body, and never on transport failure or another status.
     */
    public static void getListingUnitDetails(Integer listingId, final UnitDetailsDownloadListener unitDetailsDownloadListener) {

        Call<okhttp3.ResponseBody> service = AppController.RestClient().getListingUnitDetails(listingId);
        service.enqueue(new Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                if (response != null && response.body() != null && response.isSuccessful() && response.code() == 200) {

                    try {
                        JSONObject object = new JSONObject(response.body().string());

                        // Everything from here to the commit runs inside one Realm transaction, so
                        // the delete and the inserts are committed together.
                        Realm realm = RealmUtills.getRealm();
                        realm.beginTransaction();

                        try {
                            // Clears all units first, so the table holds only the units of the
                            // listing fetched last.
                            realm.where(TruePriceUnit.class).findAll().deleteAllFromRealm();
                            // An error in any detail is swallowed by the catch below and the
                            // commit still runs, so rows built before it are kept; e.g. if the
                            // third detail lacks "floor", only the first two details' rows are
                            // stored.
                            JSONArray detailArray = object.getJSONObject("data").getJSONArray("data");

                            for (int i = 0; i < detailArray.length(); i++) {
                                JSONObject detailObject = detailArray.getJSONObject(i);

                                JSONArray floorArray = detailObject.getJSONArray("floor");
                                // A detail with no floors yields one row with floor id, floor
                                // number and parking set to -1; a detail with three floors yields
                                // three rows repeating the same summary fields.
                                if (floorArray.length() == 0) {

                                    TruePriceUnit unitDetails = new TruePriceUnit();
                                    String summaryAreaString = detailObject.getString("listingUnitSummaryArea");
                                    // The text "None" marks a missing value, stored as -1; "1200"
                                    // is stored as 1200, while text such as "1200.5" makes
                                    // Integer.valueOf throw into the swallowing catch.
                                    if (summaryAreaString.equals("None"))
                                        unitDetails.setUnitSummaryArea(-1);
                                    else
                                        unitDetails.setUnitSummaryArea(Integer.valueOf(summaryAreaString));

                                    String landAreaString = detailObject.getString("listingUnitSummaryLandArea");
                                    if (landAreaString.equals("None"))
                                        unitDetails.setUnitLandArea(-1);
                                    else
                                        unitDetails.setUnitLandArea(Integer.valueOf(landAreaString));
                                    unitDetails.setUnitAreaUid(detailObject.getInt("listingUnitSummaryAreaUid"));
                                    String bedroomString = detailObject.getString("listingUnitSummaryBedrooms");
                                    if (bedroomString.equals("None"))
                                        unitDetails.setUnitSummaryBedrooms(-1.0);
                                    else
                                        unitDetails.setUnitSummaryBedrooms(Double.valueOf(bedroomString));
                                    unitDetails.setFloorId(-1);
                                    unitDetails.setFloorNum(-1);
                                    unitDetails.setMaxParkingAvailable(-1);
                                    // The property type id arrives as text and is parsed to an
                                    // int, so non-numeric text throws.
                                    unitDetails.setPropertyType(Integer.valueOf(detailObject.getString("listingUnitSummaryPropertyTypeId")));
                                    unitDetails.setAreaMeasuringUnit(detailObject.getString("listingUnitSummaryLandAreaUnit"));
                                    unitDetails.setPricePerSqft(detailObject.getInt("listingUnitSummaryPricePerSqft"));
                                    // Realm stores its own managed copy; the local object is not
                                    // used again.
                                    realm.copyToRealm(unitDetails);
                                } else {
                                    for (int j = 0; j < floorArray.length(); j++) {
                                        JSONObject floorObject = floorArray.getJSONObject(j);
                                        TruePriceUnit unitDetails = new TruePriceUnit();
                                        String summaryAreaString = detailObject.getString("listingUnitSummaryArea");
                                        if (summaryAreaString.equals("None"))
                                            unitDetails.setUnitSummaryArea(-1);
                                        else
                                            unitDetails.setUnitSummaryArea(Integer.valueOf(summaryAreaString));

                                        String landAreaString = detailObject.getString("listingUnitSummaryLandArea");
                                        if (landAreaString.equals("None"))
                                            unitDetails.setUnitLandArea(-1);
                                        else
                                            unitDetails.setUnitLandArea(Integer.valueOf(landAreaString));
                                        String bedroomString = detailObject.getString("listingUnitSummaryBedrooms");
                                        if (bedroomString.equals("None"))
                                            unitDetails.setUnitSummaryBedrooms(-1.0);
                                        else
                                            unitDetails.setUnitSummaryBedrooms(Double.valueOf(bedroomString));
                                        unitDetails.setUnitAreaUid(detailObject.getInt("listingUnitSummaryAreaUid"));
                                        // Floor id, floor number and maximum car parking come from
                                        // the floor entry, the rest from its parent detail.
                                        unitDetails.setFloorId(floorObject.getInt("id"));
                                        unitDetails.setFloorNum(floorObject.getInt("floor"));
                                        unitDetails.setMaxParkingAvailable(floorObject.getInt("maxCarPark"));
                                        unitDetails.setPropertyType(Integer.valueOf(detailObject.getString("listingUnitSummaryPropertyTypeId")));
                                        unitDetails.setAreaMeasuringUnit(detailObject.getString("listingUnitSummaryLandAreaUnit"));
                                        unitDetails.setPricePerSqft(detailObject.getInt("listingUnitSummaryPricePerSqft"));
                                        realm.copyToRealm(unitDetails);
                                    }

                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            // Committing in finally ends the transaction even after a parse error,
                            // keeping the deletion and any rows built so far.
                            realm.commitTransaction();
                        }
                    } catch (Exception e) {
                        // Covers failure to read the body or parse the root object; the listener
                        // below is still called afterwards.
                        e.printStackTrace();
                    }
                    // Called after the commit, so the listener can read the new rows from Realm.
                    unitDetailsDownloadListener.onTaskFinished();
                }
            }

            // A transport failure is ignored and the listener is not notified.
            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Sends the listing id in a request map together with the public key from Preferences.
     */
    public static void getPropertyDetails(String id, final Context mContext, final PropertyDetailsDownloadListener propertyDetailsDownloadListener) {
        Map<String, String> map = new HashMap<>();
        map.put("listingId", id);
        String public_key=Preferences.GetApiPublicKey(mContext);
        AppController.RestClient().getPropertyDetails(public_key,map).enqueue(new Callback<ApiResponse<PropertyDetail>>() {
            @Override
            public void onResponse(Call<ApiResponse<PropertyDetail>> call, Response<ApiResponse<PropertyDetail>> response) {
                try {
                    // With no body or no response object the listener is not called at all, so it
                    // receives null only from onFailure.
                    if (response != null && response.body() != null && response.body().getResponse() != null) {
                        PropertyDetail mPropertyDetail = response.body().getResponse();
                        if(propertyDetailsDownloadListener!=null) {
                            propertyDetailsDownloadListener.onTaskFinished(mPropertyDetail);
                        }
                    }
                } catch (Exception e) {
                    // Also catches exceptions thrown by the listener itself.
                    RafUtil.log("error",e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<PropertyDetail>> call, Throwable t) {
                // Reports a transport failure as a null detail.
                if(propertyDetailsDownloadListener!=null) {
                    propertyDetailsDownloadListener.onTaskFinished(null);
                }
            }
        });
    }
}
