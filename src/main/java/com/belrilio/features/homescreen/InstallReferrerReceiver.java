/*
 * Receives the install referrer broadcast and uses Preferences to store its raw string plus any
 * utm_source, utm_medium and utm_campaign values found in it; a null referrer extra stores
 * nothing.
 */
package com.belrilio.features.homescreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrilio.utils.Preferences;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String rawReferrerString = intent.getStringExtra("referrer");
        if (rawReferrerString != null) {
            String foundString;
            String utm_sources ="";
            String utm_medium ="";
            String utm_campaign = "";
            // each value starts one character after its key and ends at the next "&"
            if (rawReferrerString.contains("utm_source")) {
                // For "utm_source=abc&utm_medium=xyz", utm_source is at index 0, so its value
                // starts at 0+10+1=11 and runs to the "&", giving "abc"; utm_medium is at 15, so
                // its value starts at 26 and runs to the end, giving "xyz".
                int start = rawReferrerString.indexOf("utm_source");
                foundString = rawReferrerString.substring(start + ("utm_source").length() + 1);
                if (foundString.contains("&")) {
                    utm_sources = foundString.substring(0, foundString.indexOf("&"));
                } else {
                    utm_sources = foundString;
                }
                // Each value is saved only when its key occurs, as found in the string, without
                // URL decoding.
                Preferences.saveInstallReferrerUtmSource(context,utm_sources);
            }

            if (rawReferrerString.contains("utm_medium")) {
                // indexOf uses only the first occurrence of each key.
                int start = rawReferrerString.indexOf("utm_medium");
                foundString = rawReferrerString.substring(start + ("utm_medium").length() + 1);
                if (foundString.contains("&")) {
                    utm_medium = foundString.substring(0, foundString.indexOf("&"));
                } else {
                    utm_medium = foundString;
                }
                Preferences.saveInstallReferrerUtmMedium(context,utm_medium);
            }
            if (rawReferrerString.contains("utm_campaign")) {
                int start = rawReferrerString.indexOf("utm_campaign");
                foundString = rawReferrerString.substring(start + ("utm_campaign").length() + 1);
                if (foundString.contains("&")) {
                    utm_campaign = foundString.substring(0, foundString.indexOf("&"));
                } else {
                    utm_campaign = foundString;
                }
                Preferences.saveInstallReferrerUtmCampaign(context,utm_campaign);
            }
            // The raw string is saved whenever it is non-null, even if none of the three keys
            // occurs.
            Preferences.saveInstallReferrer(context, rawReferrerString);
        }
    }

}
