/*
 * Defines three parcelable push-message payload types: an upserted run sheet, a deleted run sheet,
 * and updated tasks on a run sheet. Each carries the run sheet ID, and the task update also
 * carries task IDs. Gson fills the fields from a message payload by their serialized names. Each
 * class's CREATOR rebuilds it from a Parcel by reading fields in the order writeToParcel wrote
 * them.
 */
package com.teltedex.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * TMS push message data.
 */
public interface PushMessage extends Parcelable {

    /**
     * Only a run sheet ID is carried; the class itself is the signal.
     */
    class RunSheetUpsertedMessage implements PushMessage {

        @SerializedName("runSheetId")
        private String runSheetId;

        /**
         * The only constructor reads from a Parcel; no constructor takes the ID directly.
         */
        public RunSheetUpsertedMessage(Parcel in) {
            this.runSheetId = in.readString();
        }

        public String getRunSheetId() {
            return runSheetId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.runSheetId);
        }

        public static final Parcelable.Creator<RunSheetUpsertedMessage> CREATOR
                = new Parcelable.Creator<RunSheetUpsertedMessage>() {
            public RunSheetUpsertedMessage createFromParcel(Parcel in) {
                return new RunSheetUpsertedMessage(in);
            }

            public RunSheetUpsertedMessage[] newArray(int size) {
                return new RunSheetUpsertedMessage[size];
            }
        };

    }

    /**
     * Same fields and parcel layout as RunSheetUpsertedMessage; only the class tells the two
     * apart.
     */
    class RunSheetDeletedMessage implements PushMessage {

        @SerializedName("runSheetId")
        private String runSheetId;

        public RunSheetDeletedMessage(Parcel in) {
            this.runSheetId = in.readString();
        }

        public String getRunSheetId() {
            return runSheetId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.runSheetId);
        }

        public static final Parcelable.Creator<RunSheetDeletedMessage> CREATOR
                = new Parcelable.Creator<RunSheetDeletedMessage>() {
            public RunSheetDeletedMessage createFromParcel(Parcel in) {
                return new RunSheetDeletedMessage(in);
            }

            public RunSheetDeletedMessage[] newArray(int size) {
                return new RunSheetDeletedMessage[size];
            }
        };

    }

    class TaskUpdatedMessage implements PushMessage {

        @SerializedName("runSheetId")
        private String runSheetId;

        @SerializedName("taskIds")
        private List<String> taskIds;

        /**
         * The task IDs go into a new list because readStringList fills an existing list rather
         * than returning one.
         */
        public TaskUpdatedMessage(Parcel in) {
            this.runSheetId = in.readString();
            this.taskIds = new ArrayList<>();
            in.readStringList(this.taskIds);
        }

        public String getRunSheetId() {
            return runSheetId;
        }

        public List<String> getTaskIds() {
            return taskIds;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.runSheetId);
            // Written after the run sheet ID, matching the read order in the constructor.
            dest.writeStringList(this.taskIds);
        }

        public static final Parcelable.Creator<TaskUpdatedMessage> CREATOR
                = new Parcelable.Creator<TaskUpdatedMessage>() {
            public TaskUpdatedMessage createFromParcel(Parcel in) {
                return new TaskUpdatedMessage(in);
            }

            public TaskUpdatedMessage[] newArray(int size) {
                return new TaskUpdatedMessage[size];
            }
        };

    }

}
