/*
 * Maps the status enums of Sms and SmsChunk to and from string codes for Room. Each status is
 * stored as its getValue() string rather than its enum name, so renaming a constant does not
 * change stored rows.
 */
package com.teltedex.sdk.core.database;

import android.arch.persistence.room.TypeConverter;

import com.teltedex.sdk.core.model.Sms;
import com.teltedex.sdk.core.model.SmsChunk;

public class EnumConverter {

    @TypeConverter
    public static Sms.SmsStatus smsStatusFromCode(String code) {
        // Linear search over every constant; a stored code that matches none throws
        // IllegalArgumentException, so an unknown status in the table fails the read instead of
        // becoming null.
        for (Sms.SmsStatus status : Sms.SmsStatus.values()) {
            if (status.getValue().equals(code)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Invalid code : " + code);
    }

    @TypeConverter
    public static String smsStatusToCode(Sms.SmsStatus status) {
        return status.getValue();
    }

    @TypeConverter
    public static SmsChunk.SmsChunkStatus chunkStatusFromCode(String code) {
        for (SmsChunk.SmsChunkStatus status : SmsChunk.SmsChunkStatus.values()) {
            if (status.getValue().equals(code)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Invalid code : " + code);
    }

    @TypeConverter
    public static String chunkStatusToCode(SmsChunk.SmsChunkStatus status) {
        return status.getValue();
    }
}
