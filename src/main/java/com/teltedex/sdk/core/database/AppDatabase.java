/*
 * Declares the Room database that holds four tables (SMS messages, their chunks, cached run sheets
 * and cached tasks) and hands out one process-wide instance with one repository per instance.
 * getInstance builds the database lazily from the application context. getCacheRepository wraps
 * the run-sheet and task DAOs of that same instance, so callers reach it through getInstance
 * first.
 */
package com.teltedex.sdk.core.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;

import com.teltedex.sdk.core.model.RunSheetCache;
import com.teltedex.sdk.core.model.Sms;
import com.teltedex.sdk.core.model.SmsChunk;
import com.teltedex.sdk.core.model.TaskCache;

@Database(
        entities = {
                Sms.class,
                SmsChunk.class,
                RunSheetCache.class,
                TaskCache.class
        },
        version = 9)
@TypeConverters({DateConverter.class, EnumConverter.class, ModelConverters.class})
public abstract class AppDatabase extends RoomDatabase {

    public abstract SmsDao getSmsDao();

    public abstract SmsChunkDao getSmsChunkDao();

    public abstract RunSheetCacheDao getRunSheetCacheDao();

    public abstract TaskCacheDao getTaskCacheDao();

    // singleton object
    private static volatile AppDatabase instance;

    // Null until the first getCacheRepository call; volatile so the unlocked first check sees a
    // fully built repository.
    private volatile RunSheetRepository cacheRepository;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The outer null check skips the lock once the database exists, and the inner
                    // check stops two threads that both saw null from building two databases. The
                    // application context is used so the singleton does not keep the caller's
                    // context alive.
                    instance = Room.databaseBuilder(
                            context.getApplicationContext(), AppDatabase.class, "teltedex_core_db"
                    ).build();
                }
            }
        }
        return instance;
    }

    // repository
    public RunSheetRepository getCacheRepository() {
        if (cacheRepository == null) {
            synchronized (this) {
                if (cacheRepository == null) {
                    cacheRepository = new RunSheetRepository(getRunSheetCacheDao(), getTaskCacheDao());
                }
            }
        }
        return cacheRepository;
    }
}
