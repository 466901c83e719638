/*
 * Room entity for the "sms_chunk" table, holding one row per part of a message and tied to its Sms
 * row through sms_id. The foreign key requires the parent Sms row to exist before a chunk is
 * inserted, so the Sms uid must be known first. The index on sms_id supports looking up all chunks
 * of one message. Each chunk carries its own status through SmsChunkStatus, along with the index
 * and total passed to create.
 */
package com.teltedex.sdk.core.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

@Entity(
        tableName = "sms_chunk",
        foreignKeys = {
                @ForeignKey(entity = Sms.class, parentColumns = "uid", childColumns = "sms_id")
        },
        indices = {
                @Index(value = "sms_id")
        })
public class SmsChunk {
    @ColumnInfo(name = "uid")
    @PrimaryKey(autoGenerate = true) private long uid;
    // Not generated; create copies it from the parent Sms uid.
    @ColumnInfo(name = "sms_id") private long smsId;
    @ColumnInfo(name = "status") private SmsChunkStatus status;
    @ColumnInfo(name = "message") private String message;
    @ColumnInfo(name = "index") private int index;
    @ColumnInfo(name = "total") private int total;

    // smsUid must be the uid of a stored Sms or the foreign key rejects the insert; status always
    // starts at PENDING.
    public static SmsChunk create(long smsUid, String message, int index, int total) {
        SmsChunk result = new SmsChunk();
        result.smsId = smsUid;
        result.status = SmsChunkStatus.PENDING;
        result.message = message;
        result.index = index;
        result.total = total;
        return result;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getSmsId() {
        return smsId;
    }

    public void setSmsId(long smsId) {
        this.smsId = smsId;
    }

    public SmsChunkStatus getStatus() {
        return status;
    }

    public void setStatus(SmsChunkStatus status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "ReservedSmsResult(uid=" + uid + ", smsUid=" + smsId + ", status=" + status + ", message=" + message + ", index=" + index + ", total=" + total + ")";
    }

    // Per-chunk states: PENDING, SENT, DELIVERED and several error codes. Each value string equals
    // the constant's name.
    public enum SmsChunkStatus implements Labeled {
        PENDING("PENDING"),
        SENT("SENT"),
        DELIVERED("DELIVERED"),
        ERROR_PERMISSION("ERROR_PERMISSION"),
        ERROR_GENERIC("ERROR_GENERIC"),
        ERROR_NO_SERVICE("ERROR_NO_SERVICE"),
        ERROR_NULL_PDU("ERROR_NULL_PDU"),
        ERROR_RADIO_OFF("ERROR_RADIO_OFF"),
        ERROR_UNKNOWN("ERROR_UNKNOWN");
        private final String value;
        SmsChunkStatus(String value) {
            this.value = value;
        }

        @Override public String getValue() {
            return value;
        }
    }
}
