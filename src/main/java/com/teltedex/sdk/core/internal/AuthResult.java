/*
 * Parcelable state of one login attempt: the driver, a label, the company, an error and a status.
 * Login tasks move the status from EMPTY to EXECUTED and then to SUCCESS, ERROR or CANCELLED. The
 * object travels as an intent extra in login-state broadcasts.
 */
package com.teltedex.sdk.core.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.VroongTmsError;
import com.teltedex.sdk.core.model.Company;
import com.teltedex.sdk.core.model.Driver;

public abstract class AuthResult implements Parcelable {

    private Driver session;
    /**
     * Volatile because a cancelling thread and the login worker read and set it concurrently;
     * every new instance starts as EMPTY.
     */
    private volatile Status          status = Status.EMPTY;
    private String                   label;
    private Company account;
    private VroongTmsError            error;

    public enum Status {
        EMPTY, EXECUTED, SUCCESS, ERROR, CANCELLED
    }

    public AuthResult() {}

    /**
     * Must read in exactly the order writeToParcel writes: session, status ordinal, label,
     * account, error.
     */
    protected AuthResult(Parcel source) {
        session = source.readParcelable(Driver.class.getClassLoader());
        // Status is carried as its ordinal, so reordering the enum constants changes how existing
        // parcels decode; for example, CANCELLED is written as 4.
        status = Status.values()[source.readInt()];
        label = source.readString();
        account = source.readParcelable(Company.class.getClassLoader());
        error = source.readParcelable(VroongTmsError.class.getClassLoader());
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Driver getSession() {
        return session;
    }

    public void setSession(Driver model) {
        session = model;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Company getAccount() {
        return account;
    }

    public void setAccount(Company account) {
        this.account = account;
    }

    public VroongTmsError getError() {
        return error;
    }

    public void setError(VroongTmsError error) {
        this.error = error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(session, flags);
        dest.writeInt(status.ordinal());
        dest.writeString(label);
        dest.writeParcelable(account, flags);
        dest.writeParcelable(error, flags);
    }

    /**
     * Equal when all five fields match through StringUtils.isEqual; LoginTask.equals relies on
     * this to decide whether two tasks are the same.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof AuthResult)) {
            return false;
        }
        AuthResult rhs = (AuthResult) o;
        return StringUtils.isEqual(getSession(), rhs.getSession())
            && StringUtils.isEqual(getLabel(), rhs.getLabel())
            && StringUtils.isEqual(getError(), rhs.getError())
            && StringUtils.isEqual(getStatus(), rhs.getStatus())
            && StringUtils.isEqual(getAccount(), rhs.getAccount());
    }
}
