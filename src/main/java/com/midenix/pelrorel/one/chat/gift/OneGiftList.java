/*
 * A gift record passed between components as a Parcelable. Its public fields hold the server's
 * gift data plus a select flag for the picker, and the same objects are shared between the dialog
 * and the grid pages.
 */
package com.midenix.pelrorel.one.chat.gift;

import android.os.Parcel;
import android.os.Parcelable;

public class OneGiftList implements Parcelable {
    public int SORT;
    public String giftImg;
    public String giftName;
    public int guid;
    public int hiGirlLimit;
    public int point;
    public int price;
    public int sex;
    public int status;
    public int type;
    public int vipPrice;
    /**
     * Screen state only: set and cleared by the dialog, read by the grid to pick a cell
     * background.
     */
    public boolean select;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field by field,
        // including showGiftImg last. Reordering either side misreads every later field.
        dest.writeInt(this.SORT);
        dest.writeString(this.giftImg);
        dest.writeString(this.giftName);
        dest.writeInt(this.guid);
        dest.writeInt(this.hiGirlLimit);
        dest.writeInt(this.point);
        dest.writeInt(this.price);
        dest.writeInt(this.sex);
        dest.writeInt(this.status);
        dest.writeInt(this.type);
        dest.writeInt(this.vipPrice);
        // Booleans go out as a byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(this.select ? (byte) 1 : (byte) 0);
        dest.writeString(this.showGiftImg);
    }

    public OneGiftList() {
    }

    protected OneGiftList(Parcel in) {
        this.SORT = in.readInt();
        this.giftImg = in.readString();
        this.giftName = in.readString();
        this.guid = in.readInt();
        this.hiGirlLimit = in.readInt();
        this.point = in.readInt();
        this.price = in.readInt();
        this.sex = in.readInt();
        this.status = in.readInt();
        this.type = in.readInt();
        this.vipPrice = in.readInt();
        this.select = in.readByte() != 0;
        this.showGiftImg = in.readString();
    }

    /**
     * The static CREATOR field is what Android uses to rebuild this object from a Parcel.
     */
    public static final Parcelable.Creator<OneGiftList> CREATOR = new Parcelable.Creator<OneGiftList>() {
        @Override
        public OneGiftList createFromParcel(Parcel source) {
            return new OneGiftList(source);
        }

        @Override
        public OneGiftList[] newArray(int size) {
            return new OneGiftList[size];
        }
    };
    /**
     * Sent as the gift image URL in the chat message, while the grid shows giftImg.
     */
    public String  showGiftImg;
}
