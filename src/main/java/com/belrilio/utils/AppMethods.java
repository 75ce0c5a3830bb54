/*
 * Static helpers used across the app: amounts formatted in lakhs (L) and crores (Cr), initials,
 * the dialer and an in-app web view, property type codes and names, and comma-joined listing
 * fields. The largest path, getListingInfo_default, starts two downloads whose listeners report to
 * one shared counter. Once both have reported, it reads the downloaded property summary and the
 * unit cost map that addBhkDetails, addPlotDetails and addItemToUnitCostMap fill from Realm. It
 * then returns a sorted, comma-joined list of unit labels, with the unit best matching the saved
 * maximum budget moved to the front.
 */
package com.belrilio.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrilio.features.properties.PropertyDetail;
import com.belrilio.features.properties.Summary;
import com.belrilio.features.shared.models.Listing;
import com.belrilio.features.shared.models.TruePriceUnit;
import com.belrilio.features.shared.webview.WebViewActivity;
import com.belrilio.interfaces.GetListingInfoListener;
import com.belrilio.interfaces.PropertyDetailsDownloadListener;
import com.belrilio.interfaces.UnitDetailsDownloadListener;
import com.belrilio.interfaces.UnitDetailsLoadedListener;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMethods {
    public static void toastMessage(Context mContext, String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

    }

    /**
     * Amounts under 10,000,000 are divided by 100,000 and shown in lakhs; larger ones are divided
     * by 10,000,000 and shown in crores. Whole results drop the decimals: 2,500,000 gives "25 L",
     * 4,567,000 gives "45.67 L", 12,000,000 gives "1.20 Cr" and 30,000,000 gives "3 Cr".
     * String.format uses the device locale, so the decimal separator can differ.
     */
    public static String GetAmountDisplayString(double amount) {
        String content = "";

        if (amount / (1000 * 1000) < 10) {
            amount = amount / 100000;
            // The fractional part is zero only when the scaled amount is a whole number.
            if ((amount - (int) amount) == 0) {
                content = "" + String.valueOf((int) amount) + " L";
            } else {
                content = "" + String.format("%.2f", amount) + " L";
            }

        } else {
            amount = amount / (1000 * 1000 * 10);
            if ((amount - (int) amount) == 0) {
                content = "" + String.valueOf((int) amount) + " Cr";
            } else {
                content = "" + String.format("%.2f", amount) + " Cr";
            }
        }
        return content;
    }

    /**
     * Uses the same lakh and crore split as GetAmountDisplayString but keeps two decimals in both
     * branches, so 2,500,000 gives "25.00 L" instead of "25 L".
     */
    public static String GetAmountStringWithDecimal(double amount) {

        String content = "";

        if (amount / (1000 * 1000) < 10) {
            amount = amount / 100000;
            content = "" + String.format("%.2f", amount) + " L";

        } else {
            amount = amount / (1000 * 1000 * 10);
            content = "" + String.format("%.2f", amount) + " Cr";
        }
        return content;

    }

    /**
     * Takes the first character of each space-separated word and upper-cases the result, so "green
     * park city" gives "GPC". Repeated spaces produce empty pieces, which are skipped; null or
     * empty input gives an empty string.
     */
    public static String getShortName(String name) {
        String shortName = "";

        if (name != null && !name.isEmpty()) {
            String[] split = name.split(" ");
            if (split != null && split.length > 0) {
                for (int i = 0; i <split.length ; i++) {
                    if (split[i] != null && !split[i].isEmpty()) {
                        shortName += split[i].substring(0, 1);
                    }

                }
            }
        }
        return shortName.toUpperCase();
    }

    /**
     * Opens the dialer with the number filled in rather than placing a call. NEW_TASK lets a
     * non-activity context start it. Any failure is logged and shown to the user as a short toast.
     */
    public static void openDialerIntentWithPhoneNumber(Context mContext, String contactNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            intent.setData(Uri.parse("tel:" + contactNumber));
            mContext.startActivity(intent);
        } catch (Exception ex) {
            RafUtil.log("xxx", ex.getMessage());
            AppMethods.toastMessage(mContext, "Oops.. please try again");

        }

    }

    /**
     * Keeps each distinct property type, as text, in first-seen order and joins them with commas,
     * so types 1, 1, 6 give "1,6". An empty list gives an empty string.
     */
    public static String getPropertyTypes(List<Listing> propertyList) {
        ArrayList<String> _propertyList = new ArrayList<>();

        for (Listing item : propertyList) {
            if (!_propertyList.contains(item.getPropertyType() + ""))
                _propertyList.add(item.getPropertyType() + "");

        }
        return TextUtils.join(",", _propertyList);
    }

    /**
     * Same dedupe-and-join as getPropertyTypes, but for the search-exact listing model.
     */
    public static String getPropertyTypes_searchExact(List<com.belrilio.network.pojo.ResponseBody.searchExact.Listing> propertyList) {
        /*1	Apartment
        2	Villa
        4	Row House
        6	Plot*/
        ArrayList<String> _propertyList = new ArrayList<>();

        for (com.belrilio.network.pojo.ResponseBody.searchExact.Listing item : propertyList) {
            if (!_propertyList.contains(item.getPropertyType() + ""))
                _propertyList.add(item.getPropertyType() + "");

        }
        return TextUtils.join(",", _propertyList);
    }

    /**
     * Joins the bedroom count of every listing except type 6 (plots) with commas. Unlike
     * getPropertyTypes, duplicates are kept, so three 2-bedroom listings give "2,2,2". A listing
     * whose read throws is left out.
     */
    public static String getBhkValues(List<Listing> propertyList) {
        ArrayList<String> bhkList = new ArrayList<>();

        for (Listing item : propertyList) {

            if (!String.valueOf(item.getPropertyType()).equals("6")) {
                try {
                    bhkList.add(item.getNoOfBedrooms() + "");
                } catch (Exception ex) {
                }
            }
        }
        return TextUtils.join(",", bhkList);
    }

    /**
     * Same as getBhkValues, but for the search-exact listing model.
     */
    public static String getBhkValues_searchExact(List<com.belrilio.network.pojo.ResponseBody.searchExact.Listing> listings) {
        ArrayList<String> bhkList = new ArrayList<>();

        for (com.belrilio.network.pojo.ResponseBody.searchExact.Listing item : listings) {

            if (!String.valueOf(item.getPropertyType()).equals("6")) {
                try {
                    bhkList.add(item.getNoOfBedrooms() + "");
                } catch (Exception ex) {
                }
            }
        }
        return TextUtils.join(",", bhkList);
    }

    /**
     * Maps the codes 1, 2, 4 and 6 to display names. Any other code gives an empty string, and a
     * null argument throws NullPointerException when the switch unboxes it.
     */
    public static String getProperTypeName(Integer property_type_Id) {
        String _propertyTypeName = "";
        switch (property_type_Id) {
            case 1:
                _propertyTypeName = "Apartment";
                break;
            case 2:
                _propertyTypeName = "Villa";
                break;
            case 4:
                _propertyTypeName = "Row House";
                break;
            case 6:
                _propertyTypeName = "Plot";
                break;
        }
        return _propertyTypeName;
    }

    public static void getListingInfo_default(String listing_id, final Context context, final GetListingInfoListener getListingInfoListener) {

        // Maps unit size to the lowest base price seen for it. The unit-details listener fills it,
        // and the counter listener reads it once both downloads have reported.
        final Map<Double, Double> unitCostMap = new HashMap<>();

        // One-element array so that the anonymous listener, which runs after this method returns,
        // can store the downloaded detail where the counter listener can read it.
        final PropertyDetail[] mPropertyDetail = new PropertyDetail[1];

        final UnitDetailsLoadedListener unitDetailsLoadedListener = new UnitDetailsLoadedListener() {
            int success_count = 0;
            // The body runs only when the count equals exactly two, one report from each download,
            // and it runs once. A false status is not counted, so it would keep the caller from
            // ever being called back.
            final int REQUIRED_SUCCESS_COUNT = 2;

            @Override
            public void onTaskFinished(boolean success_status) {
                if (success_status) success_count++;

                if (success_count == REQUIRED_SUCCESS_COUNT) {
                    String temp = "";
                    List<String> propertyList = new ArrayList<>();
                    try {
                        // Builds labels such as "3 BHK Villa" or "<area> <unit> Plot", each
                        // followed by "#!#" and the unit uid. Summaries with neither bedrooms nor
                        // land area are skipped and duplicate labels are dropped. An exception,
                        // such as a null detail, ends the loop and keeps the labels built so far.
                        for (Summary s : mPropertyDetail[0].getSummary()) {

                            if (s.getBedRoom() != null && !s.getBedRoom().isEmpty()) {

                                temp = s.getBedRoom().trim() + " BHK " + getProperTypeName(s.getPropertyType());

                            } else if (s.getLandArea() != null && !s.getLandArea().isEmpty()) {
                                temp = s.getLandArea() + " " + s.getMeasuringUnit() + " Plot";

                            } else {
                                continue;
                            }

                            temp += "#!#"+s.getUnitUid();
                            if (!propertyList.contains(temp)) propertyList.add(temp);
                        }
                    } catch (Exception ex) {

                    }

                    // Sorts as plain strings, so "10 BHK ..." comes before "2 BHK ...".
                    Collections.sort(propertyList);

                    String stringMaxBudget = Preferences.GetKeyValue(context, "maxPrice");
                    // When no maximum budget is saved, the sorted list is returned without
                    // reordering.
                    if (!stringMaxBudget.isEmpty()) {

                        Double maxBudget = Double.parseDouble(stringMaxBudget);
                        Double currentPrice = 0.0;
                        Double minPrice = Double.MAX_VALUE;

                        Double minId = 0.0;
                        Double id = 0.0;

                        // Tracks the unit size with the highest cost still below the budget, and
                        // separately the cheapest size as a fallback. Example: costs {2.0: 4.5M,
                        // 3.0: 7M, 4.0: 9M} with budget 8M pick 3.0; with budget 4M nothing fits,
                        // so the cheapest size, 2.0, is used.
                        for (Map.Entry<Double, Double> entry : unitCostMap.entrySet()) {

                            if (entry.getValue() < maxBudget && entry.getValue() > currentPrice) {
                                id = entry.getKey();
                                currentPrice = entry.getValue();
                            }

                            if (minPrice > entry.getValue()) {
                                minId = entry.getKey();
                                minPrice = entry.getValue();
                            }
                        }

                        // An id of 0 means no size fell under budget; with an empty map both ids
                        // stay 0.0.
                        if (id == 0) id = minId;
                        // The key prints as text such as "3.0". A label's first word is a bedroom
                        // count or land area, so ".0" is appended when it has no decimal point,
                        // letting "3" match "3.0".
                        String itemText = String.valueOf(id);

                        int defaultIndex = 0;
                        for (defaultIndex = 0; defaultIndex < propertyList.size(); defaultIndex++) {
                            String item = propertyList.get(defaultIndex).split(" ")[0].trim();
                            if (!item.contains(".")) item += ".0";
                            if (item.equals(itemText))
                                break;
                        }

                        // When nothing matches, the loop ends at size(), so the index is clamped
                        // to the last label, which is then moved to the front. An empty list gives
                        // -1 and the move is skipped.
                        defaultIndex = Math.min(defaultIndex, propertyList.size() - 1);
                        if (defaultIndex >= 0 && defaultIndex < propertyList.size()) {
                            itemText = propertyList.get(defaultIndex);
                            propertyList.remove(defaultIndex);
                            propertyList.add(0, itemText);
                        }
                    }

                    if (getListingInfoListener != null)
                        getListingInfoListener.onTaskFinished(TextUtils.join(",", propertyList));
                }
            }
        };

        PropertyDetailsDownloadListener mPropertyDetailsDownloadListener = new PropertyDetailsDownloadListener() {
            @Override
            public void onTaskFinished(PropertyDetail property) {
                mPropertyDetail[0] = property;
                unitDetailsLoadedListener.onTaskFinished(true);
            }
        };

        UnitDetailsDownloadListener mUnitDetailsDownloadListener = new UnitDetailsDownloadListener() {
            @Override
            public void onTaskFinished() {
                // The cost map is filled from Realm before this listener reports, so it is
                // complete by the time the counter can reach two.
                addBhkDetails(context, unitCostMap);
                addPlotDetails(context, unitCostMap);
                unitDetailsLoadedListener.onTaskFinished(true);
            }
        };

        // Both downloads start here, and their listeners may finish in either order. listing_id
        // must parse as an int, or NumberFormatException is thrown before either download starts.
        NetworkUtil.getListingUnitDetails(Integer.parseInt(listing_id), mUnitDetailsDownloadListener);
        NetworkUtil.getPropertyDetails(listing_id, context, mPropertyDetailsDownloadListener);
    }

    /**
     * Reads stored price units of types 1, 2 and 4, each set sorted by bedrooms, into the map
     * keyed by bedroom count. Units of different types with the same bedroom count share one key
     * and keep the lowest price. A Realm failure is logged, and the map keeps what was added
     * before it.
     */
    public static void addBhkDetails(Context context, Map<Double, Double> unitCostMap) {


        try {
            Realm realm = RealmUtills.getRealm();

            int[] bhk_details = new int[]{1, 2, 4};

            for (int item : bhk_details) {

                RealmResults<TruePriceUnit> results = realm.where(TruePriceUnit.class).equalTo("propertyType", item).findAllSorted("unitSummaryBedrooms");

                for (TruePriceUnit model : results) {
                    addItemToUnitCostMap(model, false, unitCostMap);
                }
            }
        } catch (Exception ex) {
            RafUtil.log("xxx", ex.getMessage());
        }


    }

    /**
     * Reads stored plot units (type 6), sorted by land area, into the same map keyed by land area;
     * failures are logged.
     */
    public static void addPlotDetails(Context context, Map<Double, Double> unitCostMap) {

        try {

            Realm realm = RealmUtills.getRealm();
            RealmResults<TruePriceUnit> results = realm.where(TruePriceUnit.class).equalTo("propertyType", 6).findAllSorted("unitLandArea");

            for (TruePriceUnit model : results) {
                addItemToUnitCostMap(model, true, unitCostMap);
            }
        } catch (Exception ex) {
            RafUtil.log("xxx", ex.getMessage());
        }
    }

    /**
     * id becomes the map key and area is multiplied by the per-square-foot rate; for plots both
     * are the land area. Example: 2 bedrooms, area 1000, rate 5000 gives 5,000,000 under key 2.0,
     * and it replaces an existing entry only when it is lower. An exception skips the unit without
     * changing the map.
     */
    public static void addItemToUnitCostMap(TruePriceUnit model, boolean isPlot, Map<Double, Double> unitCostMap) {
        try {
            Double id;
            Double area;

            if (isPlot) {
                id = (double) (model.getUnitLandArea());
                area = (double) (model.getUnitLandArea());

            } else {

                id = model.getUnitSummaryBedrooms();
                area = (double) (model.getUnitSummaryArea());
            }

            Double price_per_unit = (double) (model.getPricePerSqft());
            Double base_price = price_per_unit * area;

            // keep the lowest base price seen for each unit size
            if (!unitCostMap.containsKey(id)) {
                unitCostMap.put(id, base_price);
            } else {
                Double existing_price = unitCostMap.get(id);
                if (existing_price > base_price) {
                    unitCostMap.put(id, base_price);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reverse of getProperTypeName that also accepts "Row". Unknown names give an empty string,
     * and a null name throws NullPointerException in the switch.
     */
    public static String getApartmentTypeCode(String apartment_type) {
        String type = "";
        switch (apartment_type) {
            case "Apartment":
                type = "1";
                break;
            case "Villa":
                type = "2";
                break;
            case "Row House":
            case "Row":
                type = "4";
                break;
            case "Plot":
                type = "6";
                break;
        }

        return type;
    }

    /**
     * Starts WebViewActivity with the resolved button text as "title" and the url as "url" extras.
     * If no activity is found, nothing happens.
     */
    public static void openWebView(Context context, int buttonTextResourcesId, String url) {

        try {
            Intent browserIntent = new Intent(context, WebViewActivity.class);
            browserIntent.putExtra("title", context.getResources().getString(buttonTextResourcesId));
            browserIntent.putExtra("url", url);
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
