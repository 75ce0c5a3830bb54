/*
 * Handles the SMS Retriever result broadcast and pulls a numeric code from the message text. It
 * acts only on a successful status. The code goes to one static listener, set with bindListener,
 * that all instances of this receiver share.
 */
package com.belrilio.features.homescreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast and hands the first run of four or more digits in the
 * message, the OTP, to the bound listener.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * Static so a listener bound once reaches whichever receiver instance gets the broadcast; it
     * stays until replaced.
     */
    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) && extras != null) {
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                // The first run of at least four digits wins: "Use 482913 to log in" gives
                // "482913", while "Ref 12, code 5567" skips "12" and gives "5567". A null message
                // becomes "" and so matches nothing.
                Matcher m = Pattern.compile("\\d{4,}").matcher(message == null ? "" : message);
                // With no match or no listener bound, the code is dropped.
                if (m.find() && mListener != null) {
                    mListener.messageReceived(m.group());
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops delivery.
     */
    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

    public interface SmsListener {
        void messageReceived(String messageText);
    }
}
