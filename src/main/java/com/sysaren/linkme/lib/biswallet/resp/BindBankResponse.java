/*
 * The answer's data array becomes a list of DataBean, one per card. Each DataBean can be sorted so
 * that the default card comes first, and it can be put in a Bundle or an Intent as a Parcelable.
 */
package com.sysaren.linkme.lib.biswallet.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.sysaren.linkme.lib.bisnet.PAResponse;

import java.util.List;

/**
 * The cards bound to the wallet.
 */
public class BindBankResponse extends PAResponse {

    /**
     * Null when the answer has no data key; an empty JSON array gives an empty list.
     */
    public List<DataBean> data;

    /** A bound card. Natural order: the default card (mainFlag "1") first, the others as they come. */
    public static class DataBean implements Parcelable, Comparable<DataBean> {
        public String cashAccountid;
        public String bankAcco;
        public String bankName;
        public String bankSerial;
        public String cardType;
        public String colour;
        public String icon;
        public String watermark;
        public String mainFlag;
        public String singleLimit;
        public String dayLimit;
        public String monthLimit;
        public String stat;
        public String nameInbank;
        public String newassets;
        public String nowDate;
        public String yieldToAccountDate;
        public String yieldValidDate;

        /**
         * Gson uses this no-argument constructor when it builds each card.
         */
        public DataBean() {
        }

        /**
         * Reads the 18 fields in the exact order writeToParcel writes them; adding or moving a
         * field in one method without the other shifts every later value.
         */
        protected DataBean(Parcel in) {
            cashAccountid = in.readString();
            bankAcco = in.readString();
            bankName = in.readString();
            bankSerial = in.readString();
            cardType = in.readString();
            colour = in.readString();
            icon = in.readString();
            watermark = in.readString();
            mainFlag = in.readString();
            singleLimit = in.readString();
            dayLimit = in.readString();
            monthLimit = in.readString();
            stat = in.readString();
            nameInbank = in.readString();
            newassets = in.readString();
            nowDate = in.readString();
            yieldToAccountDate = in.readString();
            yieldValidDate = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(cashAccountid);
            dest.writeString(bankAcco);
            dest.writeString(bankName);
            dest.writeString(bankSerial);
            dest.writeString(cardType);
            dest.writeString(colour);
            dest.writeString(icon);
            dest.writeString(watermark);
            dest.writeString(mainFlag);
            dest.writeString(singleLimit);
            dest.writeString(dayLimit);
            dest.writeString(monthLimit);
            dest.writeString(stat);
            dest.writeString(nameInbank);
            dest.writeString(newassets);
            dest.writeString(nowDate);
            dest.writeString(yieldToAccountDate);
            dest.writeString(yieldValidDate);
        }

        @Override
        public int describeContents() {
            // 0: no file descriptors are written.
            return 0;
        }

        @Override
        public int compareTo(DataBean other) {
            // Boolean.compare puts false before true, so a card whose mainFlag is "1" sorts first.
            // With this card at "1" and the other at "0", the call is compare(false, true), which
            // gives -1. Two non-default cards give 0, so a stable sort such as Collections.sort
            // keeps their server order, and a null mainFlag counts as non-default.
            return Boolean.compare(!"1".equals(mainFlag), !"1".equals(other.mainFlag));
        }

        /**
         * Android finds the Parcelable factory through this public static field named CREATOR;
         * createFromParcel delegates to the Parcel constructor.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
