/*
 * Holds a Task together with a list of RecipientEntry objects and carries them across a Parcel.
 * writeToParcel writes the Task then the list; the private Parcel constructor reads them back in
 * that same order through CREATOR. The getters return the stored references, not copies.
 */
package com.teltedex.sdk.ui.common.component.recipient;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltedex.sdk.core.model.Parcel2;
import com.teltedex.sdk.core.model.Task;

import java.util.ArrayList;
import java.util.List;

public final class AlternativeRecipients implements Parcelable {

  private final Task contact;
  private final List<RecipientEntry> entries;

  public AlternativeRecipients(Task contact, List<RecipientEntry> entries) {
    this.contact = contact;
    this.entries = entries;
  }

  public Task getContact() {
    return this.contact;
  }

  public List<RecipientEntry> getEntries() {
    return this.entries;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Reads in write order, Task first and then the list; the entries are read into a new ArrayList
   * using the class loader of Parcel2.
   */
  private AlternativeRecipients(Parcel in) {
    this.contact = in.readParcelable(Task.class.getClassLoader());
    this.entries = new ArrayList<>();
    in.readList(this.entries, Parcel2.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeParcelable(this.contact, i);
    // writeList writes each element by its runtime type, so a list holding anything that cannot be
    // written to a Parcel fails here.
    parcel.writeList(this.entries);
  }


  /**
   * Raw Creator type with typed methods; Android uses it to rebuild instances and arrays of them.
   */
  public static final Creator<AlternativeRecipients> CREATOR = new Creator() {

    @Override
    public AlternativeRecipients createFromParcel(Parcel parcel) {
      return new AlternativeRecipients(parcel);
    }

    @Override
    public AlternativeRecipients[] newArray(int i) {
      return new AlternativeRecipients[i];
    }
  };
}
