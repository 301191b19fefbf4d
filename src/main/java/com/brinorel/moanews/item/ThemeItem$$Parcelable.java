/*
 * Wraps a ThemeItem so it can pass through an Android Parcel. The static write sends an int id and
 * then name, memo, items and seq, and read takes them back in that same order. Both share one
 * IdentityCollection per pass, so an item met twice is sent once and comes back as one instance.
 */
package com.brinorel.moanews.item;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ThemeItem$$Parcelable
    implements Parcelable, ParcelWrapper<ThemeItem>
{

    /**
     * The wrapped item, set once by the constructor and returned unchanged by getParcel.
     */
    private ThemeItem themeItem$$0;

    public ThemeItem$$Parcelable(ThemeItem item) {
        themeItem$$0 = item;
    }

    public int describeContents() {
        // 0 signals that no file descriptors are in the parcel.
        return  0;
    }

    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(themeItem$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(ThemeItem item, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(item);
        // A key other than -1 means the item was already written in this pass, so only its id is
        // sent.
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(item));
            // read depends on this exact order of three Strings followed by one int.
            parcel .writeString(item .name);
            parcel .writeString(item .memo);
            parcel .writeString(item .items);
            parcel .writeInt(item .seq);
        }
    }

    public ThemeItem getParcel() {
        return themeItem$$0;
    }

    /**
     * Android looks up this static CREATOR by reflection to rebuild the wrapper.
     */
    public static final android.os.Parcelable.Creator<ThemeItem$$Parcelable> CREATOR = new Creator<ThemeItem$$Parcelable>() {


        public ThemeItem$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new ThemeItem$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public ThemeItem$$Parcelable[] newArray(int size) {
            return new ThemeItem$$Parcelable[size];
        }
    }
    ;

    public static ThemeItem read(android.os.Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        // A known id returns the instance already read, unless that id is only reserved, which
        // means the item refers to itself while it is still being built.
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (ThemeItem) identityMap .get(identity);
        } else {
            // The empty item takes a reserved slot before its fields are read, so a self-reference
            // can be detected.
            int reservedIdentity = identityMap .reserve();
            ThemeItem item = new ThemeItem();
            identityMap .put(reservedIdentity, item);
            item .name = parcel .readString();
            item .memo = parcel .readString();
            item .items = parcel .readString();
            item .seq = parcel .readInt();
            // Maps the id from the parcel to the finished item for any later back-reference.
            identityMap .put(identity, item);
            return item;
        }
    }

}
