/*
 * Sends each of the two response events to both Facebook App Events and Firebase Analytics under
 * the same name. Each logger is created on first use from the context passed in and then reused
 * for the life of the process. Because the event methods get both loggers through these getters,
 * no separate setup call is needed.
 */
package com.belrilio.utils;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FaceBookAppEventLogger {

    private static AppEventsLogger appEventLogger = null;
    private static FirebaseAnalytics firebaseAnalytics = null;

    public static AppEventsLogger getLogger(Context context) {
        if (appEventLogger == null) {
            appEventLogger = AppEventsLogger.newLogger(context);
        }
        return appEventLogger;
    }

    public static FirebaseAnalytics getFirebaseAnalytics(Context context) {

        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        return firebaseAnalytics;
    }

    public static void paidResponseGenerateEvent(Context context) {

        getLogger(context).logEvent("paid_response_generated_event");
        // A null bundle sends the event with no parameters.
        getFirebaseAnalytics(context).logEvent("paid_response_generated_event", null);
    }

    public static void responseGenerateEvevnt(Context context) {
        getLogger(context).logEvent("response_generated_event");
        getFirebaseAnalytics(context).logEvent("response_generated_event", null);
    }
}
