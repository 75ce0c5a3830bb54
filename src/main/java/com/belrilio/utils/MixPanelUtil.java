/*
 * Wraps the Mixpanel analytics client behind static methods that share one stored Context.
 * getInstance returns null until init has stored that context, and registerSuperProperties and
 * destroy do nothing before then. The three identity methods choose a distinct id, either the
 * device id or "clq_" plus the stored calling queue id, and copy profile fields from Preferences
 * onto the people profile. The tracking methods build a JSONObject of properties on a new thread
 * and send it, logging any exception instead of throwing it.
 */
package com.belrilio.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.belrilio.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MixPanelUtil {
  /**
   * Shared by every method through getInstance; only init assigns it, and a null argument leaves
   * it unchanged.
   */
  static Context context;

  /**
   * Builds the client from the token string resource; returns null while no context has been
   * stored.
   */
  public static MixpanelAPI getInstance() {
    if (context == null) return null;
    return MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
  }

  /**
   * Uses the hardware serial, or ANDROID_ID when the serial is null or Build.UNKNOWN, then appends
   * a fixed suffix; e.g. serial "ABC123" gives "ABC123_android_id".
   */
  private static String deviceId(Context context) {
    String serial = Build.SERIAL;
    if (serial == null || Build.UNKNOWN.equals(serial)) {
      serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    return serial + "_android_id";
  }

  public static void init(Context _context) {
    if (_context != null) {
      context = _context;
      String u_id = deviceId(context);
      String callingQueueId = Preferences.GetKeyValue(context, "callingQueueId");
      MixpanelAPI mMixpanel = getInstance();
      mMixpanel.identify(u_id);
      MixpanelAPI.People people = mMixpanel.getPeople();
      people.identify(u_id);
      // With a calling queue id such as "42", the device id is aliased to "clq_42" and later
      // events are identified under "clq_42"; with an empty id, events stay under the device id.
      if (!callingQueueId.isEmpty()) {
        mMixpanel.alias(u_id, "clq_" + callingQueueId);
        mMixpanel.identify("clq_" + callingQueueId);
      }
      people.set("$name", Preferences.GetUserName(context));
      people.set("user_id", Preferences.GetUserId(context));
      people.set("$email", Preferences.GetUserEmail(context));
      people.set("$phone", Preferences.GetMobileNumber(context));
      people.set("callingQueueId", callingQueueId);
      people.initPushHandling(context.getString(R.string.project_no));
    }
  }

  /**
   * Identifies as "clq_" plus the calling queue id with no alias and no device id; getInstance
   * reads the static context set by init, not this parameter.
   */
  public static void initForLoggedIn(Context context){
      if (context != null) {
        String callingQueueId = Preferences.GetKeyValue(context, "callingQueueId");
        MixpanelAPI mMixPanel = getInstance();
        mMixPanel.identify("clq_" + callingQueueId);
        MixpanelAPI.People people = mMixPanel.getPeople();
        people.identify("clq_" + callingQueueId);
        people.set("$name", Preferences.GetUserName(context));
        people.set("user_id", Preferences.GetUserId(context));
        people.set("$email", Preferences.GetUserEmail(context));
        people.set("$phone", Preferences.GetMobileNumber(context));
        people.set("callingQueueId", callingQueueId);
        people.initPushHandling(context.getString(R.string.project_no));
      }
    }
    
    
  /**
   * The alias is made only for a non-empty calling queue id, but identify runs either way, so an
   * empty id identifies the user as "clq_".
   */
  public static void initForSignUp(Context context) {
    if (context != null) {
      String callingQueueId = Preferences.GetKeyValue(context, "callingQueueId");
      MixpanelAPI mMixPanel = getInstance();
      String u_id = deviceId(context);
      MixpanelAPI.People people = mMixPanel.getPeople();
      if (!callingQueueId.isEmpty()) {
        mMixPanel.alias(u_id, "clq_" + callingQueueId);
      }
      mMixPanel.identify("clq_" + callingQueueId);
      people.identify("clq_" + callingQueueId);
      people.set("$name", Preferences.GetUserName(context));
      people.set("user_id", Preferences.GetUserId(context));
      people.set("$email", Preferences.GetUserEmail(context));
      people.set("$phone", Preferences.GetMobileNumber(context));
      people.set("callingQueueId", callingQueueId);
      people.initPushHandling(context.getString(R.string.project_no));
    }
  }

  /**
   * Copies the caller's map so the background thread can strip and rename keys without touching
   * the caller's map; a null map yields an event with only the android_app flag.
   */
  public static void trackEvent(final String event, final Map<String, String> _attributes) {
    System.out.println("Event name " + event);
    final Map<String, String> attributes = new HashMap<>();
    if (_attributes != null) {
      attributes.putAll(_attributes);
    }
    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          MixpanelAPI mixpanel = MixPanelUtil.getInstance();
          JSONObject properties = new JSONObject();
          // attributes is always the fresh map built above, so this branch always runs and
          // android_app is always added.
          if (attributes != null) {
            if (attributes.containsKey("minArea")) attributes.remove("minArea");
            if (attributes.containsKey("maxArea")) attributes.remove("maxArea");
            if (attributes.containsKey("minPrice")) attributes.remove("minPrice");
            if (attributes.containsKey("maxPrice")) attributes.remove("maxPrice");
            // Renames the key to match trackPageView's property name, e.g. {"pageType":"Home"} is
            // sent as {"Pagetype":"Home"}.
            if (attributes.containsKey("pageType")) {
              String pageType = attributes.get("pageType");
              attributes.remove("pageType");
              attributes.put("Pagetype", pageType);
            }
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
              properties.put(entry.getKey(), entry.getValue());
            }
            properties.put("android_app", true);
          }
          RafUtil.log("Mixpanel Events :", event);
          // If getInstance returned null, the exception from this call is caught below and only
          // logged.
          mixpanel.track(event, properties);
        } catch (Exception e) {
          RafUtil.log("yyyy", e.getMessage());
        }
      }
    });
    t.start();
  }

  /**
   * Sends a "Page View" event whose Pagetype is the given name, on its own thread.
   */
  public static void trackPageView(final String pageName) {
    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          MixpanelAPI mixpanel = MixPanelUtil.getInstance();
          JSONObject properties = new JSONObject();
          properties.put("Pagetype", pageName);
          properties.put("android_app", true);
          mixpanel.track("Page View", properties);
          System.out.println("Page View " + pageName);
        } catch (Exception e) {
          RafUtil.log("xxx", e.getMessage());
        }
      }
    });
    t.start();
  }

  //register super properties
  public static void registerSuperProperties(String[] params) {
    // Only params[0] is read and registered as "Selected city", which Mixpanel attaches to every
    // later event; an empty array throws and is logged.
    if (context != null) {
      try {
        JSONObject props = new JSONObject();
        props.put("Selected city", params[0]);
        getInstance().registerSuperProperties(props);
      } catch (Exception e) {
        RafUtil.log("xxx", e.getMessage());
      }
    }
  }

  /**
   * Flushes queued events so they are sent now; does nothing if init never stored a context.
   */
  public static void destroy() {
    if (context != null) {
      MixpanelAPI mMixpanel = getInstance();
      if (mMixpanel != null) {
        mMixpanel.flush();
      }
    }
  }

  /**
   * Sends the selection under the key "pageType" as given, without the renaming trackEvent
   * applies.
   */
  public static void trackPreferenceSelected(final String pageName, final String valueType, final String bhk, final String sqft, final String propertyType) {
    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          MixpanelAPI mixpanel = MixPanelUtil.getInstance();
          JSONObject properties = new JSONObject();
          properties.put("SqFt", sqft);
          properties.put("android_app", true);
          properties.put("bhk", bhk);
          properties.put("Value Type", valueType);
          properties.put("Property Type", propertyType);
          properties.put("pageType", pageName);
          mixpanel.track("Contact form unit type selection", properties);

        } catch (Exception e) {
          RafUtil.log("yyyy", e.getMessage());
        }
      }
    });
    t.start();
  }
}
