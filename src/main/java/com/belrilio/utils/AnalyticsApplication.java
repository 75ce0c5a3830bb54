/*
 * Wraps Google Analytics in static state so any screen can report a screen view. init must run
 * first to store the GoogleAnalytics instance; getDefaultTracker then builds a single tracker from
 * it on first use, and TrackScreenView sets the screen name on that tracker and sends a
 * screen-view hit.
 */
package com.belrilio.utils;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;

    public static void init(Context context) {
        sAnalytics = GoogleAnalytics.getInstance(context);
    }

    synchronized public static Tracker getDefaultTracker() {
        if(sTracker == null){
            try {
                // If init was never called, sAnalytics is null and the exception is swallowed, so
                // the tracker stays null, the next call tries again, and TrackScreenView sends
                // nothing.
                sTracker = sAnalytics.newTracker("UA-00000000-0");
            } catch (Exception e) {
            }
        }
        return sTracker;
    }

    synchronized public static void TrackScreenView(String screenName){

        if(AnalyticsApplication.getDefaultTracker() != null) {
            AnalyticsApplication.getDefaultTracker().setScreenName(screenName);
            AnalyticsApplication.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
