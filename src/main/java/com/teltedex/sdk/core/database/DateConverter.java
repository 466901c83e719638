/*
 * Maps a Date to its epoch-millisecond Long and back, so Room can store dates in INTEGER columns.
 */
package com.teltedex.sdk.core.database;

import android.arch.persistence.room.TypeConverter;

import java.util.Date;

public class DateConverter {

    @TypeConverter
    public static Date toDate(Long timestamp) {
        return new Date(timestamp);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date.getTime();
    }

}
