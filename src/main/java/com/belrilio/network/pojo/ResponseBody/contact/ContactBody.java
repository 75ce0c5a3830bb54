/*
 * Builds the data for a contact request about a listing, sends it through AppController's REST
 * client and reacts to the reply. The constructor fixes several fields and normalises userSource.
 * Each callContactApi overload enqueues an asynchronous postContact call with this object and the
 * stored API public key. On a 200 reply that carries seller details, the callbacks store those
 * details in preferences, set one-time Facebook event flags, record the listing as contacted,
 * raise refresh flags, and open a thank-you page or load similar properties. The first two
 * overloads also send tracking events through trackEventOnMixPanel and SnowPlowUtil, and their
 * payloads include values from listingDetails.
 */
package com.belrilio.network.pojo.ResponseBody.contact;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.widget.Toast;

import com.belrilio.AppController;
import com.belrilio.features.shared.models.Contact;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.network.pojo.ResponseBody.ApiResponse;
import com.belrilio.utils.FaceBookAppEventLogger;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.SnowPlowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactBody {

    String userId;

    String deviceId;

    String userAgent;

    String userSource;

    /**
     * Chooses the callback branches: exact values such as mobile_response run the
     * contacted-property steps, and any value containing "lead" picks the lead tracking event
     * name.
     */
    String contactType;

    String ipAddress;

    String referrerUrl;

    String exotelSid;

    String responseCampaign;

    String responseSource;

    String responseMedium;


    /**
     * The callbacks read listingDetails.listingId for the contacted-property record, and
     * trackEventOnMixPanel reads bhk, propertyType and unitId, so it must be set for mobile
     * responses.
     */
    ListingDetails listingDetails;

    ResponseTypeParams responseTypeParams;

    public ContactBody(String userId, String contactType, String userSource, ListingDetails listingDetails, ResponseTypeParams responseTypeParams, String responseSource, String responseMedium, String responseCampaign) {
        this.userId = userId;
        // The constructor sets deviceId and ipAddress to empty strings, userAgent to "android",
        // and referrerUrl and exotelSid to null, instead of taking them as arguments.
        this.deviceId = "";
        this.userAgent = "android";
        this.contactType = contactType;
        this.ipAddress = "";
        this.referrerUrl = null;
        this.exotelSid = null;
        this.responseCampaign = responseCampaign;
        this.responseSource = responseSource;
        this.responseMedium = responseMedium;
        this.referrerUrl = null;
        this.listingDetails = listingDetails;
        this.responseTypeParams = responseTypeParams;
        // Maps "HOME" to "home_page" and stores any other value as it is; userSource must not be
        // null, because equals is called on it.
        if(userSource.equals("HOME"))
            this.userSource = "home_page";
        else
            this.userSource = userSource;
    }

    /**
     * Copies _attributes so the later puts of responseType and eventType never change the caller's
     * map, and wraps the single listingBuilder in a one-element list because
     * RafUtil.showThankYouPage takes lists; _attributes must be non-null for putAll.
     */
    public void callContactApi (final Activity mActivity, final Map<String, String> _attributes, String packageDisplayName, ListingBuilder listingBuilder, boolean isHba ) {

        final ArrayList<SellerDetails> sellerDetailList = new ArrayList<>();
        final Map<String, String> trackingAttributes = new HashMap<String, String>();
        final ArrayList<ListingBuilder> listingBuilders =  new ArrayList<>();
        listingBuilders.add(listingBuilder);
        trackingAttributes.putAll(_attributes);

        // The call is only queued: this method returns at once, and all handling happens in the
        // callback when a reply or failure arrives.
        Call<ApiResponse<ContactResponse>> call = AppController.RestClient().postContact(Preferences.GetApiPublicKey(mActivity), this);
        call.enqueue(new Callback<ApiResponse<ContactResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<ContactResponse>> call, Response<ApiResponse<ContactResponse>> response) {
                // Any reply other than exactly 200 with a body lands here, so a 201 or a bodiless
                // 200 does too; 404 logs the server message, 403 shows the interest Toast, and
                // every other code is dropped without feedback.
                if (!(response != null && response.isSuccessful() && response.code() == 200 && response.body() != null)) {

                        if(response.code() == 404)
                        {
                            RafUtil.log("error", response.message());
                        }
                        else if(response.code() == 403)
                        {
                            Toast.makeText(mActivity, "Thanks for showing interest !!!", Toast.LENGTH_LONG).show();
                        }
                } else {

                    System.out.println("Call contact Api Normal");

                    // An exception thrown while handling the body is printed and swallowed, so the
                    // steps after the one that threw are skipped.
                    try {

                        ContactResponse contactResponse = response.body().getResponse();
                        // Nothing below runs unless the reply carries seller details; without them
                        // nothing is stored, flagged or tracked.
                        if (contactResponse != null && contactResponse.getSellerDetails() != null) {

                            Preferences.saveSellerInfoToSharedPreference(mActivity, "seller_detail_info", contactResponse.getSellerDetails());  //saving seller detail

                            // Only mobile_response and hba_response get the Facebook events, the
                            // contacted marking and the thank-you page; other types go straight to
                            // tracking.
                            if(contactType.equals("mobile_response") || contactType.equals("hba_response")) {

                                // Trace: on the first response (flag false) with a package name,
                                // both the paid and the general events fire and both flags are
                                // saved. Later, only a paid response whose paid flag is still
                                // unset fires the paid event. For example, a free first response
                                // sets only the general flag, and a paid second response then
                                // fires the paid event once.
                                boolean flag = Preferences.isResponseGeneratedFlag(mActivity);
                                if (!flag) {
                                    if (packageDisplayName != null && !packageDisplayName.isEmpty())     // checking whether the response is paid, for Facebook Response audience
                                    {
                                        FaceBookAppEventLogger.paidResponseGenerateEvent(mActivity);
                                        Preferences.SaveFirstPaidResponseGenerated(mActivity, true);
                                    }

                                    FaceBookAppEventLogger.responseGenerateEvevnt(mActivity);       //for facebook response audience
                                    Preferences.SaveResponseGeneratedFlag(mActivity, true);
                                } else if (!Preferences.isFirstPaidResponseGenerated(mActivity) && packageDisplayName != null && !packageDisplayName.isEmpty()) {   // checking whether the response is paid, for Facebook Response audience
                                    FaceBookAppEventLogger.paidResponseGenerateEvent(mActivity);
                                    Preferences.SaveFirstPaidResponseGenerated(mActivity, true);
                                }
                                // Concatenating with "" turns listingId 1234 into the key "1234";
                                // checking before adding keeps the listing from being stored
                                // twice.
                                if (!Contact.isPropertyContacted("" + listingDetails.listingId, mActivity)) {

                                    Contact.addContactedProperty("" + listingDetails.listingId, mActivity);
                                }
                                Preferences.SaveKeyValue(mActivity, "refreshContacted", "1");  // 1 means refresh the contacted page
                                Preferences.SaveKeyValue(mActivity, "rightMenuDot", "1");  // 1 means show the right menu dot
                                // A null listingBuilder skips the thank-you page but tracking
                                // still runs; an ActivityNotFoundException from opening the page
                                // is caught here, so tracking below still happens.
                                if (listingBuilder != null) {
                                    try {
                                        sellerDetailList.add(contactResponse.getSellerDetails());
                                        RafUtil.showThankYouPage(mActivity, listingBuilders, sellerDetailList, isHba);
                                    } catch (ActivityNotFoundException exp) {
                                        exp.printStackTrace();
                                    }
                                }
                                // Added only for the mobile and hba types, so only their tracking
                                // events carry responseType "call".
                                trackingAttributes.put("responseType", "call");
                            }

                            trackingAttributes.put("eventType", "response_success");

                            // Example: "hba_response" contains no "lead" and is tracked as a
                            // response success, while any type containing "lead" gets the lead
                            // event name.
                            if (contactType.contains("lead")) {
                                trackEventOnMixPanel("Lead Success - verified user", trackingAttributes);
                            } else {
                                trackEventOnMixPanel("Response Success - verified user", trackingAttributes);
                            }
                            // eventType is overwritten only after trackEventOnMixPanel has copied
                            // the map, so that tracker sees response_success while SnowPlowUtil
                            // gets click_on_contact_builder; moving this put earlier would change
                            // the MixPanel payload.
                            trackingAttributes.put("eventType", "click_on_contact_builder");
                            SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", trackingAttributes, mActivity);

                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<ContactResponse>> call, Throwable t) {
                // A network or conversion failure is only logged; the user gets no message.
                RafUtil.log("error","contact api failed");
            }
        });
    }

    /*Call Contact API for similar property*/
    public void callContactApi (final Activity mActivity, final Map<String, String> _attributes, String packageDisplayName, final ArrayList<ListingBuilder> listingBuilder, final boolean isSimilarProperty, SellerDetails sellerDetails, final String mListingId ) {

        // Works like the single-listing overload with three differences. Only mobile_response runs
        // the contacted and thank-you steps. The thank-you page shows the caller's sellerDetails
        // beside the new seller, with isHba false. When isSimilarProperty is false or
        // listingBuilder is null, it fetches similar properties for mListingId instead.
        final ArrayList<SellerDetails> sellerDetailList = new ArrayList<>();
        final Map<String, String> trackingAttributes = new HashMap<String, String>();
        trackingAttributes.putAll(_attributes);
        System.out.println("Contact api Similar Property");
        Call<ApiResponse<ContactResponse>> call = AppController.RestClient().postContact(Preferences.GetApiPublicKey(mActivity), this);
        call.enqueue(new Callback<ApiResponse<ContactResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<ContactResponse>> call, Response<ApiResponse<ContactResponse>> response) {
                if (!(response != null && response.isSuccessful() && response.code() == 200 && response.body() != null) ) {

                    if(response.code() == 404)
                    {
                        RafUtil.log("error", response.message());
                    }
                    else if(response.code() == 403)
                    {
                        Toast.makeText(mActivity, "Thanks for showing interest !!!", Toast.LENGTH_LONG).show();
                    }

                } else {

                    try {

                        ContactResponse contactResponse = response.body().getResponse();
                        if (contactResponse != null && contactResponse.getSellerDetails() != null) {

                            Preferences.saveSellerInfoToSharedPreference(mActivity, "seller_detail_info", contactResponse.getSellerDetails());  //saving seller detail

                            // Unlike the first overload, hba_response is not matched here, so such
                            // replies skip the flags, the contacted marking and the follow-up
                            // page.
                            if(contactType.equals("mobile_response")) {
                                boolean flag = Preferences.isResponseGeneratedFlag(mActivity);

                                if (!flag) {
                                    if (packageDisplayName != null && !packageDisplayName.isEmpty())       // checking whether the response is paid, for Facebook Response audience
                                    {
                                        FaceBookAppEventLogger.paidResponseGenerateEvent(mActivity);
                                        Preferences.SaveFirstPaidResponseGenerated(mActivity, true);
                                    }

                                    FaceBookAppEventLogger.responseGenerateEvevnt(mActivity);       //for facebook response audience
                                    Preferences.SaveResponseGeneratedFlag(mActivity, true);
                                } else if (!Preferences.isFirstPaidResponseGenerated(mActivity) && packageDisplayName != null && !packageDisplayName.isEmpty()) {   // checking whether the response is paid, for Facebook Response audience
                                    FaceBookAppEventLogger.paidResponseGenerateEvent(mActivity);
                                    Preferences.SaveFirstPaidResponseGenerated(mActivity, true);
                                }

                                if (!Contact.isPropertyContacted("" + listingDetails.listingId, mActivity)) {

                                    Contact.addContactedProperty("" + listingDetails.listingId, mActivity);
                                }
                                Preferences.SaveKeyValue(mActivity, "refreshContacted", "1");  // refresh the contacted page
                                Preferences.SaveKeyValue(mActivity, "rightMenuDot", "1");  // show the right menu dot
                                // Example: isSimilarProperty true with a list present shows the
                                // thank-you page; isSimilarProperty false, or a null list, calls
                                // RafUtil.getSimilarProperty with mListingId, the list and
                                // userSource instead.
                                if(listingBuilder != null && isSimilarProperty) {
                                    try {
                                        // The caller's seller goes first and the seller from this
                                        // reply second, so the page gets two entries in that
                                        // order, even when sellerDetails is null.
                                        sellerDetailList.add(sellerDetails);
                                        sellerDetailList.add(contactResponse.getSellerDetails());
                                        RafUtil.showThankYouPage(mActivity, listingBuilder, sellerDetailList, false);
                                    } catch (ActivityNotFoundException exp) {
                                        exp.printStackTrace();
                                    }
                                } else {

                                    RafUtil.getSimilarProperty(mListingId, mActivity, listingBuilder, userSource);
                                }
                                trackingAttributes.put("responseType", "call");
                            }

                            trackingAttributes.put("eventType", "response_success");
                            if (contactType.contains("lead")) {
                                trackEventOnMixPanel("Lead Success - verified user", trackingAttributes);
                            } else {
                                trackEventOnMixPanel("Response Success - verified user", trackingAttributes);
                            }
                            trackingAttributes.put("eventType", "click_on_contact_builder");
                            SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", trackingAttributes, mActivity);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<ContactResponse>> call, Throwable t) {
                RafUtil.log("error","contact api failed");
            }
        });
    }

    /**
     * Builds a fresh map from the tracking attributes plus listing fields, leaving the caller's
     * map unchanged, and sends it through MixPanelUtil.trackEvent. bhk, propertyType and unitId
     * are added only when non-null, and they overwrite any key of the same name. Any exception,
     * including one from a null listingDetails, is swallowed, and the event is then not sent.
     */
    private void trackEventOnMixPanel(String eventType, Map<String, String> trackingAttributes) {
        try {
            Map<String, String> mixPanelTrackingAttributes = new HashMap<String, String>();
            mixPanelTrackingAttributes.putAll(trackingAttributes);
            mixPanelTrackingAttributes.putAll(trackingAttributes);
            if(listingDetails.bhk != null)
                mixPanelTrackingAttributes.put("bhk", listingDetails.bhk);
            if(listingDetails.propertyType != null)
                mixPanelTrackingAttributes.put("Property type", listingDetails.propertyType);
            // Only the four-argument ListingDetails constructor sets unitId; listings built with
            // the five-argument one leave it null, so no unitId is sent.
            if(listingDetails.unitId != null)
                mixPanelTrackingAttributes.put("unitId",String.valueOf(listingDetails.unitId));
            mixPanelTrackingAttributes.put("android_app", "true");

            MixPanelUtil.trackEvent(eventType, mixPanelTrackingAttributes);
        }
        catch (Exception e) {

        }

    }

    /**
     * Variant without tracking attributes, so it sends no MixPanel or SnowPlow events. The
     * Facebook flag logic runs for every contactType, while the contacted marking and the
     * thank-you page need mobile_response.
     */
    public void callContactApi (final Activity mActivity, String packageDisplayName, final ListingBuilder listingBuilder, boolean isHba ) {

        final ArrayList<SellerDetails> sellerDetailList = new ArrayList<>();
        final ArrayList<ListingBuilder> listingBuilders =  new ArrayList<>();
        listingBuilders.add(listingBuilder);

        Call<ApiResponse<ContactResponse>> call = AppController.RestClient().postContact(Preferences.GetApiPublicKey(mActivity), this);
        call.enqueue(new Callback<ApiResponse<ContactResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<ContactResponse>> call, Response<ApiResponse<ContactResponse>> response) {
                if (response != null && response.isSuccessful() && response.code() == 200 && response.body() != null) {
                    try {

                        ContactResponse contactResponse = response.body().getResponse();
                        if (contactResponse != null && contactResponse.getSellerDetails() != null) {
                            Preferences.saveSellerInfoToSharedPreference(mActivity, "seller_detail_info", contactResponse.getSellerDetails());  //saving seller detail
                            // Runs before any contactType check, so an hba or lead reply can also
                            // set the one-time flags and fire the Facebook events.
                            boolean flag = Preferences.isResponseGeneratedFlag(mActivity);

                            if (!flag) {
                                if (packageDisplayName != null && !packageDisplayName.isEmpty())       // checking whether the response is paid, for Facebook Response audience
                                {
                                    FaceBookAppEventLogger.paidResponseGenerateEvent(mActivity);
                                    Preferences.SaveFirstPaidResponseGenerated(mActivity, true);
                                }

                                FaceBookAppEventLogger.responseGenerateEvevnt(mActivity);       //for facebook response audience
                                Preferences.SaveResponseGeneratedFlag(mActivity, true);
                            } else if (!Preferences.isFirstPaidResponseGenerated(mActivity) && packageDisplayName != null && !packageDisplayName.isEmpty()) {   // checking whether the response is paid, for Facebook Response audience
                                FaceBookAppEventLogger.paidResponseGenerateEvent(mActivity);
                                Preferences.SaveFirstPaidResponseGenerated(mActivity, true);
                            }

                            if(contactType.equals("mobile_response")) {

                                if (!Contact.isPropertyContacted("" + listingDetails.listingId, mActivity)) {

                                    Contact.addContactedProperty("" + listingDetails.listingId, mActivity);
                                }
                                Preferences.SaveKeyValue(mActivity, "refreshContacted", "1");
                                Preferences.SaveKeyValue(mActivity, "rightMenuDot", "1");
                                if (listingBuilder != null) {
                                    try {
                                        sellerDetailList.add(contactResponse.getSellerDetails());
                                        RafUtil.showThankYouPage(mActivity, listingBuilders, sellerDetailList, isHba);
                                    } catch (ActivityNotFoundException exp) {
                                        exp.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (response.code() == 404) {
                        System.out.println("404 error");
                }
                else if(response.code() == 403)
                {
                    Toast.makeText(mActivity, "Thanks for showing interest !!!", Toast.LENGTH_LONG).show();
                }
                else    // default error case
                {
                    // Reached by every other code, including a 200 reply whose body is null.
                    System.out.println("contact api error");
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<ContactResponse>> call, Throwable t) {
                // Prints the failure message to standard output; the user sees nothing.
                System.out.println("Contact API Failed " + t.getMessage());
            }
        });
    }
}
