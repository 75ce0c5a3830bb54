/*
 * Shows the launch screen, starts analytics and chat libraries, refreshes reference data from the
 * server, and then decides which screen to open. The metadata callback always ends in
 * moveToNextScreen unless the network call fails outright. That method reads the launch intent's
 * URI by plain substring searches and sends it to a listing detail, a search result list with
 * filter extras, or a locality lookup, falling back to the home or welcome screen. Most routes
 * post a delayed runnable on one Handler, which onDestroy clears. A network failure shows a dialog
 * whose settings round trip restarts the metadata request.
 */
package com.belrilio.features.initialscreen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.search.SRPActivity;
import com.belrilio.features.shared.models.Amenity;
import com.belrilio.features.shared.models.Bank;
import com.belrilio.features.shared.models.City;
import com.belrilio.features.shared.models.Country;
import com.belrilio.features.shared.models.PropertyType;
import com.belrilio.interfaces.TaskFinishedListener;
import com.belrilio.network.pojo.ResponseBody.DynamicPhoneNumber;
import com.belrilio.utils.AnalyticsApplication;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RealmUtills;
import com.belrilio.utils.SnowPlowUtil;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps no parsed link state between calls: each routing decision is made from getIntent() at the
 * moment the metadata response is handled, so a later retry parses the same URI again.
 */
public class SplashScreenActivity extends Activity {
    /**
     * Guards showDialog so that repeated metadata failures do not stack several dialogs. It is set
     * after the dialog is shown and cleared by either button.
     */
    private boolean isDialogShowing;

    /**
     * Created during construction on the main thread, so the no-argument Handler binds to the main
     * Looper and every posted navigation runs there. Sharing this single instance is what lets
     * onDestroy cancel every pending route at once.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty value for flag1 means the one-time preference wipe has not run yet. It runs
        // before any other preference write in this method, so rightMenuDot and anything the
        // libraries below store are not deleted by it.
        if(Preferences.GetKeyValue(getApplicationContext(),"flag1").isEmpty()){
            deleteOldData();
        }

        // The chat library is configured and initialised with the application context, so it does
        // not keep a reference to this activity.
        FreshchatConfig config = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID",
                "YOUR_FRESHCHAT_APP_KEY");
        Freshchat.getInstance(getApplicationContext()).init(config);

        setContentView(R.layout.activity_splashscreen);
        // Each tracker is initialised before the App Open event is logged through MixPanelUtil
        // below. This runs again whenever the activity is created, including after the settings
        // round trip recreates it.
        AnalyticsApplication.init(this);
        AppEventsLogger.activateApp(getApplication());
        SnowPlowUtil.initAndroidTracker(this);
        MixPanelUtil.init(this);
        MixPanelUtil.trackEvent("App Open", null);

        // Both requests run asynchronously. Only getMetaData's response leads to navigation; the
        // phone-number fetch does not affect routing.
        getMetaData();

        // Runs in parallel with getMetaData. Its result is written to preferences whenever it
        // arrives, which may be after this activity has already finished.
        getDynamicPhoneNumber();
        // Set to "1" on every launch, regardless of which screen is opened afterwards.
        Preferences.SaveKeyValue(SplashScreenActivity.this, "rightMenuDot", "1");
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable. A route still waiting out its 2000 ms delay
        // is therefore dropped, rather than starting a screen from an activity that has been
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void deleteOldData() {
        try {
            // Points at the package's shared_prefs directory. If the directory is missing,
            // listFiles returns null and the loop throws. The empty catch absorbs that, and the
            // flag below is still saved.
            File prefrencFile = new File("/data/data/"+ getPackageName() +"/shared_prefs/");
            File[] fileNames = prefrencFile.listFiles();
            for(File prefernceFile : fileNames) {
                prefernceFile.delete();
            }
        }catch(Exception e){

        }
        // Written after the deletion and outside the try, so the flag itself survives the wipe and
        // the wipe is never attempted again, even when deleting failed.
        Preferences.SaveKeyValue(getApplicationContext(),"flag1","1");
    }

    /**
     * Returns true only when a City row in Realm has a name exactly equal to the argument, with
     * case counting. The sort by id affects only the scan order, not the result. An empty table
     * gives false, and any Realm or null-name exception is swallowed, which also gives false. When
     * metadata succeeded, the cities checked here are the ones just written by getMetaData.
     */
    private boolean isValidCity(String city) {
        boolean valid = false;
        try {
            RealmResults<City> liveCities = RealmUtills.getRealm().where(City.class).findAll().sort("id", Sort.ASCENDING);
            if (liveCities.size() > 0) {
                for (int i = 0; i < liveCities.size(); i++) {
                    City live_city = liveCities.get(i);
                    if (live_city.getName().equals(city)) {
                        valid = true;
                        break;
                    }
                }
            }
        }catch (Exception e){}
        return valid;
    }

    /**
     * Tries the branches in a fixed order: listing detail, listing-id search, filtered search,
     * then the for-sale locality path. Each branch that matches returns after it schedules or
     * starts its screen. A URI without either marker, or an exception caught by the outer try,
     * ends in openHomePage at the bottom.
     */
    private void moveToNextScreen(final int Splash_Timeout) {
        Intent appLinkIntent = SplashScreenActivity.this.getIntent();
        if (appLinkIntent != null) {
            try {
                Uri appLinkData = appLinkIntent.getData();
                if (appLinkData != null) {
                    String deepLinkURL = appLinkData.toString();
                    // Backslashes become forward slashes so that every later search for "/" treats
                    // both as segment separators.
                    deepLinkURL = deepLinkURL.replace("\\", "/");
                    if (!deepLinkURL.isEmpty()) {
                        // Only links carrying the site marker or the app-scheme marker are parsed.
                        // All other URIs skip straight to the home page.
                        if (deepLinkURL.contains("homesite.example/") || deepLinkURL.contains("homesiteapps://")) {
                            int startIndex = 0;
                            // When both markers occur, the site marker is preferred. markerLength
                            // below uses the same preference, so startIndex and the length always
                            // refer to the same marker.
                            if (deepLinkURL.contains("homesite.example/"))
                                startIndex = deepLinkURL.indexOf("homesite.example/");
                            else
                                startIndex = deepLinkURL.indexOf("homesiteapps://");
                            // end of the city path segment, also the start point for the area segment
                            int cityIndex = 0;
                            String cityName = null;
                            try {
                                int markerLength = deepLinkURL.contains("homesite.example/") ? "homesite.example/".length() : "homesiteapps://".length();
                                cityIndex = startIndex + markerLength;
                                // The search starts one past the first character after the marker,
                                // so the city segment is at least one character long. For a marker
                                // followed by pune/area-1f/, the substring is pune. If no slash
                                // follows, the index is -1, substring throws, and the catch leaves
                                // cityName null.
                                cityIndex = deepLinkURL.indexOf("/", cityIndex + 1);
                                // The first segment is treated as a city only when the text city
                                // occurs anywhere in the URL, matched case-sensitively.
                                if (deepLinkURL.contains("city")) {
                                    cityName = deepLinkURL.substring(startIndex + markerLength, cityIndex);
                                    // Only the first letter is upper-cased and the rest is kept as
                                    // written, because isValidCity compares names exactly. For
                                    // example, pune becomes Pune.
                                    cityName = cityName.substring(0, 1).toUpperCase() + cityName.substring(1);
                                    if (cityName != null && !cityName.isEmpty()) {
                                        // The selected city is changed only when the segment names
                                        // a city stored in Realm. Otherwise the previous selection
                                        // is kept.
                                        if (isValidCity(cityName))
                                            Preferences.SaveSelectedCity(SplashScreenActivity.this, cityName);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            cityName = "\n" + cityName;

                            // The listing-detail marker is tested on a lower-cased copy of the
                            // URL, while the three search markers are matched exactly as written.
                            String PDP_DEEP_LINK_ID = "pdp-";
                            String SRP_LISTING_ID_FOR_SALE = "searchById";
                            String SRP_FOR_LISTING_IDS = "srpforids";
                            String SRP_WITH_FILTER_FOR_SALE = "srpWithFilter";

                            // Finds the first occurrence of the key and skips the key plus one
                            // character, the equals sign. The value ends at the first "&" in the
                            // rest, otherwise at the first "%20", otherwise at the end. For
                            // ?utm_source=mail&utm_medium=cpc the stored source is mail.
                            if (deepLinkURL.toLowerCase().contains("utm_source")) {
                                String str_utm_source = "utm_source";
                                int index_utm = deepLinkURL.indexOf(str_utm_source);
                                String temp = deepLinkURL.substring(index_utm + str_utm_source.length() + 1);
                                String utm_sources = "";
                                if (temp.contains("&"))
                                    utm_sources = temp.substring(0, temp.indexOf("&"));
                                else if (temp.contains("%20"))
                                    utm_sources = temp.substring(0, temp.indexOf("%20"));
                                else
                                    utm_sources = temp;
                                Preferences.saveInstallReferrerUtmSource(SplashScreenActivity.this, utm_sources);
                            }

                            // Same extraction as for the source. For utm_medium=cpc%20x with no
                            // later "&", the stored medium is cpc.
                            if (deepLinkURL.toLowerCase().contains("utm_medium")) {
                                String str_utm_medium = "utm_medium";
                                int index_utm = deepLinkURL.indexOf(str_utm_medium);
                                String temp = deepLinkURL.substring(index_utm + str_utm_medium.length() + 1);
                                String utm_medium = "";
                                if (temp.contains("&"))
                                    utm_medium = temp.substring(0, temp.indexOf("&"));
                                else if (temp.contains("%20"))
                                    utm_medium = temp.substring(0, temp.indexOf("%20"));
                                else
                                    utm_medium = temp;
                                Preferences.saveInstallReferrerUtmMedium(SplashScreenActivity.this, utm_medium);
                            }

                            // Same extraction again. The campaign is saved as an install-referrer
                            // value whether or not any later branch matches the link.
                            if (deepLinkURL.toLowerCase().contains("utm_campaign")) {
                                String str_utm_campaign = "utm_campaign";
                                int index_utm = deepLinkURL.indexOf(str_utm_campaign);
                                String temp = deepLinkURL.substring(index_utm + str_utm_campaign.length() + 1);
                                String utm_campaign = "";
                                if (temp.contains("&"))
                                    utm_campaign = temp.substring(0, temp.indexOf("&"));
                                else if (temp.contains("%20"))
                                    utm_campaign = temp.substring(0, temp.indexOf("%20"));
                                else
                                    utm_campaign = temp;

                                Preferences.saveInstallReferrerUtmCampaign(SplashScreenActivity.this, utm_campaign);
                            }

                            // Detail links come in two forms: the pdp- prefix, or the marker held
                            // in the pdp_deep_link_id_to_new_server string resource. In both forms
                            // the id text starts right after the marker.
                            if (deepLinkURL.toLowerCase().contains(PDP_DEEP_LINK_ID) || deepLinkURL.contains(getResources().getString(R.string.pdp_deep_link_id_to_new_server))) {
                                String id = null;
                                if (deepLinkURL.toLowerCase().contains(PDP_DEEP_LINK_ID)) {
                                    int indexOfID = deepLinkURL.indexOf(PDP_DEEP_LINK_ID);
                                    id = deepLinkURL.substring(indexOfID + PDP_DEEP_LINK_ID.length());
                                } else if (deepLinkURL.toLowerCase().contains(getResources().getString(R.string.pdp_deep_link_id_to_new_server))) {
                                    int indexOfID = deepLinkURL.indexOf(getResources().getString(R.string.pdp_deep_link_id_to_new_server));
                                    id = deepLinkURL.substring(indexOfID + getResources().getString(R.string.pdp_deep_link_id_to_new_server).length());
                                }
                                // The id is cut at the first "/". Failing that, the "?" form cuts
                                // at "?" for the pdp- prefix, and for the resource marker takes
                                // the text between the first "=" and the first "%".
                                if (id.contains("/"))
                                    id = id.substring(0, id.indexOf("/"));
                                else if (id.contains("?")) {
                                    if (deepLinkURL.toLowerCase().contains(PDP_DEEP_LINK_ID))
                                        id = id.substring(0, id.indexOf("?"));
                                    else
                                        id = id.substring(id.indexOf("=") + 1, id.indexOf("%"));
                                }
                                // listing ids in links are base 32
                                id = Integer.toString(Integer.parseInt(id, 32), 10);
                                // Detail links open HomeActivity, which receives the decimal id as
                                // dl_listing_id.
                                openPDPFromHome(id);
                                return;
                            } else if (deepLinkURL.contains(SRP_LISTING_ID_FOR_SALE) || deepLinkURL.contains(SRP_FOR_LISTING_IDS)) {
                                String listingIDs = null;
                                if (deepLinkURL.contains("listingId")) {
                                    int indexOfBuilders = deepLinkURL.indexOf("listingId");
                                    String keyListingIDsWithSlash = deepLinkURL.substring(indexOfBuilders + "listingId".length() + 1);
                                    if (keyListingIDsWithSlash.contains("&"))
                                        listingIDs = keyListingIDsWithSlash.substring(0, keyListingIDsWithSlash.indexOf("&"));
                                    else
                                        listingIDs = keyListingIDsWithSlash;
                                }
                                openSRPForListingIds(listingIDs);
                                return;
                            } else if (deepLinkURL.contains(SRP_WITH_FILTER_FOR_SALE) || deepLinkURL.contains(getResources().getString(R.string.srp_deep_link_id_for_new_server))) {
                                // Builds every filter extra on one intent. The city= key is
                                // mandatory, and several invalid values abandon the search in
                                // favour of the home page.
                                Intent srpIntent = new Intent(SplashScreenActivity.this, SRPActivity.class);
                                // The key is matched case-sensitively, so neighborLocalities,
                                // which has a capital L, does not trigger this block. The value is
                                // split on "/" and each "+" becomes a space, so
                                // localities=Baner/Aundh+East&x gives [Baner, Aundh East].
                                if (deepLinkURL.contains("localities")) {
                                    int indexOfBuilders = deepLinkURL.indexOf("localities");
                                    String keyLocalitiesWithSlash = deepLinkURL.substring(indexOfBuilders + "localities".length() + 1);

                                    String keyLocalitiesWithSlash_upto_and = "";
                                    if (keyLocalitiesWithSlash.contains("&"))
                                        keyLocalitiesWithSlash_upto_and = keyLocalitiesWithSlash.substring(0, keyLocalitiesWithSlash.indexOf("&"));
                                    else if (keyLocalitiesWithSlash.contains("%20"))
                                        keyLocalitiesWithSlash_upto_and = keyLocalitiesWithSlash.substring(0, keyLocalitiesWithSlash.indexOf("%20"));
                                    else
                                        keyLocalitiesWithSlash_upto_and = keyLocalitiesWithSlash;
                                    ArrayList<String> localitiesArray = new ArrayList<>(Arrays.asList(keyLocalitiesWithSlash_upto_and.split("/")));
                                    for (int i = 0; i < localitiesArray.size(); i++) {
                                        String locality = localitiesArray.get(i);
                                        if (locality.contains("+"))
                                            locality = locality.replace("+", " ");
                                        localitiesArray.set(i, locality);
                                    }
                                    srpIntent.putExtra("localities", localitiesArray);
                                }
                                // Uses the same cut and split as localities. For
                                // builders=Abc+Homes/Xyz the list is [Abc Homes, Xyz].
                                if (deepLinkURL.contains("builders")) {
                                    int indexOfBuilders1 = deepLinkURL.indexOf("builders");
                                    String keyBuildersWithSlash = deepLinkURL.substring(indexOfBuilders1 + "builders".length() + 1);

                                    String keyBuildersWithSlash_upto_and = "";
                                    if (keyBuildersWithSlash.contains("&"))
                                        keyBuildersWithSlash_upto_and = keyBuildersWithSlash.substring(0, keyBuildersWithSlash.indexOf("&"));
                                    else if (keyBuildersWithSlash.contains("%20"))
                                        keyBuildersWithSlash_upto_and = keyBuildersWithSlash.substring(0, keyBuildersWithSlash.indexOf("%20"));
                                    else
                                        keyBuildersWithSlash_upto_and = keyBuildersWithSlash;
                                    ArrayList<String> builderArray = new ArrayList<String>(Arrays.asList(keyBuildersWithSlash_upto_and.split("/")));
                                    for (int i = 0; i < builderArray.size(); i++) {
                                        String builder = builderArray.get(i);
                                        if (builder.contains("+"))
                                            builder = builder.replace("+", " ");
                                        builderArray.set(i, builder);
                                    }
                                    srpIntent.putStringArrayListExtra("builders", builderArray);
                                }
                                // Unlike the keyed filters, the value starts right after "city=",
                                // with no extra character skipped. A missing key, or a city that
                                // is not stored in Realm, sends the link to the home page. For
                                // city=New+Delhi the name checked and saved is New Delhi.
                                if (deepLinkURL.contains("city=")) {
                                    int indexOfCity = deepLinkURL.indexOf("city=");
                                    String subCityWithSlash = deepLinkURL.substring(indexOfCity + "city=".length());
                                    String subCityWithSlash_upto_and = "";
                                    if (subCityWithSlash.contains("&"))
                                        subCityWithSlash_upto_and = subCityWithSlash.substring(0, subCityWithSlash.indexOf("&"));
                                    else if (subCityWithSlash.contains("%20"))
                                        subCityWithSlash_upto_and = subCityWithSlash.substring(0, subCityWithSlash.indexOf("%20"));
                                    else
                                        subCityWithSlash_upto_and = subCityWithSlash;
                                    if (subCityWithSlash_upto_and != null && subCityWithSlash_upto_and.contains("+"))
                                        subCityWithSlash_upto_and = subCityWithSlash_upto_and.replace("+", " ");

                                    if (subCityWithSlash_upto_and != null)
                                        if (isValidCity(subCityWithSlash_upto_and)) {
                                            Preferences.SaveSelectedCity(this, subCityWithSlash_upto_and);
                                            srpIntent.putExtra("city", subCityWithSlash_upto_and);
                                        } else {
                                            openHomePage();
                                            return;
                                        }
                                    else {
                                        openHomePage();
                                        return;
                                    }
                                } else {
                                    openHomePage();
                                    return;
                                }
                                // Each entry, with "+" turned into a space, is mapped through
                                // AppMethods.getApartmentTypeCode. The first entry that maps to an
                                // empty string abandons the whole link for the home page, so no
                                // partial type list is sent.
                                if (deepLinkURL.contains("propertyTypes")) {
                                    int indexOfPropertyTypes = deepLinkURL.indexOf("propertyTypes");
                                    String keyPropertyTypesWithSlash = deepLinkURL.substring(indexOfPropertyTypes + "propertyTypes".length() + 1);
                                    String keyPropertyTypesWithSlash_upto_and = "";
                                    if (keyPropertyTypesWithSlash.contains("&"))
                                        keyPropertyTypesWithSlash_upto_and = keyPropertyTypesWithSlash.substring(0, keyPropertyTypesWithSlash.indexOf("&"));
                                    else if (keyPropertyTypesWithSlash.contains("%20"))
                                        keyPropertyTypesWithSlash_upto_and = keyPropertyTypesWithSlash.substring(0, keyPropertyTypesWithSlash.indexOf("%20"));
                                    else
                                        keyPropertyTypesWithSlash_upto_and = keyPropertyTypesWithSlash;

                                    ArrayList<String> propertyTypeArray = new ArrayList<String>(Arrays.asList(keyPropertyTypesWithSlash_upto_and.split("/")));
                                    for (int i = 0; i < propertyTypeArray.size(); i++) {
                                        String property_type = propertyTypeArray.get(i);
                                        if (property_type.contains("+"))
                                            property_type = property_type.replace("+", " ");
                                        property_type = AppMethods.getApartmentTypeCode(property_type);
                                        if (property_type.equals("")) {
                                            openHomePage();
                                            return;
                                        }
                                        propertyTypeArray.set(i, property_type);
                                    }
                                    srpIntent.putStringArrayListExtra("propertyTypes", propertyTypeArray);
                                }
                                // Uses the same cut and split as localities, sent under
                                // neighborLocalities.
                                if (deepLinkURL.contains("neighborLocalities")) {
                                    int indexOfNeighborlocalities = deepLinkURL.indexOf("neighborLocalities");
                                    String keyNeighborlocalitiesWithSlash = deepLinkURL.substring(indexOfNeighborlocalities + "neighborLocalities".length() + 1);
                                    String keyNeighborlocalitiesWithSlash_upto_and = "";
                                    if (keyNeighborlocalitiesWithSlash.contains("&"))
                                        keyNeighborlocalitiesWithSlash_upto_and = keyNeighborlocalitiesWithSlash.substring(0, keyNeighborlocalitiesWithSlash.indexOf("&"));
                                    else if (keyNeighborlocalitiesWithSlash.contains("%20"))
                                        keyNeighborlocalitiesWithSlash_upto_and = keyNeighborlocalitiesWithSlash.substring(0, keyNeighborlocalitiesWithSlash.indexOf("%20"));
                                    else
                                        keyNeighborlocalitiesWithSlash_upto_and = keyNeighborlocalitiesWithSlash;

                                    ArrayList<String> neighborLocalityArray = new ArrayList<>(Arrays.asList(keyNeighborlocalitiesWithSlash_upto_and.split("/")));
                                    for (int i = 0; i < neighborLocalityArray.size(); i++) {
                                        String locality = neighborLocalityArray.get(i);
                                        if (locality.contains("+"))
                                            locality = locality.replace("+", " ");
                                        neighborLocalityArray.set(i, locality);
                                    }
                                    srpIntent.putStringArrayListExtra("neighborLocalities", neighborLocalityArray);
                                }
                                // After "+" becomes a space, every character 3 in an entry is
                                // replaced by 2+. An entry 3 is therefore sent as 2+, and an entry
                                // 13 as 12+.
                                if (deepLinkURL.contains("possessionDates")) {
                                    int indexOfPossessionDates = deepLinkURL.indexOf("possessionDates");
                                    String keyPossessionDatesWithSlash = deepLinkURL.substring(indexOfPossessionDates + "possessionDates".length() + 1);

                                    String keyPossessionDatesWithSlash_upto_and = "";
                                    if (keyPossessionDatesWithSlash.contains("&"))
                                        keyPossessionDatesWithSlash_upto_and = keyPossessionDatesWithSlash.substring(0, keyPossessionDatesWithSlash.indexOf("&"));
                                    else if (keyPossessionDatesWithSlash.contains("%20"))
                                        keyPossessionDatesWithSlash_upto_and = keyPossessionDatesWithSlash.substring(0, keyPossessionDatesWithSlash.indexOf("%20"));
                                    else
                                        keyPossessionDatesWithSlash_upto_and = keyPossessionDatesWithSlash;
                                    ArrayList<String> possesionDateArray = new ArrayList<>(Arrays.asList(keyPossessionDatesWithSlash_upto_and.split("/")));

                                    for (int i = 0; i < possesionDateArray.size(); i++) {
                                        String possesionDate = possesionDateArray.get(i);
                                        if (possesionDate.contains("+"))
                                            possesionDate = possesionDate.replace("+", " ");

                                        if (possesionDate.contains("3"))
                                            possesionDate = possesionDate.replace("3", "2+");

                                        possesionDateArray.set(i, possesionDate);
                                    }

                                    srpIntent.putStringArrayListExtra("possessionDates", possesionDateArray);
                                }
                                // Every 4 in the raw value becomes 4+ before splitting, so 2/4 is
                                // sent as [2, 4+]. Any "." in the value abandons the link for the
                                // home page.
                                if (deepLinkURL.contains("bedrooms")) {
                                    int indexOfbhk = deepLinkURL.indexOf("bedrooms");
                                    String keybhkWithSlash = deepLinkURL.substring(indexOfbhk + "bedrooms".length() + 1);
                                    String keybhkWithSlash_upto_and = "";
                                    if (keybhkWithSlash.contains("&"))
                                        keybhkWithSlash_upto_and = keybhkWithSlash.substring(0, keybhkWithSlash.indexOf("&"));
                                    else if (keybhkWithSlash.contains("%20"))
                                        keybhkWithSlash_upto_and = keybhkWithSlash.substring(0, keybhkWithSlash.indexOf("%20"));
                                    else
                                        keybhkWithSlash_upto_and = keybhkWithSlash;
                                    if (keybhkWithSlash_upto_and.contains("4"))
                                        keybhkWithSlash_upto_and = keybhkWithSlash_upto_and.replace("4", "4+");
                                    if (keybhkWithSlash_upto_and.contains(".")) {
                                        openHomePage();
                                        return;
                                    }
                                    ArrayList<String> bhkArray = new ArrayList<>(Arrays.asList(keybhkWithSlash_upto_and.split("/")));
                                    srpIntent.putStringArrayListExtra("bedrooms", bhkArray);
                                }
                                // Both bounds default to 0. The check below compares them only
                                // when the link carries a priceMax.
                                int budget_min = 0;
                                // The value must parse as a decimal int. Otherwise
                                // NumberFormatException reaches the outer catch, and the link ends
                                // on the home page.
                                if (deepLinkURL.contains("priceMin")) {
                                    int indexOfPriceMin = deepLinkURL.indexOf("priceMin");
                                    String keyMinBudgetWithSlash = deepLinkURL.substring(indexOfPriceMin + "priceMin".length() + 1);
                                    String keyMinBudgetWithSlash_pto_and = "";
                                    if (keyMinBudgetWithSlash.contains("&"))
                                        keyMinBudgetWithSlash_pto_and = keyMinBudgetWithSlash.substring(0, keyMinBudgetWithSlash.indexOf("&"));
                                    else if (keyMinBudgetWithSlash.contains("%20"))
                                        keyMinBudgetWithSlash_pto_and = keyMinBudgetWithSlash.substring(0, keyMinBudgetWithSlash.indexOf("%20"));
                                    else
                                        keyMinBudgetWithSlash_pto_and = keyMinBudgetWithSlash;
                                    budget_min = Integer.parseInt(keyMinBudgetWithSlash_pto_and);
                                    srpIntent.putExtra("priceMin", budget_min);
                                }
                                int budget_max = 0;
                                if (deepLinkURL.contains("priceMax")) {
                                    int indexOfPriceMax = deepLinkURL.indexOf("priceMax");
                                    String keyMaxBudgetWithSlash = deepLinkURL.substring(indexOfPriceMax + "priceMax".length() + 1);
                                    String keyMaxBudgetWithSlash_upto_and = "";
                                    if (keyMaxBudgetWithSlash.contains("&"))
                                        keyMaxBudgetWithSlash_upto_and = keyMaxBudgetWithSlash.substring(0, keyMaxBudgetWithSlash.indexOf("&"));
                                    else if (keyMaxBudgetWithSlash.contains("%20"))
                                        keyMaxBudgetWithSlash_upto_and = keyMaxBudgetWithSlash.substring(0, keyMaxBudgetWithSlash.indexOf("%20"));
                                    else
                                        keyMaxBudgetWithSlash_upto_and = keyMaxBudgetWithSlash;
                                    budget_max = Integer.parseInt(keyMaxBudgetWithSlash_upto_and);
                                    srpIntent.putExtra("priceMax", budget_max);
                                }
                                // With priceMin=90 and priceMax=50 the link is abandoned for the
                                // home page. When priceMax is absent, its default of 0 is never
                                // compared.
                                if (deepLinkURL.contains("priceMax") && budget_min > budget_max) {
                                    openHomePage();
                                    return;
                                } else {
                                    // This route starts SRPActivity at once, without the 2000 ms
                                    // Handler delay the other routes use, and finishes the splash
                                    // straight away.
                                    srpIntent.putExtra("is_from_deep_linking", true);
                                    SplashScreenActivity.this.startActivity(srpIntent);
                                    SplashScreenActivity.this.finish();
                                }
                                return;
                            }
                            // Reached only when none of the three marker branches matched. A link
                            // without for-sale falls through to the home page.
                            try {
                                if (deepLinkURL.toLowerCase().contains("for-sale")) {
                                    // the area segment follows the city segment; its last part after '-' is a base 32 locality id
                                    startIndex = cityIndex + 1;
                                    // The area segment runs from just after the city segment's
                                    // slash to the next "/". For abc-1f, the text after the last
                                    // hyphen is 1f, which is 1*32+15 = 47. With no hyphen,
                                    // lastIndexOf gives -1, +1 makes it 0, and the whole segment
                                    // is parsed.
                                    int endIndex = deepLinkURL.indexOf("/", startIndex);
                                    String localitiesAreaPart = deepLinkURL.substring(startIndex, endIndex);
                                    int lastHyphen = localitiesAreaPart.lastIndexOf("-") + 1;
                                    String area_ids_with_hyphen = localitiesAreaPart.substring(lastHyphen);
                                    String area_ids_expanded = Integer.toString(Integer.parseInt(area_ids_with_hyphen, 32), 10);

                                    // The callback receives either the resolved locality name or
                                    // an empty string. Both open the search screen through the
                                    // delayed route.
                                    TaskFinishedListener mTaskFinishedListener = new TaskFinishedListener() {
                                        @Override
                                        public void onTaskFinished(String locality_name) {
                                            openSRPFromHome(locality_name);
                                        }
                                    };
                                    // getLocalityName returns true without waiting, so this method
                                    // returns here and the actual navigation happens later, from
                                    // the request callback.
                                    boolean valid = getLocalityName(area_ids_expanded, mTaskFinishedListener);

                                    if (valid)
                                        return;
                                }
                            } catch (Exception ex) {
                                // A parse failure in this branch still opens the search screen,
                                // with an empty locality name, rather than the home page.
                                openSRPFromHome("");
                                return;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Exceptions from any branch above are only printed. Control then reaches the
                // home-page fallback below.
                ex.printStackTrace();
            }
        }
        openHomePage();
    }

    /**
     * Fetches the full locality list and scans the raw response text instead of parsing the JSON.
     * Every outcome reports through the listener: the name on a match, and an empty string when
     * the id is absent, on any parse exception, or on network failure.
     */
    private boolean getLocalityName(final String id, final TaskFinishedListener mTaskFinishedListener) {
        AppController.RestClient().getLocalities("YOUR_API_KEY").enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String localities_response_str = response.body().string();

                            // the locality name is the first "name" after the matching "localityId"
                            int nameIndex = 0, idIndex = 0, endIndex = 0;
                            // The trailing comma in the search text stops id 12 from matching
                            // localityId 123. The match also relies on the response having no
                            // space after the colon.
                            idIndex = localities_response_str.indexOf("\"localityId\":" + id + ",");
                            if (idIndex == -1) {
                                mTaskFinishedListener.onTaskFinished("");
                                return;
                            }
                            nameIndex = localities_response_str.indexOf("\"name\":", idIndex + 1);
                            // The name is taken as ending at the first comma after its key, so the
                            // text between the quotes is used as is, without JSON unescaping.
                            endIndex = localities_response_str.indexOf(",", nameIndex + 1);
                            // The +8 skips the eight characters of "name":" to reach the first
                            // letter, and endIndex - 1 drops the closing quote. For
                            // {"localityId":12,"name":"Abc",...} with id 12 this yields Abc. An
                            // id that is not found is reported as "" above.
                            String locality_name = localities_response_str.substring(nameIndex + 8, endIndex - 1);
                            mTaskFinishedListener.onTaskFinished(locality_name);
                        } catch (Exception e) {
                            mTaskFinishedListener.onTaskFinished("");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mTaskFinishedListener.onTaskFinished("");
                    }
                });
        // Returns before the request has completed. The caller learns the outcome only through the
        // listener.
        return true;
    }

    /**
     * Every open method waits 2000 ms on mHandler, whose pending calls onDestroy removes, then
     * starts its target and finishes the splash so it leaves the back stack.
     */
    private void openSRPFromHome(final String localityName) {
        // The locality name may be empty, either when the lookup found nothing or when the
        // for-sale parse failed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent loginIntent = new Intent(SplashScreenActivity.this, SRPActivity.class);
                loginIntent.putExtra("is_from_deep_linking", true);
                loginIntent.putExtra("dl_locality_name", localityName);
                SplashScreenActivity.this.startActivity(loginIntent);
                SplashScreenActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                SplashScreenActivity.this.finish();
            }
        }, 2000);
    }

    private void openSRPForListingIds(final String listingIds) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent loginIntent = new Intent(SplashScreenActivity.this, SRPActivity.class);
                loginIntent.putExtra("is_from_deep_linking", true);
                // The listing ids are passed exactly as cut from the link, or null when the link
                // carried no listingId.
                loginIntent.putExtra("dl_srp_listing_ids", listingIds);
                SplashScreenActivity.this.startActivity(loginIntent);
                SplashScreenActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                SplashScreenActivity.this.finish();
            }
        }, 2000);
    }

    private void openPDPFromHome(final String id) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Detail links go through HomeActivity rather than straight to a detail screen,
                // with the decimal id and the deep-link flag as extras.
                Intent loginIntent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                loginIntent.putExtra("dl_listing_id", id);
                loginIntent.putExtra("is_from_deep_linking", true);
                SplashScreenActivity.this.startActivity(loginIntent);
                SplashScreenActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                SplashScreenActivity.this.finish();
            }
        }, 2000);
    }

    private void openHomePage() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The launch count is read and saved inside the runnable, at navigation time. A
                // count of zero saves a launch and opens WelcomeActivity. Any positive count opens
                // HomeActivity.
                int launchCount = Preferences.GetLaunchCount(SplashScreenActivity.this);
                Intent loginIntent;
                if (launchCount > 0)
                    loginIntent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                else {
                    Preferences.SaveLaunchCount(SplashScreenActivity.this);
                    loginIntent = new Intent(SplashScreenActivity.this, WelcomeActivity.class);
                }
                SplashScreenActivity.this.startActivity(loginIntent);
                SplashScreenActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                SplashScreenActivity.this.finish();
            }
        }, 2000);
    }

    /**
     * Requests phone numbers for every city, using the single query parameter city=all. The result
     * is stored only when the result field reads SUCCESS!!. A network failure is ignored, so
     * whatever was saved before stays in preferences.
     */
    private void getDynamicPhoneNumber() {

        Map<String, String> args = new ArrayMap<>();
        args.put("city", "all");
        AppController.RestClient().getDynamicPhoneNumber("YOUR_API_KEY", args).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response != null && response.body() != null) {
                                // A missing body skips the parse entirely. A missing key in any
                                // entry throws JSONException, which abandons the whole map, so a
                                // partial map is never saved.
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                String result = jsonObject.getString("result");
                                if (result.equals("SUCCESS!!")) {
                                    JSONObject jsonObjectResponse = jsonObject.getJSONObject("response").getJSONObject("cityMap");
                                    // Each key of cityMap becomes one map entry, whose list holds
                                    // one DynamicPhoneNumber per array element in server order.
                                    // For {"all":[{...}]} the map is all mapped to a one-element
                                    // list.
                                    Iterator iterator = jsonObjectResponse.keys();
                                    HashMap<String, ArrayList<DynamicPhoneNumber>> listCityMap = new HashMap<>();
                                    while (iterator.hasNext()) {
                                        ArrayList<DynamicPhoneNumber> dynamicPhoneNumbers = new ArrayList<>();
                                        String key = (String) iterator.next();
                                        JSONArray jsonArray = jsonObjectResponse.getJSONArray(key);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            DynamicPhoneNumber dynamicPhoneNumber = new DynamicPhoneNumber();
                                            dynamicPhoneNumber.setWeekdayPhoneNumber(jsonArray.getJSONObject(i).getString("weekdayPhoneNumber"));
                                            dynamicPhoneNumber.setTimeTo(jsonArray.getJSONObject(i).getString("timeTo"));
                                            dynamicPhoneNumber.setTimeFrom(jsonArray.getJSONObject(i).getString("timeFrom"));
                                            dynamicPhoneNumber.setSundayPhoneNumber(jsonArray.getJSONObject(i).getString("sundayPhoneNumber"));
                                            dynamicPhoneNumber.setListingType(jsonArray.getJSONObject(i).getString("listingType"));
                                            dynamicPhoneNumbers.add(dynamicPhoneNumber);
                                        }
                                        listCityMap.put(key, dynamicPhoneNumbers);
                                    }
                                    // The map is saved under the key save_dynamic_number,
                                    // replacing any earlier value.
                                    Preferences.saveDynamicPhoneNumber(SplashScreenActivity.this, "save_dynamic_number", listCityMap);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * Replaces cities, banks, amenities, property types and countries in Realm with the server
     * copy, then stores settings in preferences and routes onward. A non-success result or a parse
     * error also routes onward. A network failure shows the no-network dialog.
     */
    private void getMetaData() {
        // The toast appears on each request, including every retry triggered from
        // onActivityResult.
        Toast.makeText(SplashScreenActivity.this, "Loading data..", Toast.LENGTH_SHORT).show();
        AppController.RestClient().getMetaData("YOUR_API_KEY").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A missing body makes body() null and throws a NullPointerException, which
                    // the final catch turns into routing onward like any other unusable response.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    String result = jsonObject.getString("result");
                    if (result.equals("SUCCESS!!")) {
                        Realm realm = RealmUtills.getRealm();
                        // Deletes and inserts share one transaction, so a failed insert is
                        // cancelled back to the rows stored before.
                        realm.beginTransaction();
                        try {
                        // A failed delete is only logged. The inserts then proceed inside the same
                        // open transaction.
                        try {
                            realm.delete(City.class);
                            realm.delete(Bank.class);
                            realm.delete(Amenity.class);
                            realm.delete(PropertyType.class);
                            realm.delete(Country.class);
                        } catch (Exception ex) {
                            Log.d("ContentValues", "Ignored..");
                        }
                        // Ids follow the position in the server array, and entries equal to
                        // tirupati, ignoring case, are skipped. For [Pune, Tirupati, Delhi], Pune
                        // gets id 1 and Delhi gets id 3.
                        for (int i = 0; i < jsonObject.getJSONObject("response").getJSONArray("liveCities").length(); i++) {
                            if (!jsonObject.getJSONObject("response").getJSONArray("liveCities").getString(i).equalsIgnoreCase("tirupati")) {
                                City city = realm.createObject(City.class);
                                city.setId(i + 1);
                                city.setName(jsonObject.getJSONObject("response").getJSONArray("liveCities").getString(i));
                            }
                        }
                        // createAllFromJson builds rows from each JSON array. A missing array
                        // throws JSONException, which cancels the transaction and restores the
                        // previous rows.
                        realm.createAllFromJson(PropertyType.class, jsonObject.getJSONObject("response").getJSONArray("propertyTypes"));
                        realm.createAllFromJson(Amenity.class, jsonObject.getJSONObject("response").getJSONArray("amenities"));
                        realm.createAllFromJson(Bank.class, jsonObject.getJSONObject("response").getJSONArray("banks"));
                        // countryCode is preferred over countryCodes. With neither key present,
                        // the Country table stays empty after the delete above.
                        if (jsonObject.getJSONObject("response").has("countryCode")) {
                            realm.createAllFromJson(Country.class, jsonObject.getJSONObject("response").getJSONArray("countryCode"));
                        } else if (jsonObject.getJSONObject("response").has("countryCodes")) {
                            realm.createAllFromJson(Country.class, jsonObject.getJSONObject("response").getJSONArray("countryCodes"));
                        }
                        realm.commitTransaction();
                        } catch (Exception ex) {
                            realm.cancelTransaction();
                            // Rethrowing hands the error to the outer catches, which still route
                            // onward, so a failed import does not block navigation.
                            throw ex;
                        }
                        // Recorded only after a successful commit. The value is milliseconds since
                        // the epoch.
                        Preferences.SaveLastUpdated(SplashScreenActivity.this, new Date().getTime());
                        // These sections are optional, but a missing key inside one throws after
                        // the Realm commit. The cities and other rows stay saved, the later
                        // preferences are skipped, and the catch still routes onward.
                        if (jsonObject.getJSONObject("response").has("flags")) {
                            Preferences.SaveUsedOTP(SplashScreenActivity.this, jsonObject.getJSONObject("response").getJSONObject("flags").getBoolean("useOtp"));
                        }
                        if (jsonObject.getJSONObject("response").has("settings")) {
                            Preferences.SaveInternalVirtualNumber(SplashScreenActivity.this, jsonObject.getJSONObject("response").getJSONObject("settings").getString("internalVirtualNumber"));
                            Preferences.SaveMissedCallVerification(SplashScreenActivity.this, jsonObject.getJSONObject("response").getJSONObject("settings").getString("missedCallVerification"));
                            Preferences.SaveSupportEmail(SplashScreenActivity.this, jsonObject.getJSONObject("response").getJSONObject("settings").getString("supportEmail"));
                            Preferences.SaveSupportNumber(SplashScreenActivity.this, jsonObject.getJSONObject("response").getJSONObject("settings").getString("supportPhone"));
                        }
                        if (jsonObject.getJSONObject("response").has("emiValues")) {
                            Preferences.SaveLoanTenure(SplashScreenActivity.this, jsonObject.getJSONObject("response").getJSONObject("emiValues").getInt("loanTenure"));
                            Preferences.SaveDownPayment(SplashScreenActivity.this, jsonObject.getJSONObject("response").getJSONObject("emiValues").getInt("downPayment"));
                            Preferences.SaveInterestRate(SplashScreenActivity.this, jsonObject.getJSONObject("response").getJSONObject("emiValues").getInt("interestRate"));
                        }
                        // This array is required, and its absence throws like the cases above. The
                        // values are joined with a trailing comma, so [a, b] is saved as "a,b,"
                        // and an empty array as "".
                        JSONArray possessionDates = jsonObject.getJSONObject("response").getJSONArray("possessionDateRanges");
                        String _possessionDates = "";
                        for (int i = 0; i < possessionDates.length(); i++) {
                            _possessionDates = _possessionDates + possessionDates.get(i) + ",";
                        }
                        Preferences.SavePossessionDateRanges(SplashScreenActivity.this, _possessionDates);
                        // Routing waits for the metadata response; an unusable response also
                        // moves on, from the branches below.
                        moveToNextScreen(100);
                    } else {
                        moveToNextScreen(100);
                    }
                } catch (JSONException ex) {
                    // Each catch ends in moveToNextScreen, so any response that arrives, usable or
                    // not, leads to navigation.
                    System.out.println("V1 metada failure");
                    ex.printStackTrace();
                    moveToNextScreen(100);
                } catch (IOException e) {
                    e.printStackTrace();
                    moveToNextScreen(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    moveToNextScreen(100);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(SplashScreenActivity.this, "Looks like you are not connected to internet!", Toast.LENGTH_SHORT).show();
                showDialog();
            }
        });
    }

    private void showDialog(){
        try {
            // If the dialog is already up, a second failure does nothing. Any exception raised
            // while building or showing the dialog is swallowed.
            if (!isDialogShowing) {
                final AlertDialog.Builder adb = new AlertDialog.Builder(SplashScreenActivity.this);
                adb.setTitle("No network!");
                adb.setMessage("There is no Network.Please Connect and retry!!!");
                adb.setIcon(android.R.drawable.ic_dialog_alert);
                adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Opens the system settings screen with request code 0, which
                        // onActivityResult uses to trigger the retry. Dismissing the dialog and
                        // clearing the flag lets a later failure show it again.
                        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                        dialog.dismiss();
                        isDialogShowing = false;
                    }
                });
                adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog. No new request is made, so the splash
                        // waits without routing.
                        dialog.dismiss();
                        isDialogShowing = false;
                    }
                });
                adb.show();
                isDialogShowing = true;
            }
        } catch (Exception e1) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used for the settings screen. The result code is ignored, so
        // returning from settings in any way repeats getMetaData.
        if (requestCode == 0) {
            getMetaData();
        }
    }
}
