/*
 * Holds a driver model, a label, a status and an error for one operation, and writes them to a
 * Parcel so the state can travel as an Intent extra. The status starts as EMPTY and is volatile,
 * so a change made on a worker thread is seen by readers on other threads. The model and label are
 * set only in the constructor.
 */
package com.teltedex.sdk.core.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltedex.sdk.core.VroongTmsError;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.model.Driver;

public class OperationState implements Parcelable {
    public enum OperationStatus {
        EMPTY,
        EXECUTED,
        SUCCESS,
        ERROR,
        CANCELLED
    }

    private String label;
    private volatile OperationStatus state = OperationStatus.EMPTY;
    private Driver model;
    private VroongTmsError error;

    public OperationState(Driver model, String label) {
        this.label = label;
        this.model = model;
    }

    public OperationStatus getState() {
        return state;
    }

    public void setState(OperationStatus state) {
        this.state = state;
    }

    public Driver getModel() {
        return model;
    }

    public String getLabel() {
        return label;
    }

    public VroongTmsError getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(model, flags);
        // The status is written as its ordinal, so reading it back depends on the enum constants
        // keeping their declaration order.
        dest.writeInt(state.ordinal());
        dest.writeString(label);
        dest.writeParcelable(error, flags);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof OperationState)) {
            return false;
        }

        final OperationState another = (OperationState) obj;
        // Two states are equal only when model, label, error and status all match.
        return StringUtils.equal(getModel(), another.getModel())
                && StringUtils.equal(getLabel(), another.getLabel())
                && StringUtils.equal(getError(), another.getError())
                && StringUtils.equal(getState(), another.getState());
    }
}
