/*
 * Carries the gift catalogue and the coin balance as a server response that can also travel inside
 * a Parcel, for example in a Bundle. The parcel constructor reads the fields back in exactly the
 * order writeToParcel wrote them, and CREATOR is what Android uses to rebuild the object.
 */
package com.midenix.pelrorel.one.chat.gift;

import android.os.Parcel;
import android.os.Parcelable;

import com.flyup.model.response.BaseResponse;

import java.util.List;

/**
 * The gift catalogue and the signed-in user's coin balance (bei), parcelled into the gift dialog.
 */
public class OneGiftListResponse extends BaseResponse implements Parcelable {
    public List<OneGiftList> giftList;
    public int bei;

    public OneGiftListResponse() {
    }

    /**
     * The order must match writeToParcel: status, error code, error message, gift list, bei.
     * Changing one side alone shifts every later field.
     */
    protected OneGiftListResponse(Parcel in) {
        setStatus(in.readInt());
        setErrorCode(in.readInt());
        setErrorMsg(in.readString());
        // This relies on OneGiftList's CREATOR, so every element of the list must be Parcelable; a
        // null list written by writeTypedList comes back as null.
        this.giftList = in.createTypedArrayList(OneGiftList.CREATOR);
        this.bei = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getStatus());
        dest.writeInt(getErrorCode());
        dest.writeString(getErrorMsg());
        dest.writeTypedList(this.giftList);
        dest.writeInt(this.bei);
    }

    public static final Parcelable.Creator<OneGiftListResponse> CREATOR = new Parcelable.Creator<OneGiftListResponse>() {
        @Override
        public OneGiftListResponse createFromParcel(Parcel source) {
            return new OneGiftListResponse(source);
        }

        @Override
        public OneGiftListResponse[] newArray(int size) {
            return new OneGiftListResponse[size];
        }
    };
}
