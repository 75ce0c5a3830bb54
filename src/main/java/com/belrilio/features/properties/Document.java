/*
 * Holds one image entry's reference and caption, filled from JSON by Gson through the serialized
 * names. It also implements Parcelable so the entry can travel in a Bundle or Intent. Fields are
 * written and read in the same order, reference then text.
 */
package com.belrilio.features.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An image of a listing (gallery picture, floor plan or document): its URL and caption.
 */
public class Document implements Parcelable {

    /**
     * JSON key "reference"; fields stay null when their keys are absent.
     */
    @SerializedName("reference")
    private String reference;

    @SerializedName("text")
    private String text;

    public String getReference() {
        return reference;
    }

    public String getText() {
        return text;
    }

    /**
     * Reads must follow the write order in writeToParcel, or reference and text swap.
     */
    protected Document(Parcel in) {
        reference = in.readString();
        text = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            return new Document(in);
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls are written and read back as null, so absent fields survive the round trip.
        dest.writeString(reference);
        dest.writeString(text);
    }
}
