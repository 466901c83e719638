/*
 * Room entity for the "smses" table, recording a text message to send to a phone number for a
 * task. Room fills rows through the setters. New rows are built with create, which sets status to
 * PENDING and leaves uid at zero so Room assigns the key on insert. SmsStatus is a Labeled enum
 * whose value strings match the constant names.
 */
package com.teltedex.sdk.core.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.util.Date;

@Entity(
        tableName = "smses"
)
public class Sms {
    @ColumnInfo(name = "uid") @PrimaryKey(autoGenerate = true) private long uid;
    @ColumnInfo(name = "phone_number") private String phoneNumber;
    @ColumnInfo(name = "status") private SmsStatus status;
    @ColumnInfo(name = "text") private String text;
    @ColumnInfo(name = "send_date") private Date sendDate;
    @ColumnInfo(name = "task_id") private String taskId;

    public static Sms create(String phoneNumber, String taskId, String text, Date sendDate) {
        Sms result = new Sms();
        result.phoneNumber = phoneNumber;
        result.taskId = taskId;
        result.text = text;
        result.sendDate = sendDate;
        // Every newly created message starts as PENDING; later changes go through setStatus.
        result.status = SmsStatus.PENDING;
        return result;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public SmsStatus getStatus() {
        return status;
    }

    public void setStatus(SmsStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "Sms(uid=" + uid + ", phoneNumber=" + phoneNumber + ", taskId=" + taskId + ", text=" + text + ", sendDate=" + sendDate + ", status=" + status + ")";
    }

    /**
     * Each constant's value equals its own name, so getValue and name() return the same string.
     */
    public enum SmsStatus implements Labeled {
        PENDING("PENDING"),
        TIMEOVER("TIMEOVER"),
        SENT("SENT");
        private final String value;
        SmsStatus(String value) {
            this.value = value;
        }

        @Override public String getValue() {
            return value;
        }
    }
}
