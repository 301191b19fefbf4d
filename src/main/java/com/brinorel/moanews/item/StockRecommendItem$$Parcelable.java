package com.brinorel.moanews.item;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps a StockRecommendItem so it can pass through an Android Parcel. writeToParcel and CREATOR
 * each start a fresh IdentityCollection and hand off to the static write and read, which move one
 * int id and then fifteen fields in a fixed order. An item met again in the same pass is written
 * as its id alone and read back as the same instance. read has to mirror write value for value,
 * because a Parcel holds no field names and one extra or missing value shifts every field after
 * it.
 */
public class StockRecommendItem$$Parcelable
    implements Parcelable, ParcelWrapper<StockRecommendItem>
{

    private StockRecommendItem stockRecommendItem$$0;

    /**
     * Keeps the given reference as is; getParcel returns this same object.
     */
    public StockRecommendItem$$Parcelable(StockRecommendItem item) {
        stockRecommendItem$$0 = item;
    }

    /**
     * 0 tells Android the parcel holds no file descriptors or other special objects.
     */
    public int describeContents() {
        return  0;
    }

    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(stockRecommendItem$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(StockRecommendItem item, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 means the item is new in this pass; any other key means it was already written, and
        // only that key is sent.
        int identity = identityMap .getKey(item);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            // The id goes first because read takes one int up front to tell a back-reference from
            // a full item.
            parcel .writeInt(identityMap .put(item));
            // The order here is not the declaration order; read repeats it exactly, so a new field
            // needs the same position in both methods.
            parcel .writeString(item .stock1);
            parcel .writeString(item .mentorColor);
            parcel .writeString(item .memo);
            parcel .writeString(item .regDate);
            parcel .writeString(item .memberName);
            parcel .writeString(item .stock5);
            parcel .writeString(item .deviceId);
            parcel .writeString(item .stock4);
            parcel .writeString(item .stock3);
            parcel .writeString(item .stock2);
            parcel .writeString(item .ymd);
            parcel .writeInt(item .likeCnt);
            // A Parcel is written here with ints, so isMyRecommend is stored as 1 for true and 0
            // for false.
            parcel .writeInt(item .isMyRecommend ? 1: 0);
            parcel .writeInt(item .commentCnt);
            parcel .writeInt(item .seq);
        }
    }

    public StockRecommendItem getParcel() {
        return stockRecommendItem$$0;
    }

    /**
     * Android finds this static CREATOR by reflection to rebuild the wrapper when unparcelling.
     */
    public static final android.os.Parcelable.Creator<StockRecommendItem$$Parcelable> CREATOR = new Creator<StockRecommendItem$$Parcelable>() {


        public StockRecommendItem$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new StockRecommendItem$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public StockRecommendItem$$Parcelable[] newArray(int size) {
            return new StockRecommendItem$$Parcelable[size];
        }
    }
    ;

    public static StockRecommendItem read(android.os.Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        // A known id returns the instance already built in this pass, which keeps shared
        // references shared.
        if (identityMap .containsKey(identity)) {
            // A reserved id is an item whose fields are still being read, so it refers to itself
            // and reading fails with an exception.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (StockRecommendItem) identityMap .get(identity);
        } else {
            // The empty instance is stored under a reserved slot before its fields are read, which
            // is how a self-reference is caught.
            int reservedIdentity = identityMap .reserve();
            StockRecommendItem item = new StockRecommendItem();
            identityMap .put(reservedIdentity, item);
            item .stock1 = parcel .readString();
            item .mentorColor = parcel .readString();
            item .memo = parcel .readString();
            item .regDate = parcel .readString();
            item .memberName = parcel .readString();
            item .stock5 = parcel .readString();
            item .deviceId = parcel .readString();
            item .stock4 = parcel .readString();
            item .stock3 = parcel .readString();
            item .stock2 = parcel .readString();
            item .ymd = parcel .readString();
            item .likeCnt = parcel .readInt();
            // Only an int equal to 1 gives true; 0 or any other value gives false.
            item .isMyRecommend = parcel .readInt()==1;
            item .commentCnt = parcel .readInt();
            item .seq = parcel .readInt();
            // Binds the id from the parcel to the completed item for later back-references.
            identityMap .put(identity, item);
            return item;
        }
    }

}
