/*
 * Bundles everything an open-and-pay step needs so it can travel between screens as a Parcelable.
 * The constructor and writeToParcel must read and write the fields in the same order. The nested
 * card travels behind a presence flag, and the trade password is parceled as-is along with the
 * other strings.
 */
package com.sysaren.linkme.lib.biswallet.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What opening the wallet and paying an order needs: the card, the SMS info id, the trade password,
 * the mobile and the order number.
 */
public class AccountAndPayInfo implements Parcelable {

    public BankInfo bankInfo;
    public String handset;
    public String infoId;
    public String tradePassword;
    public String orderNo;

    public AccountAndPayInfo() {
    }

    protected AccountAndPayInfo(Parcel in) {
        // Reads the flag written first by writeToParcel, so a null card comes back null instead of
        // as an empty BankInfo.
        bankInfo = in.readInt() != 0 ? BankInfo.CREATOR.createFromParcel(in) : null;
        handset = in.readString();
        infoId = in.readString();
        tradePassword = in.readString();
        orderNo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 1 means a BankInfo follows and 0 means none. Remove this and the constructor would read
        // the next string as a card.
        dest.writeInt(bankInfo != null ? 1 : 0);
        if (bankInfo != null) {
            bankInfo.writeToParcel(dest, flags);
        }
        dest.writeString(handset);
        dest.writeString(infoId);
        dest.writeString(tradePassword);
        dest.writeString(orderNo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccountAndPayInfo> CREATOR = new Creator<AccountAndPayInfo>() {
        @Override
        public AccountAndPayInfo createFromParcel(Parcel in) {
            return new AccountAndPayInfo(in);
        }

        @Override
        public AccountAndPayInfo[] newArray(int size) {
            return new AccountAndPayInfo[size];
        }
    };
}
