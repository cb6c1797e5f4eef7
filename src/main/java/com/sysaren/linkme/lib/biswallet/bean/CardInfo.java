/*
 * Parcelable pair of a card's identity and the purpose of a trade-password check. The Parcel
 * constructor and writeToParcel must keep the same three-string order.
 */
package com.sysaren.linkme.lib.biswallet.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The card a trade-password check is for, and what the check is for ({@link PwdCheckEnum#getValue()}).
 */
public class CardInfo implements Parcelable {

    /**
     * Holds a PwdCheckEnum value string, for example "delete" for DELETE, not the enum itself, so
     * it parcels as plain text.
     */
    public String use;
    public String accountId;
    public String bankName;

    public CardInfo() {
    }

    /**
     * Same order as writeToParcel: use, accountId, bankName.
     */
    protected CardInfo(Parcel in) {
        use = in.readString();
        accountId = in.readString();
        bankName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(use);
        dest.writeString(accountId);
        dest.writeString(bankName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel in) {
            return new CardInfo(in);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };
}
