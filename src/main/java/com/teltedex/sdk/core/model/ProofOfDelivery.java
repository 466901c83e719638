/*
 * Carries proof-of-delivery data as four strings (signature plus alternative recipient name, phone
 * and address), fixed at construction and never changed. It goes out as JSON through GsonHelper
 * under the serialized names on the fields. It is also passed between Android components as a
 * Parcel, where the private constructor reads the strings in the same order writeToParcel writes
 * them. equals compares all four by value.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;

/**
 * Represent Proof of delivery(POD) data.
 */
public final class ProofOfDelivery implements Parcelable, JsonConvertible {

    public static final Parcelable.Creator<ProofOfDelivery> CREATOR
            = new Parcelable.Creator<ProofOfDelivery>() {
        public ProofOfDelivery createFromParcel(Parcel in) {
            return new ProofOfDelivery(in);
        }

        public ProofOfDelivery[] newArray(int size) {
            return new ProofOfDelivery[size];
        }
    };

    @SerializedName("signature")
    private final String signature;

    @SerializedName("alternativeRecipientName")
    private final String alternativeRecipientName;

    @SerializedName("alternativeRecipientPhone")
    private final String alternativeRecipientPhone;

    @SerializedName("alternativeRecipientAddress")
    private final String alternativeRecipientAddress;

    /**
     * Public constructor of POD.
     *
     * @param signature                 Signature of recipient.
     * @param alternativeRecipientName  Recipient name.
     * @param alternativeRecipientPhone Recipient phone number.
     * @param alternativeRecipientAddress Recipient address.
     */
    public ProofOfDelivery(String signature, String alternativeRecipientName,
                           String alternativeRecipientPhone,
                           String alternativeRecipientAddress) {
        // No argument is checked, so null or empty values are stored as given; Parcel.writeString
        // and readString carry null through unchanged.
        this.signature = signature;
        this.alternativeRecipientName = alternativeRecipientName;
        this.alternativeRecipientPhone = alternativeRecipientPhone;
        this.alternativeRecipientAddress = alternativeRecipientAddress;
    }

    /**
     * Reads in writeToParcel's order. A new field must be added at the same position in both
     * methods, or every later field shifts.
     */
    private ProofOfDelivery(Parcel in) {
        this.signature = in.readString();
        this.alternativeRecipientName = in.readString();
        this.alternativeRecipientPhone = in.readString();
        this.alternativeRecipientAddress = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.signature);
        dest.writeString(this.alternativeRecipientName);
        dest.writeString(this.alternativeRecipientPhone);
        dest.writeString(this.alternativeRecipientAddress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toJson() {
        return StringUtils.GsonHelper.toJson(this);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof ProofOfDelivery) {
            ProofOfDelivery other = (ProofOfDelivery) obj;
            // The comparison lists the fields in a different order from their declaration but
            // covers all four; a null or non-ProofOfDelivery argument yields false.
            result = StringUtils.equals(this.signature, other.signature) &&
                    StringUtils.equals(this.alternativeRecipientAddress, other.alternativeRecipientAddress) &&
                    StringUtils.equals(this.alternativeRecipientName, other.alternativeRecipientName) &&
                    StringUtils.equals(this.alternativeRecipientPhone, other.alternativeRecipientPhone);
        }
        return result;
    }

    @Override
    public String toString() {
        // Includes the signature text itself, so whatever is stored there appears wherever this
        // object is printed.
        return "ProofOfDelivery(" +
                "signature=" + signature +
                ", alternativeRecipientAddress=" + alternativeRecipientAddress +
                ", alternativeRecipientName=" + alternativeRecipientName +
                ", alternativeRecipientPhone=" + alternativeRecipientPhone + ")";
    }
}
