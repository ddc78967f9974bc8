/*
 * Carries one label and value pair of a scanned code and flattens it into a Parcel, so a list of
 * them can travel in the result dialog's argument Bundle.
 */
package com.brarara.wcs.scanv3.barcodedetection;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One labelled value of a scanned code, as the result sheet lists it.
 */
public class BarcodeField implements Parcelable {

    public final String label;
    public final String value;

    public BarcodeField(String label, String value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Label is written first and value second; createFromParcel reads them back in that same
        // order, so the two must change together.
        dest.writeString(label);
        dest.writeString(value);
    }

    public static final Creator<BarcodeField> CREATOR = new Creator<BarcodeField>() {
        @Override
        public BarcodeField createFromParcel(Parcel in) {
            return new BarcodeField(in.readString(), in.readString());
        }

        @Override
        public BarcodeField[] newArray(int size) {
            return new BarcodeField[size];
        }
    };
}
