/*
 * Declares the app's HTTP calls as a Retrofit interface, where each method is bound to an absolute
 * URL that overrides any base URL set on the Retrofit instance. Endpoints on the api host take the
 * Authorization value as a header, while the four endpoints on the web host send none. Methods
 * that return Call<ResponseBody> hand back the raw body for the caller to parse. The others rely
 * on the registered converter to build ApiResponse, BannersApi, SearchExactApi and the other model
 * types. Nothing is sent until the returned Call is executed or enqueued, and a Call can run only
 * once unless it is cloned.
 */
package com.belrilio.network;

import com.belrilio.features.properties.PropertyDetail;
import com.belrilio.features.shared.models.User;
import com.belrilio.network.pojo.ResponseBody.ApiResponse;
import com.belrilio.network.pojo.ResponseBody.BannersApi;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ContactResponse;
import com.belrilio.network.pojo.ResponseBody.preferences.PreferenceData;
import com.belrilio.network.pojo.ResponseBody.searchExact.SearchExactApi;
import com.belrilio.network.pojo.ResponseBody.truePrice.Data;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface RestApi {

    /**
     * The caller builds the RequestBody, so its content and media type are set outside this
     * interface, and Retrofit refuses a null body argument; registerViaOtp, login,
     * registerViaMissedCall and sendToCallingQueue follow the same pattern.
     */
    @POST("https://api.propertyportal.example/v1/otp")
    Call<ResponseBody> sendOtp(@Header("Authorization") String authorization, @Body RequestBody body);

    @GET("https://api.propertyportal.example/v1/url_data/locality_ids")
    Call<ResponseBody> getLocalities(@Header("Authorization") String authorization);

    @GET("https://api.propertyportal.example/v1/metadata/mobile_compatibility")
    Call<ResponseBody> getMetaDataMobileCompatibility(@Header("Authorization") String authorization);

    @POST("https://api.propertyportal.example/v1/register/otp")
    Call<ResponseBody> registerViaOtp(@Header("Authorization") String authorization, @Body RequestBody  body);

    @POST("https://api.propertyportal.example/v1/auth_token")
    Call<ResponseBody> login(@Header("Authorization") String authorization, @Body RequestBody  body);

    /**
     * Limit and offset are passed as strings for paging, and Retrofit leaves out any query
     * parameter whose value is null.
     */
    @GET("https://api.propertyportal.example/v1/user/shortlist")
    Call<ResponseBody> getShortlistedItems(@Header("Authorization") String authorization, @Query("limit") String limit, @Query("offset") String offset);

    /**
     * The fixed contacted query in the URL is kept, and limit, offset and userId are appended
     * after it, giving a query string such as contacted=CONTACTED&limit=10&offset=0&userId=42.
     */
    @GET("https://api.propertyportal.example/v2/exact?contacted=CONTACTED")
    Call<ResponseBody> getContactedItems(@Header("Authorization") String authorization, @Query("limit") String limit, @Query("offset") String offset, @Query("userId") String userId);

    @POST("https://api.propertyportal.example/v1/register/missedcall")
    Call<ResponseBody> registerViaMissedCall(@Header("Authorization") String authorization, @Body RequestBody  body);

    /**
     * builderId fills the {builder_id} segment, which Retrofit URL-encodes; a null value makes
     * Retrofit throw when the request is built.
     */
    @GET("https://api.propertyportal.example/v1/builders/{builder_id}/projects")
    Call<ResponseBody> getBuilderDetails(@Header("Authorization") String authorization,
                                         @Path("builder_id") String builderId,
                                         @Query("limit") String limit,
                                         @Query("offset") String offset);

    /**
     * Each map entry becomes one query parameter, and a null key or value in the map makes
     * Retrofit throw when the request is built.
     */
    @GET("https://api.propertyportal.example/v1/dynamic_phone_number")
    Call<ResponseBody> getDynamicPhoneNumber(@Header("Authorization") String authorization, @QueryMap Map<String, String> params);

    @GET("https://api.propertyportal.example/v1/metadata")
    Call<ResponseBody> getMetaData(@Header("Authorization") String authorization);

    @GET("https://api.propertyportal.example/v1/builders/featured")
    Call<ResponseBody> getFeaturedBuilders(@Header("Authorization") String authorization, @QueryMap Map<String, String> params);

    /**
     * Shares its path with getShortlistedItems and removeFromShortlist, so the HTTP method alone
     * chooses between fetch, add and remove; the listing travels as a query parameter, not as a
     * body.
     */
    @POST("https://api.propertyportal.example/v1/user/shortlist")
    Call<ApiResponse<String>> addToShortlist(@Header("Authorization") String authorization, @Query("listingId") String listingId);

    @DELETE("https://api.propertyportal.example/v1/user/shortlist")
    Call<ApiResponse<String>> removeFromShortlist(@Header("Authorization") String authorization, @Query("listingId") String listingId);

    @GET("https://api.propertyportal.example/v1/user")
    Call<ApiResponse<User>> getUserDetails(@Header("Authorization") String authorization);

    @POST("https://api.propertyportal.example/v2/calling_queue/get_user")
    Call<ApiResponse<String>> fetchCallingQueueId(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    /**
     * The converter builds an ApiResponse around the payload, and getResponse on that wrapper
     * yields the PropertyDetail.
     */
    @GET("https://api.propertyportal.example/v2/listing/detailed")
    Call<ApiResponse<PropertyDetail>> getPropertyDetails(@Header("Authorization") String authorization, @QueryMap Map<String, String> params);

    /**
     * getSimilarProperties, getRecommendedProjects and getSearchExact all call the same
     * exact-search endpoint, and only the query map and the declared result type differ:
     * BannersApi here, SearchExactApi for getSearchExact.
     */
    @GET("https://api.propertyportal.example/v2/exact")
    Call<BannersApi> getSimilarProperties(@Header("Authorization") String authorization, @QueryMap Map<String, String> params);

    @GET("https://api.propertyportal.example/v2/exact")
    Call<BannersApi> getRecommendedProjects(@Header("Authorization") String authorization, @QueryMap Map<String, String> params);

    @POST("https://api.propertyportal.example/v2/calling_queue")
    Call<ResponseBody> postRequirements(@Header("Authorization") String authorization, @Body RequestBody params);

    /**
     * The converter serializes ContactBody itself, unlike the endpoints that take a prebuilt
     * RequestBody.
     */
    @POST("https://api.propertyportal.example/v1/contact")
    Call<ApiResponse<ContactResponse>> postContact(@Header("Authorization") String authorization, @Body ContactBody contactBody);

    @GET("https://api.propertyportal.example/v1/recommendations/listingreco?")
    Call<SearchExactApi> getSimilarProperty(@Header("Authorization") String authorization, @QueryMap Map<String, String> params);

    @GET("https://api.propertyportal.example/v1/suggest")
    Call<ResponseBody> getSearchSuggestions(@Header("Authorization") String authorization, @QueryMap Map<String, String> queryParams);

    @GET("https://api.propertyportal.example/v1/suggest/top")
    Call<ResponseBody> getTopSuggestions(@Header("Authorization") String authorization, @QueryMap Map<String, String> params);

    /**
     * Sent as a GET, so the params map goes out as query parameters rather than a request body.
     */
    @GET("https://api.propertyportal.example/v1/landmarks?")
    Call<ResponseBody> postNeighbourhoodItems(@Header("Authorization") String authorization, @QueryMap Map<String, String> params);

    @GET("https://api.propertyportal.example/v1/projects/searchById")
    Call<SearchExactApi> getSeachForListingIds(@Header("Authorization") String authorization, @QueryMap Map<String, String> params);

    @GET("https://api.propertyportal.example/v2/exact")
    Call<SearchExactApi> getSearchExact(@Header("Authorization") String authorization, @QueryMap Map<String, String> queryParam);

    /**
     * listingId is a primitive int, so this parameter is always sent, unlike a String query that
     * can be null and left out.
     */
    @GET("https://web.propertyportal.example/finalprice/unit-details/")
    Call<ResponseBody> getListingUnitDetails(@Query("listing") int listingId);

    @GET("https://web.propertyportal.example/user/data")
    Call<PreferenceData> getUserPreference(@QueryMap Map<String, String> map);

    @GET("https://web.propertyportal.example/finalprice")
    Call<Data> getFinalPrice(@QueryMap Map<String, String> map);

    @GET("https://api.propertyportal.example/v1/collection?")
    Call<SearchExactApi> getCollectionsListing(@Header("Authorization") String authorization, @QueryMap Map<String, String> map);

    /**
     * cityName fills the {city_name} path segment, and Retrofit URL-encodes it.
     */
    @GET("https://web.propertyportal.example/collection/{city_name}")
    Call<ResponseBody> getCollections(@Path("city_name") String cityName);

    @GET("https://api.propertyportal.example/v2/banners")
    Call<ResponseBody> getBanners(@Header("Authorization") String authorization, @QueryMap Map<String, String> queryParams);

    /**
     * Posts to the v3 calling queue, while postRequirements uses the v2 path and
     * fetchCallingQueueId the v2 get_user path.
     */
    @POST("https://api.propertyportal.example/v3/calling_queue")
    Call<ResponseBody> sendToCallingQueue(@Header("Authorization") String authorization, @Body RequestBody  body);
}
