/*
 * Pairs a Parcel2 contact with a ParcelStatus address and carries them across a Parcel. The
 * address is written before the contact, and the private constructor reads them back in that same
 * order. Either field may be null, since writeParcelable and readParcelable both accept it.
 */
package com.teltedex.sdk.ui.common.component.recipient;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltedex.sdk.core.model.Parcel2;
import com.teltedex.sdk.core.model.ParcelStatus;

public final class RecipientEntry implements Parcelable {

  private final ParcelStatus address;
  private final Parcel2 contact;

  public RecipientEntry(Parcel2 contact, ParcelStatus address) {
    this.address = address;
    this.contact = contact;
  }

  public ParcelStatus getAddress() {
    return this.address;
  }

  public Parcel2 getContact() {
    return this.contact;
  }

  /**
   * The read order must match writeToParcel (address, then contact); swapping one without the
   * other breaks unparcelling.
   */
  private RecipientEntry(Parcel in) {
    this.address = in.readParcelable(ParcelStatus.class.getClassLoader());
    this.contact = in.readParcelable(Parcel2.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeParcelable(this.address, i);
    parcel.writeParcelable(this.contact, i);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Raw Parcelable.Creator used by Android to rebuild entries, including elements of the list in
   * AlternativeRecipients.
   */
  public static final Creator<RecipientEntry> CREATOR = new Parcelable.Creator() {
    @Override
    public RecipientEntry createFromParcel(Parcel parcel) {
      return new RecipientEntry(parcel);
    }

    @Override
    public RecipientEntry[] newArray(int i) {
      return new RecipientEntry[i];
    }
  };
}
