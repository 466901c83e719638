/*
 * Request body pairing a map of string keys to ParcelStatus values with an optional
 * ProofOfDelivery, sent as JSON under "resolutions" and "pod" and passed as a Parcelable. The
 * one-argument constructor leaves pod null. Parceling writes the entry count, then each key
 * followed by its status, then pod. The private constructor reads them back in that order into a
 * new HashMap, so the original map's iteration order is not kept.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;

import java.util.HashMap;
import java.util.Map;

import static com.teltedex.sdk.core.StringUtils.isEqual;

public class ResolutionPayload implements Parcelable, JsonConvertible {
    @SerializedName("resolutions") private final Map<String, ParcelStatus> resolutions;
    @SerializedName("pod") private final ProofOfDelivery pod;

    public ResolutionPayload(Map<String, ParcelStatus> resolutions) {
        this(resolutions, null);
    }

    public ResolutionPayload(Map<String, ParcelStatus> resolutions, ProofOfDelivery pod) {
        this.resolutions = resolutions;
        this.pod = pod;
    }

    private ResolutionPayload(Parcel in) {
        resolutions = new HashMap<>();
        // The count is read once in the loop header, and each entry consumes one string and one
        // parcelable, so any mismatch with writeToParcel misaligns every later read, pod included.
        for (int i = 0, count = in.readInt(); i < count; ++i) {
            resolutions.put(in.readString(), (ParcelStatus) in.readParcelable(ParcelStatus.class.getClassLoader()));
        }
        pod = in.readParcelable(ProofOfDelivery.class.getClassLoader());
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // The size is written first so the reader knows how many key/status pairs come before pod.
        dest.writeInt(resolutions.size());
        for (String key : resolutions.keySet()) {
            dest.writeString(key);
            dest.writeParcelable(resolutions.get(key), flags);
        }
        dest.writeParcelable(pod, flags);
    }

    public static final Creator<ResolutionPayload> CREATOR = new Creator<ResolutionPayload>() {
        @Override public ResolutionPayload createFromParcel(Parcel in) {
            return new ResolutionPayload(in);
        }

        @Override public ResolutionPayload[] newArray(int size) {
            return new ResolutionPayload[size];
        }
    };

    @Override public String toJson() {
        return StringUtils.GsonHelper.toJson(this);
    }

    @Override public boolean equals(Object obj) {
        if (obj instanceof ResolutionPayload) {
            final ResolutionPayload p = (ResolutionPayload) obj;
            return isEqual(resolutions, p.resolutions)
                    && isEqual(pod, p.pod);
        }
        return false;
    }
}
