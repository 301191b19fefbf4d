/*
 * Wraps a RecommendCommentItem so it can travel through an Android Parcel. writeToParcel and
 * CREATOR each start a fresh IdentityCollection and hand off to the static write and read, which
 * move one int id and then the ten fields in one fixed order. An item already seen in the same
 * pass is written as its id alone and read back as the same instance, so shared references survive
 * the round trip. read must consume values in exactly the order write produced them, or every
 * later field is misread.
 */
package com.brinorel.moanews.item;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RecommendCommentItem$$Parcelable
    implements Parcelable, ParcelWrapper<RecommendCommentItem>
{

    private RecommendCommentItem recommendCommentItem$$0;

    /**
     * Keeps the given reference as is; getParcel and writeToParcel both work on this same object.
     */
    public RecommendCommentItem$$Parcelable(RecommendCommentItem item) {
        recommendCommentItem$$0 = item;
    }

    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors or other special objects.
        return  0;
    }

    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(recommendCommentItem$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(RecommendCommentItem item, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
        // A key other than -1 means this item was already written in this pass, so only its id
        // goes out and the fields are not repeated.
        int identity = identityMap.getKey(item);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            // The new id comes first because read takes one int before anything else to decide
            // between a back-reference and a full item.
            parcel .writeInt(identityMap.put(item));
            // This field order differs from the class's declaration order; read follows it line
            // for line, so any added field must go in the same position in both.
            parcel .writeString(item.deviceId1);
            parcel .writeString(item.deviceId2);
            parcel .writeString(item.comment2);
            parcel .writeInt(item.recommendSeq);
            parcel .writeString(item.comment1);
            parcel .writeString(item.regDate1);
            parcel .writeString(item.regDate2);
            parcel .writeString(item.name2);
            parcel .writeString(item.name1);
            parcel .writeInt(item.seq);
        }
    }

    public RecommendCommentItem getParcel() {
        return recommendCommentItem$$0;
    }

    /**
     * Android finds this static CREATOR by reflection to rebuild the wrapper on the receiving
     * side.
     */
    public static final android.os.Parcelable.Creator<RecommendCommentItem$$Parcelable> CREATOR = new Creator<RecommendCommentItem$$Parcelable>() {


        public RecommendCommentItem$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new RecommendCommentItem$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public RecommendCommentItem$$Parcelable[] newArray(int size) {
            return new RecommendCommentItem$$Parcelable[size];
        }
    }
    ;

    public static RecommendCommentItem read(android.os.Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        // An id already in the map points to an item read earlier in this pass, so the same
        // instance is returned instead of a copy.
        if (identityMap.containsKey(identity)) {
            // A reserved id belongs to an item still being filled in, which means it refers to
            // itself, and the read stops with an exception.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (RecommendCommentItem) identityMap.get(identity);
        } else {
            // The slot is reserved and filled with the empty instance before any field is read, so
            // a nested reference to this item can be detected.
            int reservedIdentity = identityMap.reserve();
            RecommendCommentItem item = new RecommendCommentItem();
            identityMap.put(reservedIdentity, item);
            item.deviceId1 = parcel .readString();
            item.deviceId2 = parcel .readString();
            item.comment2 = parcel .readString();
            item.recommendSeq = parcel .readInt();
            item.comment1 = parcel .readString();
            item.regDate1 = parcel .readString();
            item.regDate2 = parcel .readString();
            item.name2 = parcel .readString();
            item.name1 = parcel .readString();
            item.seq = parcel .readInt();
            // Binds the id from the parcel to the finished item so later back-references with that
            // id resolve to it.
            identityMap.put(identity, item);
            return item;
        }
    }

}
