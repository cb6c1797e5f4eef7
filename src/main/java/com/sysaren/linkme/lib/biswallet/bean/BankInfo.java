/*
 * Card data as a Parcelable of six strings, carried inside AccountAndPayInfo or passed on its own.
 * The Parcel constructor reads the fields in the exact order writeToParcel writes them. Null
 * strings survive the trip, because Parcel's writeString and readString handle null.
 */
package com.sysaren.linkme.lib.biswallet.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bank card being added or used to open the wallet. {@code bankname} holds the card holder's name.
 */
public class BankInfo implements Parcelable {

    public String bankAcco;
    public String bankSerial;
    public String bankname;
    public String identityNo;
    public String mobile;
    public String ticket;

    public BankInfo() {
    }

    /**
     * Keep this order in step with writeToParcel. Adding a field means adding it at the same
     * position in both methods.
     */
    protected BankInfo(Parcel in) {
        bankAcco = in.readString();
        bankSerial = in.readString();
        bankname = in.readString();
        identityNo = in.readString();
        mobile = in.readString();
        ticket = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format the constructor expects.
        dest.writeString(bankAcco);
        dest.writeString(bankSerial);
        dest.writeString(bankname);
        dest.writeString(identityNo);
        dest.writeString(mobile);
        dest.writeString(ticket);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BankInfo> CREATOR = new Creator<BankInfo>() {
        @Override
        public BankInfo createFromParcel(Parcel in) {
            return new BankInfo(in);
        }

        @Override
        public BankInfo[] newArray(int size) {
            return new BankInfo[size];
        }
    };
}
