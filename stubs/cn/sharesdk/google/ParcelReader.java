// Stand-in for ShareSDK Google+'s parcel field reader, for the layout ParcelWriter writes.
package cn.sharesdk.google;

import android.os.Parcel;
import android.os.Parcelable;

class ParcelReader {
    /** Reads an object header; returns the position where the object's fields end. */
    static int validateObjectHeader(Parcel parcel) {
        int marker = parcel.readInt();
        if (marker != ParcelWriter.OBJECT_MARKER) {
            throw new IllegalStateException("Expected object header, got 0x" + Integer.toHexString(marker));
        }
        int size = parcel.readInt();
        return parcel.dataPosition() + size;
    }

    /** Reads a field's header, which is its id; the field's size follows it. */
    static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    static int getFieldId(int header) {
        return header;
    }

    static void skipField(Parcel parcel, int header) {
        int size = parcel.readInt();
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    static int readInt(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readInt();
    }

    static boolean readBoolean(Parcel parcel, int header) {
        return readInt(parcel, header) != 0;
    }

    static String readString(Parcel parcel, int header) {
        return parcel.readInt() == 0 ? null : parcel.readString();
    }

    @SuppressWarnings("unchecked")
    static <T> T readParcelable(Parcel parcel, int header, Parcelable.Creator creator) {
        return parcel.readInt() == 0 ? null : (T) creator.createFromParcel(parcel);
    }
}
