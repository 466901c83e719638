/*
 * Start/end date pair for a task, read from JSON and passed as a Parcelable; it declares only a
 * private Parcel constructor. Either end may be null. Parcels store -1 for a missing date, and
 * formatRange renders a missing side as an empty string.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.teltedex.sdk.core.StringUtils.isBlank;
import static com.teltedex.sdk.core.StringUtils.isEqual;

public final class TimeWindow implements Parcelable, JsonConvertible {
    @SerializedName("start") private final Date start;
    @SerializedName("end") private final Date end;

    private TimeWindow(Parcel in) {
        long value = in.readLong();
        // -1 marks a null date, as written by writeToParcel; any other value, such as 1000,
        // becomes new Date(1000).
        start = value != -1 ? new Date(value) : null;
        value = in.readLong();
        end = value != -1 ? new Date(value) : null;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(start != null ? start.getTime() : -1);
        dest.writeLong(end != null ? end.getTime() : -1);
    }

    public static final Creator<TimeWindow> CREATOR = new Creator<TimeWindow>() {
        @Override public TimeWindow createFromParcel(Parcel in) {
            return new TimeWindow(in);
        }

        @Override public TimeWindow[] newArray(int size) {
            return new TimeWindow[size];
        }
    };

    @Override public String toJson() {
        return StringUtils.GsonHelper.toJson(this);
    }

    @Override public boolean equals(Object obj) {
        return (obj instanceof TimeWindow)
                && (isEqual(this.start, ((TimeWindow) obj).start))
                && (isEqual(this.end, ((TimeWindow) obj).end));
    }

    /**
     * Get a formatted time window string. e.g. "17:00~20:00". If no start and end, then null.
     */
    public String formatRange(SimpleDateFormat format) {
        final String sStart = start != null ? format.format(start) : "";
        final String sEnd = end != null ? format.format(end) : "";
        // Examples: with both ends set this gives "17:00~20:00", with only a start "17:00~", and
        // with both null it returns null.
        return (isBlank(sStart) && isBlank(sEnd)) ? null : sStart + "~" + sEnd;
    }

    @Override public String toString() {
        return "TimeWindow(start=" + start + ", end=" + end + ")";
    }
}
