/*
 * Sends analytics events to a Snowplow collector. initAndroidTracker builds the emitter, a subject
 * carrying the stored user id and the device serial, and the global Tracker; getTracker reuses
 * that tracker or builds it when it is first needed. trackUnstructuredEvent is the single path for
 * events: it copies the caller's attributes, derives user, page-type and metadata contexts from
 * them and from Preferences, normalises the remaining attributes by event name, and tracks them as
 * a self-describing event whose schema is chosen by that name. The click helpers at the end only
 * assemble attributes and call it.
 */
package com.belrilio.utils;

import android.app.Activity;
import android.os.Build;

import com.snowplowanalytics.snowplow.tracker.DevicePlatforms;
import com.snowplowanalytics.snowplow.tracker.Emitter;
import com.snowplowanalytics.snowplow.tracker.Subject;
import com.snowplowanalytics.snowplow.tracker.Tracker;
import com.snowplowanalytics.snowplow.tracker.emitter.HttpMethod;
import com.snowplowanalytics.snowplow.tracker.emitter.RequestCallback;
import com.snowplowanalytics.snowplow.tracker.emitter.RequestSecurity;
import com.snowplowanalytics.snowplow.tracker.events.SelfDescribing;
import com.snowplowanalytics.snowplow.tracker.payload.SelfDescribingJson;
import com.snowplowanalytics.snowplow.tracker.utils.LogLevel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnowPlowUtil {
    /**
     * The collector endpoint, used when the emitter is built and again when trackUnstructuredEvent
     * reconfigures an emitter whose status is false.
     */
    private static String BASE_URL = "data.collector.example";

    /**
     * The device serial from Build becomes the domain user id of every tracked subject.
     */
    public static String getDomainUid() {
        return Build.SERIAL;
    }

    public static void initAndroidTracker(Activity mActivity) {
        // Closing first means each call replaces any existing global tracker rather than keeping
        // the old emitter and subject.
        Tracker.close();
        Emitter emitter = new Emitter.EmitterBuilder(BASE_URL, mActivity)
                .tick(1).callback(getCallback()).build();
        String userID = Preferences.GetUserId(mActivity);
        // A missing user id is sent as an empty string rather than null.
        userID = userID == null ? "" : userID;
        String domainUID = getDomainUid();
        Subject subject = new Subject.SubjectBuilder().context(mActivity)
                .build();
        subject.setUserId(userID);
        subject.setDomainUserId(domainUID);
        RafUtil.log("\nqqq", userID);
        Tracker.init(new Tracker.TrackerBuilder(emitter, "com.ksl", "com.belrilio", mActivity)
                .level(LogLevel.DEBUG)
                .base64(false)
                .platform(DevicePlatforms.Mobile)
                .subject(subject)
                .threadCount(9)
                .sessionContext(true)
                .mobileContext(true)
                .applicationCrash(true)
                .lifecycleEvents(true)
                .build());
    }

    public static RequestCallback getCallback() {
        return new RequestCallback() {
            @Override
            public void onSuccess(int count) {
                RafUtil.log("qqqSuccess", String.valueOf(count));
            }

            @Override
            public void onFailure(int successCount, int failureCount) {
                // Failures are logged as successes over the total attempted; for 3 successes and 1
                // failure the message is 3/4.
                RafUtil.log("qqqFAIL", String.valueOf(successCount) + "/" +
                        String.valueOf(successCount + failureCount));
            }
        };
    }

    /**
     * Buckets a possession timestamp in milliseconds by the time remaining: null gives an empty
     * string and a past date gives -1. For example, a date 18 months ahead is more than 365 days
     * but less than 730 days away, so the result is 12-24; any date 730 days or more away, however
     * far, gives 24-36.
     */
    public static String getPossessionDate(Long possessionDate) {
        if(possessionDate == null) {
            return "";
        }
        Long currentTime = new Date().getTime();
        if(possessionDate < currentTime) {
            return "-1";
        }
        long ONE_DAY = 86400000;
        long ONE_YEAR = 365*ONE_DAY;
        long TWO_YEAR = 2*ONE_YEAR;
        // Bucket by time remaining until possession
        long timeUntilPossession = possessionDate - currentTime;
        if(timeUntilPossession < ONE_YEAR) {
            return "0-12";
        }
      else if (timeUntilPossession < TWO_YEAR) {
            return "12-24";
        }
        return "24-36";
    }

    /**
     * If Tracker.instance() throws, the tracker is built from this activity and fetched again, so
     * callers never need to initialise it first.
     */
    private static Tracker getTracker(Activity mActivity) {
        try {
            return Tracker.instance();
        } catch (Exception e) {
            initAndroidTracker(mActivity);
            return Tracker.instance();
        }
    }

    /**
     * A non-empty id and an empty one are both stored as given; a null id throws from isEmpty, and
     * trackUnstructuredEvent's catch then drops the event.
     */
    private static SelfDescribingJson getUserContext(String callingQueueId) {
        Map<String, Object> contextMap = new HashMap<>();
        if (!callingQueueId.isEmpty()) {
            contextMap.put("callingQueueId", callingQueueId);
        } else {
            contextMap.put("callingQueueId", "");
        }
        SelfDescribingJson context = new SelfDescribingJson("iglu:com.ksl/user/jsonschema/2-0-0", contextMap);
        return context;
    }

    /**
     * If the caller's attributes have no pageType, the null reaches isEmpty and throws, so every
     * event must carry a pageType; both click helpers below always put one.
     */
    private static SelfDescribingJson getPageType(String pageType) {
        Map<String, Object> contextMap = new HashMap<>();
        if (!pageType.isEmpty()) {
            contextMap.put("pageType", pageType);
        } else {
            contextMap.put("pageType", "");
        }
        SelfDescribingJson context = new SelfDescribingJson("iglu:com.ksl/page/jsonschema/2-0-0", contextMap);
        return context;
    }

    /**
     * dndStatus and whiteListStatus are read from Preferences, not from the attributes; their
     * presence in the attributes only acts as a flag. Both keys are then removed from the
     * attributes map, so they appear in this context and never in the event data. The external
     * fields are always empty.
     */
    private static SelfDescribingJson getMetaData(String eventName, Map<String, String> metaData, Activity mActivity) {
        Map<String, Object> contextMap = new HashMap<>();
        if (!eventName.isEmpty()) {
            contextMap.put("eventName", eventName);
        } else {
            contextMap.put("eventName", "");
        }
        if (metaData.containsKey("dndStatus")) {
            contextMap.put("dndStatus", Preferences.GetKeyValue(mActivity, "dndStatus"));
        } else {
            contextMap.put("dndStatus", "");
        }
        if (metaData.containsKey("whiteListStatus")) {
            contextMap.put("whiteListStatus", Preferences.GetKeyValue(mActivity, "whiteListStatus"));
        } else {
            contextMap.put("whiteListStatus", "");
        }
        contextMap.put("externalMedium", "");
        contextMap.put("externalSource", "");
        contextMap.put("externalCampaign", "");
        contextMap.put("eventOrigin", AppConstant.ANDROID);
        metaData.remove("dndStatus");
        metaData.remove("whiteListStatus");

        SelfDescribingJson context = new SelfDescribingJson("iglu:com.ksl/event_metadata/jsonschema/2-0-0", contextMap);
        return context;
    }

    /**
     * Works on a copy of sourceAttributes, so the removals and additions made below never reach
     * the caller's map.
     */
    public static void trackUnstructuredEvent(String eventName, Map<String, String> sourceAttributes, Activity mActivity){
        try {
            Map<String, String> attributes = new HashMap<>();
            attributes.putAll(sourceAttributes);
            List<SelfDescribingJson> customContext = new ArrayList<>();
            // The contexts are built before city is added and before
            // verifyAndModifyFieldsIfRequired removes pageType, because getPageType needs pageType
            // and getMetaData must strip its two keys first.
            customContext.add(getUserContext(Preferences.GetCallingQueueId(mActivity)));
            customContext.add(getPageType(attributes.get("pageType")));
            customContext.add(getMetaData(eventName, attributes, mActivity));

            // Because city is put here, containsKey("city") in verifyAndModifyFieldsIfRequired is
            // always true, even when the stored value is null.
            attributes.put("city", Preferences.GetSelectedCity(mActivity));
            verifyAndModifyFieldsIfRequired(eventName, attributes);
            // The schema URI is built from eventName; for example, button_click yields a
            // .../button_click/jsonschema/2-0-0 schema.
            SelfDescribingJson test = new SelfDescribingJson("iglu:com.ksl/"+ eventName+ "/jsonschema/2-0-0", attributes);
            
            Tracker tracker = getTracker(mActivity);
            // When getEmitterStatus() is false, the emitter is pointed again at BASE_URL with
            // HTTPS and POST before tracking.
            if (!tracker.getEmitter().getEmitterStatus()) {
                tracker.getEmitter().setEmitterUri(BASE_URL);
                tracker.getEmitter().setRequestSecurity(RequestSecurity.HTTPS);
                tracker.getEmitter().setHttpMethod(HttpMethod.POST);
            }
            RafUtil.log("qqq", test.toString());
            RafUtil.log("\nqqq", customContext.toString());
            // trueTimestamp records the device time of this call in milliseconds.
            tracker.track(SelfDescribing.builder()
                    .eventData(test)
                    .customContext(customContext)
                    .trueTimestamp(new Date().getTime())
                    .build());
        } catch (Exception e) {
            // Any failure, including a missing pageType, is only logged, and the event is not
            // tracked.
            RafUtil.log("xxx", e.getMessage());
        }
    }

    /**
     * Always drops pageType, which the page context already carries, then fills required keys with
     * empty strings according to the event name so the event data always has them. Event names
     * with no case here, such as button_click, get no defaults.
     */
    private static void verifyAndModifyFieldsIfRequired(String eventName, Map<String, String> attributes) {
        attributes.remove("pageType");
        switch (eventName) {
            case "new_search" :
                if(!attributes.containsKey("minArea")) {
                    attributes.put("minArea", "");
                }
                if(!attributes.containsKey("maxArea")) {
                    attributes.put("maxArea", "");
                }
                if(!attributes.containsKey("possessionDate")) {
                    attributes.put("possessionDate", "");
                }
                if(!attributes.containsKey("propertyTypes")) {
                    attributes.put("propertyTypes", "");
                }
                // Only the exact values 0 for minPrice and 999999999 for maxPrice are replaced by
                // empty strings; any other value passes unchanged.
                if(attributes.containsKey("minPrice") && attributes.get("minPrice").equals("0")) {
                    attributes.put("minPrice", "");
                }
                if(attributes.containsKey("maxPrice") && attributes.get("maxPrice").equals("999999999")) {
                    attributes.put("maxPrice", "");
                }
                // timeSpent is never sent with new_search.
                attributes.remove("timeSpent");
                break;
            case "card_click" :
                if(!attributes.containsKey("targetUrl")) {
                    attributes.put("targetUrl", "");
                }
                break;
            case "listing_generic_event" :
                if(!attributes.containsKey("city")) {
                    attributes.put("city", "");
                }
                if(!attributes.containsKey("eventType")) {
                    attributes.put("eventType", "");
                }
                if(!attributes.containsKey("listingId")) {
                    attributes.put("listingId", "");
                }
                if(!attributes.containsKey("localities")) {
                    attributes.put("localities", "");
                }
                if(!attributes.containsKey("propertyTypes")) {
                    attributes.put("propertyTypes", "");
                }
                if(!attributes.containsKey("minArea")) {
                    attributes.put("minArea", "");
                }
                if(!attributes.containsKey("maxArea")) {
                    attributes.put("maxArea", "");
                }
                if(!attributes.containsKey("minPrice")) {
                    attributes.put("minPrice", "");
                }
                if(!attributes.containsKey("maxPrice")) {
                    attributes.put("maxPrice", "");
                }
                if(!attributes.containsKey("possessionDate")) {
                    attributes.put("possessionDate", "");
                }
                if(!attributes.containsKey("widgetName")) {
                    attributes.put("widgetName", "");
                }
                if(!attributes.containsKey("responseType")) {
                    attributes.put("responseType", "");
                }
                if(!attributes.containsKey("rank")) {
                    attributes.put("rank", "");
                }
                // Fill an empty responseType from contactType
                if (attributes.containsKey("contactType") && attributes.get("contactType") != null
                        && "".equals(attributes.get("responseType"))) {
                    attributes.put("responseType", attributes.get("contactType").toLowerCase());
                }
                // eventType was defaulted above, so equals never meets null here. A shortlist
                // click overrides any responseType, including one taken from contactType:
                // eventType click_on_shortlist with contactType Call ends as shortlist.
                if (attributes.containsKey("responseType") && attributes.get("eventType").equals("click_on_shortlist")) {
                    attributes.put("responseType","shortlist");
                }
                if (attributes.containsKey("responseType") && attributes.get("eventType").equals("click_on_de-shortlist")) {
                    attributes.put("responseType","de-shortlist");
                }
                // contactType only feeds responseType and is not sent.
                attributes.remove("contactType");
                break;
            case "listing_unit_generic_event" :
                if(!attributes.containsKey("city")) {
                    attributes.put("city", "");
                }
                if(!attributes.containsKey("bhk")) {
                    attributes.put("bhk", "");
                }
                if(!attributes.containsKey("area")) {
                    attributes.put("area", "");
                }
                if(!attributes.containsKey("listingId")) {
                    attributes.put("listingId", "");
                }
                if(!attributes.containsKey("localities")) {
                    attributes.put("localities", "");
                }
                if(!attributes.containsKey("propertyTypes")) {
                    attributes.put("propertyTypes", "");
                }
                if(!attributes.containsKey("eventType")) {
                    attributes.put("eventType", "");
                }
                if(!attributes.containsKey("basePrice")) {
                    attributes.put("basePrice", "");
                }
                if(!attributes.containsKey("possessionDate")) {
                    attributes.put("possessionDate", "");
                }
                if(!attributes.containsKey("rank")) {
                    attributes.put("rank", "");
                }
                if(!attributes.containsKey("truePriceType")) {
                    attributes.put("truePriceType", "");
                }
                if(!attributes.containsKey("unitId")) {
                    attributes.put("unitId", "");
                }
                break;
            case "post_requirement_notify_me" :
                    if(!attributes.containsKey("bhk")) {
                        attributes.put("bhk", "");
                    }
                    if(!attributes.containsKey("maxArea")) {
                        attributes.put("maxArea", "");
                    }
                    if(!attributes.containsKey("minArea")) {
                        attributes.put("minArea", "");
                    }
                break;
                default:
                    break;
        }
    }

    public static void trackSearchClick_snowplow(
                String page_type, Activity mActivity
    ) {
        try {
            Map<String, String> attributes = new HashMap<>();
            // Search clicks go out as a button_click event marked by eventType; after processing
            // they carry eventType and city, plus the page type in its context.
            attributes.put("eventType", "search_click");
            attributes.put("pageType", page_type);
            trackUnstructuredEvent("button_click", attributes, mActivity);
        } catch (Exception e) {

        }
    }

    public static void trackPostRequirementClick_snowplow(
            String pageType, Activity mActivity, int rank
    ) {
        try {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("eventType", "click_on_post_requirement");
            attributes.put("pageType", pageType);
            attributes.put("rank", rank + "");
            MixPanelUtil.trackEvent("Click on Post Your Requirements", attributes);
            // rank is removed after the MixPanel call, so the Snowplow button_click event does not
            // carry it.
            attributes.remove("rank");
            trackUnstructuredEvent("button_click", attributes, mActivity);
        } catch (Exception e) {

        }
    }
}
