/*
 * Gives the rest of the app one static place to read and write its locally stored settings, user
 * details, flags and cached server objects. Every method calls PreferenceManager.get(context)
 * afresh and hands one key to a single read or write on it, so this class keeps no state beyond
 * the key strings. Most values pair a save method with a get method on the same key, while the
 * object caches near the end take their key from the caller. Data saved with one accessor family
 * (saveStringSet2, saveSellerDetail, saveSearchCriteria and so on) is read back only through the
 * matching family.
 */
package com.belrilio.utils;

import android.content.Context;

import com.belrilio.features.homescreen.SearchCriteria;
import com.belrilio.network.pojo.ResponseBody.BannersApi;
import com.belrilio.network.pojo.ResponseBody.CollectionApiResult;
import com.belrilio.network.pojo.ResponseBody.DynamicPhoneNumber;
import com.belrilio.network.pojo.ResponseBody.contact.SellerDetails;
import com.belrilio.network.pojo.ResponseBody.searchSuggestion.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;

public class Preferences {

    /**
     * Key names for the store: a value is found again only under the exact same string, so
     * changing one of these strings leaves anything saved under the old string unread by these
     * accessors.
     */
    public static String API_PUBLIC_KEY = "api_public_key";
    public static String API_SECRET_KEY = "secret_public_key";
    public static String IS_LOGGED_IN = "is_logged_in";
    public static String IS_INTERESTED_IN_CALLBACK = "is_interested_in_callback";
    public static String IS_USE_LOCATION = "is_use_location";
    public static String IS_PROFILE_FETCHED = "is_profile_fetched";
    public static String LAST_UPDATED = "last_updated_at";
    public static String UPDATED_APP_VERSION = "updated_app_version";
    /**
     * Spelled as it stands; "virtual_number" is a different key from INTERNAL_VIRTUAL_NUMBER
     * below, so the two values never overwrite each other.
     */
    public static String VIRUAL_NUMBER = "virtual_number";
    public static String SHOULD_SHOW_REGISTER = "should_show_register";
    public static String MOBILE_NUMBER = "mobile_number";
    /**
     * Kept under keys of their own, apart from MOBILE_NUMBER and COUNTRY_CODE, so saving a
     * pre-registration value never replaces the registered one.
     */
    public static String MOBILE_NUMBER_BEFORE_REGISTERATION = "mobile_number_prev";
    public static String COUNTRY_CODE_BEFORE_REGISTRATION = "county_code_before_registration";

    public static String ANDROID_ID = "android_id";

    /**
     * Counter kept by SaveLaunchCount and read by GetLaunchCount.
     */
    public static String LAUNCH_COUNT = "launch_count";
    public static String DEVICE_ID = "device_id";
    public static String SEARCH_FILTERS = "search_filters";

    public static String INTEREST_RATE = "interest_rate";
    public static String DOWN_PAYMENT = "down_payment";
    public static String LOAN_TENURE = "loan_tenure";

    public static String USER_ID = "user_id";

    public static String SELECTED_CITY = "selected_city";
    public static String SELECTED_POSSESSION = "selected_possession";
    public static String POSSESSION_DATE_RANGES = "possession_date_ranges";
    public static String SELECTED_LAT = "selected_lat";
    public static String SELECTED_LNG = "selected_lng";
    public static String LAST_SUGGESTION = "last_suggestion";
    public static String LAST_SUGGESTION_LAT = "last_suggestion_lat";
    public static String LAST_SUGGESTION_LNG = "last_suggestion_lng";
    public static String COUNTRY_CODE = "country_code";

    public static String INTERNAL_VIRTUAL_NUMBER = "internal_virtual_number";
    public static String MISSED_CALL_VERIFICATION = "missed_call_verification";
    public static String USE_OTP = "use_otp";

    public static String ARTICLE_ACCESS_TOKEN = "article_access_token";
    public static String ARTICLE_ACCESS_TOKEN_EXPIRY = "article_access_token_expiry";
    public static String ARTICLE_ACCESS_TOKEN_TYPE = "article_access_token_type";

    public static String SUPPORT_NUMBER = "support_number";
    public static String SUPPORT_EMAIL = "support_email";

    public static String IS_INSTALL_CALLED = "is_install_called";
    public static String IS_GCM_USER_UPDATED = "is_gcm_user_updated";
    public static String IS_GCM_USER_INSTALLED = "is_gcm_user_installed";

    public static String LOGIN_TRIES = "login_tries";

    public static String SEARCHED_CITY="searched_city";
    public static String LOCALITY="locality";
    public static String SHOULD_RECEIVE_ARTICLE = "should_receive_article";
    public static String SHOULD_RECEIVE_SEARCH = "should_receive_search";
    public static String SHOULD_RECEIVE_PROPERTY = "should_receive_property";
    public static String ARTICLE_SPAN = "article_span";
    public static String SEARCH_SPAN = "search_span";
    public static String PROPERTY_SPAN = "property_span";
    public static String NUMBER_OF_NOTIFICATIONS = "number_of_noti";
    private static String CONTACT_SELLER_INFO = "contact_seller_info";
    public static String USER_EMAIL = "user_email";
    public static String USER_NAME = "user_name";

    public static String IS_USER_SPAMMER = "is_spammer";

    public static String NEARBY_LAT1 = "nearby_lat1";
    public static String NEARBY_LNG1 = "nearby_lng1";
    public static String NEARBY_LAT2 = "nearby_lat2";
    public static String NEARBY_LNG2 = "nearby_lng2";

    public static String IS_PREF_SAVED = "is_pref_saved";
    public static String NOTI_PREFS = "notification_prefs";

    //Count of Contacted Project;
    public static String CONTACTED_COUNT = "contacted_count";


    public static String TAG = "###Preferences";
    /**
     * Used by SaveInterestedInCallbackProjects; the matching reader takes its key as a parameter,
     * so a caller must pass this same constant to get the saved set back.
     */
    public static String INTERESTED_IN_CALLBACK_LIST="interested_in_callback_projects";
    public static String NOT_INTERESTED_IN_CALLBACK_LIST="not_interested_in_callback_projects";


    /**
     * Written with saveStringSet2, so it must be read with getStringSet2, as
     * GetIntrestedInCallbackProjects does, and not with getString.
     */
    public static void SaveInterestedInCallbackProjects(Context context, Set<String> values){
        PreferenceManager.get(context).saveStringSet2(INTERESTED_IN_CALLBACK_LIST, values);
    }

    /**
     * Mirror of the method above for the opposite list; the two sets sit under different keys, so
     * saving one leaves the other as it was.
     */
    public static void SaveNotInterestedInCallbackProjects(Context context, Set<String> values){
        PreferenceManager.get(context).saveStringSet2(NOT_INTERESTED_IN_CALLBACK_LIST, values);
    }
    /**
     * The whole referrer parameter has no getter in this class; since it goes through saveString,
     * GetKeyValue with the literal "install_referrer_parameter" reads it back.
     */
    public static void saveInstallReferrer(Context context, String referrer) {
        PreferenceManager.get(context).saveString("install_referrer_parameter", referrer);
    }
    /**
     * Each UTM field has its own literal key, and each getter below repeats its save method's
     * literal exactly.
     */
    public static void saveInstallReferrerUtmSource(Context context, String utm_source) {
        PreferenceManager.get(context).saveString("install_referrer_utm_source", utm_source);
    }

    public static String getInstallReferrerUtmSource(Context context) {
        return PreferenceManager.get(context).getString("install_referrer_utm_source");
    }
    public static void saveInstallReferrerUtmMedium(Context context, String utm_medium) {
        PreferenceManager.get(context).saveString("install_referrer_utm_medium", utm_medium);
    }

    public static String getInstallReferrerUtmMedium(Context context) {
        return PreferenceManager.get(context).getString("install_referrer_utm_medium");
    }
    public static void saveInstallReferrerUtmCampaign(Context context, String utm_campaign) {
        PreferenceManager.get(context).saveString("install_referrer_utm_campaign", utm_campaign);
    }

    public static String getInstallReferrerUtmCampaign(Context context) {
        return PreferenceManager.get(context).getString("install_referrer_utm_campaign");
    }

    /**
     * Read, add one, write back: a stored 3 becomes 4. The read and the write are two separate
     * calls on the store, not one step.
     */
    public static void SaveLaunchCount(Context context){
        int count = PreferenceManager.get(context).getInt(Preferences.LAUNCH_COUNT);
        ++count;
        PreferenceManager.get(context).saveInt(Preferences.LAUNCH_COUNT, count);
    }

    public static int GetLaunchCount(Context context){
        return PreferenceManager.get(context).getInt(Preferences.LAUNCH_COUNT);
    }

    public static void SaveApiPublicKey(Context context, String api_key) {
        PreferenceManager.get(context).saveString(Preferences.API_PUBLIC_KEY, api_key);
    }

    /**
     * Returns the stored key unless the stored string is empty. SaveApiPublicKey writes the same
     * API_PUBLIC_KEY constant.
     */
    public static String GetApiPublicKey(Context context) {
        String api_key = PreferenceManager.get(context).getString(Preferences.API_PUBLIC_KEY);
        if (api_key.isEmpty()) {
            // Fall back to the built-in default key
            api_key = "YOUR_API_PUBLIC_KEY";
        }
        return api_key;
    }

    /**
     * Literal key "callingQueueId" is shared with SaveCallingQueueId just below.
     */
    public static String GetCallingQueueId(Context context){
        return PreferenceManager.get(context).getString("callingQueueId");
    }

    public static void SaveCallingQueueId(Context context, String cqID){
        PreferenceManager.get(context).saveString("callingQueueId",cqID);
    }

    /**
     * Boolean flag under a literal key, read back by isResponseGeneratedFlag.
     */
    public static void SaveResponseGeneratedFlag(Context context, boolean responseGenerated){
        PreferenceManager.get(context).saveBoolean("response_generated_flag", responseGenerated);
    }

    public static boolean isResponseGeneratedFlag(Context context){
        return PreferenceManager.get(context).getBoolean("response_generated_flag");
    }

        /**
         * Uses a different key from response_generated_flag, so the two flags are set and read on
         * their own.
         */
        public static void SaveFirstPaidResponseGenerated(Context context, boolean responseGenerated){
        PreferenceManager.get(context).saveBoolean("first_paid_response_generated", responseGenerated);
    }

    public static boolean isFirstPaidResponseGenerated(Context context){
        return PreferenceManager.get(context).getBoolean("first_paid_response_generated");
    }

    /**
     * IsLoggedIn reads the same IS_LOGGED_IN key.
     */
    public static void SaveIsLoggedIn(Context context, boolean isLoggedIn) {
        PreferenceManager.get(context).saveBoolean(Preferences.IS_LOGGED_IN, isLoggedIn);
    }

    public static boolean IsLoggedIn(Context context) {
        return PreferenceManager.get(context).getBoolean(Preferences.IS_LOGGED_IN);
    }

    public static void SaveIsInterestedInCallback(Context context, boolean interested) {
        PreferenceManager.get(context).saveBoolean(Preferences.IS_INTERESTED_IN_CALLBACK, interested);
    }

    public static boolean IsInterestedInCallback(Context context) {
        return PreferenceManager.get(context).getBoolean(Preferences.IS_INTERESTED_IN_CALLBACK);
    }

    /**
     * Saved as a long, and this class has no reader for LAST_UPDATED.
     */
    public static void SaveLastUpdated(Context context, long new_time) {
        PreferenceManager.get(context).saveLong(Preferences.LAST_UPDATED, new_time);
    }


    public static void SaveMobileNumber(Context context, String mobile) {
        PreferenceManager.get(context).saveString(Preferences.MOBILE_NUMBER, mobile);
    }
    /**
     * Keeps the number entered before registration; GetMobileNumberBeforeRegistration reads it
     * back.
     */
    public static void SaveMobileNumberBeforeRegisteration(Context context, String mobile) {
        PreferenceManager.get(context).saveString(Preferences.MOBILE_NUMBER_BEFORE_REGISTERATION, mobile);
    }

    public static void saveCountryCodeBeforeRegistration(Context context, String countryCode) {
        PreferenceManager.get(context).saveString(Preferences.COUNTRY_CODE_BEFORE_REGISTRATION, countryCode);
    }
    public static String getCountryCodeBeforeRegistration(Context context) {
        return PreferenceManager.get(context).getString(Preferences.COUNTRY_CODE_BEFORE_REGISTRATION);
    }


    public static String GetMobileNumber(Context context) {
        return PreferenceManager.get(context).getString(Preferences.MOBILE_NUMBER);
    }
    public static String GetMobileNumberBeforeRegistration(Context context) {
        return PreferenceManager.get(context).getString(Preferences.MOBILE_NUMBER_BEFORE_REGISTERATION);
    }

    /**
     * Literal key "is_hba_from_srp" is shared with getIsHbaFromSearchPage.
     */
    public static void setIsHbaFromSearchPage(Context context, Boolean bool) {
        PreferenceManager.get(context).saveBoolean("is_hba_from_srp", bool);
    }

    public static boolean getIsHbaFromSearchPage(Context context) {
        return PreferenceManager.get(context).getBoolean("is_hba_from_srp");
    }



    /**
     * The rate is stored as a float, while down payment and tenure below are stored as ints; this
     * class has no getters for any of the three.
     */
    public static void SaveInterestRate(Context context, float interest) {
        PreferenceManager.get(context).saveFloat(Preferences.INTEREST_RATE, interest);
    }

    public static void SaveDownPayment(Context context, int payment) {
        PreferenceManager.get(context).saveInt(Preferences.DOWN_PAYMENT, payment);
    }

    public static void SaveLoanTenure(Context context, int tenure) {
        PreferenceManager.get(context).saveInt(Preferences.LOAN_TENURE, tenure);
    }

    /**
     * GetUserId reads the same USER_ID key as a string.
     */
    public static void SaveUserId(Context context, String userId) {
         PreferenceManager.get(context).saveString(Preferences.USER_ID, userId);
    }

    public static String GetUserId(Context context) {
        return PreferenceManager.get(context).getString(Preferences.USER_ID);
    }



    /**
     * The only getter here that passes a second argument to getString, an empty string.
     */
    public static String GetSelectedCity(Context context) {
        return PreferenceManager.get(context).getString(Preferences.SELECTED_CITY,"");
    }

    public static void SaveSelectedCity(Context context, String city){
        PreferenceManager.get(context).saveString(Preferences.SELECTED_CITY, city);
    }

    public static String GetPossessionDateRanges(Context context) {
        return PreferenceManager.get(context).getString(Preferences.POSSESSION_DATE_RANGES);
    }

    public static void SavePossessionDateRanges(Context context, String value){
        PreferenceManager.get(context).saveStringSet(Preferences.POSSESSION_DATE_RANGES, value);
    }

    /**
     * Stored under COUNTRY_CODE, which GetCountryCode reads. The pre-registration country code
     * lives under its own key.
     */
    public static void SaveCurrentCountryCode(Context context, String country_code){
        PreferenceManager.get(context).saveString(Preferences.COUNTRY_CODE, country_code);
    }

    public static String GetCountryCode(Context context){
        return PreferenceManager.get(context).getString(Preferences.COUNTRY_CODE);
    }

    /**
     * Verification state is kept as a string, not a boolean; SaveMissedCallVerification writes it.
     */
    public static String GetMissedCallVerification(Context context){
        return PreferenceManager.get(context).getString(Preferences.MISSED_CALL_VERIFICATION);
    }

    /**
     * Goes under INTERNAL_VIRTUAL_NUMBER; this class has no getter for it.
     */
    public static void SaveInternalVirtualNumber(Context context, String number){
        PreferenceManager.get(context).saveString(Preferences.INTERNAL_VIRTUAL_NUMBER, number);
    }

    /**
     * GetMissedCallVerification reads the same key.
     */
    public static void SaveMissedCallVerification(Context context, String missedCallVerification){
        PreferenceManager.get(context).saveString(Preferences.MISSED_CALL_VERIFICATION, missedCallVerification);
    }

    /**
     * Stored as a boolean under USE_OTP, with no reader in this class.
     */
    public static void SaveUsedOTP(Context context, boolean otp){
        PreferenceManager.get(context).saveBoolean(Preferences.USE_OTP, (otp));
    }

    /**
     * Support contact details are write-only here; GetKeyValue with SUPPORT_NUMBER or
     * SUPPORT_EMAIL can read them because they go through saveString.
     */
    public static void SaveSupportNumber(Context context, String number){
        PreferenceManager.get(context).saveString(Preferences.SUPPORT_NUMBER, number);
    }

    public static void SaveSupportEmail(Context context, String email){
        PreferenceManager.get(context).saveString(Preferences.SUPPORT_EMAIL, email);
    }

    /**
     * GetUserEmail reads the same USER_EMAIL key.
     */
    public static void SaveUserEmail(Context context, String email) {
        PreferenceManager.get(context).saveString(Preferences.USER_EMAIL, email);
    }

    public static String GetUserEmail(Context context){
        return PreferenceManager.get(context).getString(Preferences.USER_EMAIL);
    }

    public static void SaveUserName(Context context, String name) {
        PreferenceManager.get(context).saveString(Preferences.USER_NAME, name);
    }

    /**
     * The last search is stored field by field, each under its own literal key: category, builder
     * id and name, city name, listing id and name.
     */
    public static void saveLastSearchCategory(Context context, String categoryName) {
        PreferenceManager.get(context).saveString("listing_category", categoryName);
    }

    public static String getLastSearchCategory(Context context){
        return PreferenceManager.get(context).getString("listing_category");
    }

    public static void saveLastSearchBuilderID(Context context, String builderId) {
        PreferenceManager.get(context).saveString("last_searched_builder_id", builderId);
    }

    public static String getLastSearchBuilderID(Context context){
        return PreferenceManager.get(context).getString("last_searched_builder_id");
    }

    public static void saveLastSearchBuilderName(Context context, String builderName) {
        PreferenceManager.get(context).saveString("last_searched_builder_name", builderName);
    }

    /**
     * The only last-search field without a getter here; GetKeyValue("last_searched_city_name")
     * reads it because it goes through saveString.
     */
    public static void saveLastSearchCityName(Context context, String cityName) {
        PreferenceManager.get(context).saveString("last_searched_city_name", cityName);
    }

    public static String getLastSearchBuilderName(Context context){
        return PreferenceManager.get(context).getString("last_searched_builder_name");
    }

    public static void saveLastSearchListingID(Context context, String listingId) {
        PreferenceManager.get(context).saveString("last_searched_listing_id", listingId);
    }

    public static String getLastSearchListingID(Context context){
        return PreferenceManager.get(context).getString("last_searched_listing_id");
    }

    public static void saveLastSearchListingName(Context context, String listingName) {
        PreferenceManager.get(context).saveString("last_searched_listing_name", listingName);
    }

    public static String getLastSearchListingName(Context context){
        return PreferenceManager.get(context).getString("last_searched_listing_name");
    }


    /**
     * Reads the USER_NAME key written by SaveUserName.
     */
    public static String GetUserName(Context context){
        return PreferenceManager.get(context).getString(Preferences.USER_NAME);
    }

    /**
     * Stored under the literal key "temp1". GetMapListingId reads the same key.
     */
    public static void SaveMapListingId(Context context, String listingId) {
        PreferenceManager.get(context).saveString("temp1", listingId);
    }

    /**
     * Must use the same "temp1" literal as SaveMapListingId, or it reads a different entry.
     */
    public static String GetMapListingId(Context context){
        return PreferenceManager.get(context).getString("temp1");
    }

    /**
     * Generic string write under any key the caller chooses, including the constants above, so it
     * can overwrite a value that a named setter also manages.
     */
    public static void SaveKeyValue(Context context,String key, String val) {
        PreferenceManager.get(context).saveString(key, val);
    }

    /**
     * Reads through getString, so it returns values saved by SaveKeyValue or by any
     * saveString-based method here.
     */
    public static String GetKeyValue(Context context,String key) {
        return PreferenceManager.get(context).getString(key);
    }

    /**
     * Removes the entry for the given key, so later getters for that key see whatever
     * PreferenceManager returns for an absent key.
     */
    public static void clearKey(Context context, String key) {
        PreferenceManager.get(context).clearKey(key);
    }

    /**
     * Reads whatever set is under the caller's key; pass INTERESTED_IN_CALLBACK_LIST to get what
     * SaveInterestedInCallbackProjects stored.
     */
    public static Set<String> GetIntrestedInCallbackProjects(Context context, String prefKey) {
        return PreferenceManager.get(context).getStringSet2(prefKey);
    }


    //Collections Base Preference Saving.


    public static void saveCollectionsToSharedPreference(Context context, String prefKey, ArrayList<CollectionApiResult> collectionApiResult){
        // Caches a list of collection results under a caller-chosen key;
        // getCollectionsFromSharedPreference with the same key reads it back.
        PreferenceManager.get(context).saveCollectionObjectToSharedPreference(prefKey, collectionApiResult);
    }

    /**
     * Declares JSONException, so a failure while rebuilding the list reaches the caller instead of
     * being handled here.
     */
    public static ArrayList<CollectionApiResult> getCollectionsFromSharedPreference(Context context, String prefKey) throws JSONException {
        return PreferenceManager.get(context).getCollectionObjectFromSharedPreference(prefKey);
    }

    /**
     * Pairs with getSavedObjectFromPreference below; both must be given the same prefKey.
     */
    public static void saveObjectToSharedPreference(Context context, String prefKey, Message message){
        PreferenceManager.get(context).saveObjectToSharedPreference(prefKey, message);

    }

    /**
     * Banner data goes through its own save/get pair, getRecommendedProjects, and is not read
     * through the Message or collection accessors.
     */
    public static void saveRecommendedProjects(Context context, String prefKey, BannersApi bannersApi){
        PreferenceManager.get(context).saveRecommendedProjectsToPreference(prefKey, bannersApi);

    }

    public static BannersApi getRecommendedProjects(Context context, String prefKey){
        return PreferenceManager.get(context).getRecommendedProjectsFromPrefernce(prefKey);

    }


    /**
     * Reads back a Message stored by saveObjectToSharedPreference under the same key.
     */
    public static Message getSavedObjectFromPreference(Context context, String prefKey){
        return PreferenceManager.get(context).getMessageFromSharedPreference(prefKey);

    }

    /**
     * Seller details are cached per key; getSellerInfoFromSharedPreference with the same prefKey
     * returns them.
     */
    public static void saveSellerInfoToSharedPreference(Context context, String prefKey, SellerDetails sellerDetails){
        PreferenceManager.get(context).saveSellerDetail(prefKey, sellerDetails);

    }

    public static SellerDetails getSellerInfoFromSharedPreference(Context context, String prefKey){
        return PreferenceManager.get(context).getSellerDetail(prefKey);

    }

    /**
     * Same body as GetIntrestedInCallbackProjects: which list comes back depends only on prefKey,
     * so pass NOT_INTERESTED_IN_CALLBACK_LIST for this one.
     */
    public static Set<String> GetNotIntrestedInCallbackProjects(Context context, String prefKey) {
        return PreferenceManager.get(context).getStringSet2(prefKey);
    }

    /**
     * Stores a map from a string key to a list of phone-number entries under one preference key;
     * getDynamicPhoneNumber rebuilds it.
     */
    public static void saveDynamicPhoneNumber(Context context, String prefKey, HashMap<String, ArrayList<DynamicPhoneNumber>> dynamicPhoneNumbers){
        PreferenceManager.get(context).saveDynamicPhoneNumber(prefKey, dynamicPhoneNumbers);

    }

    /**
     * Like the collections reader, it passes JSONException on to the caller.
     */
    public static HashMap<String, ArrayList<DynamicPhoneNumber>>getDynamicPhoneNumber(Context context, String prefKey)throws JSONException{
        return PreferenceManager.get(context).getDynamicPhoneNumber(prefKey);

    }

    /**
     * The search criteria object is stored under the caller's key and read back by
     * getSearchCriteria below with the same key.
     */
    public static void saveSearchCriteria(Context context, String prefKey, SearchCriteria searchCriteria){
        PreferenceManager.get(context).saveSearchCriteria(prefKey, searchCriteria);

    }

    public static SearchCriteria getSearchCriteria(Context context, String prefKey){
        return PreferenceManager.get(context).getSearchCriteria(prefKey);

    }

}
