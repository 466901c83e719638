/*
 * Concrete database behind AppDatabase: it creates, drops, checks and clears the four tables and
 * lazily builds one DAO object of each kind. createOpenHelper plugs a RoomOpenHelper delegate for
 * schema version 9 into the configured SQLite helper factory. On a fresh file createAllTables
 * runs; on each open, foreign keys are switched on and the invalidation tracker starts. After a
 * migration, validateMigration compares every table against its expected shape.
 */
package com.teltedex.sdk.core.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field stays null until its getter is first called, and is volatile so the unlocked
   * null check in that getter sees a fully constructed object.
   */
  private volatile SmsDao _smsDao;

  private volatile SmsChunkDao _smsChunkDao;

  private volatile RunSheetCacheDao _runSheetCacheDao;

  private volatile TaskCacheDao _taskCacheDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 9 passed here ties the schema checks below to version 9, the version in AppDatabase's
    // @Database annotation; the string after the delegate is the same literal that createAllTables
    // stores in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // sms_chunk.sms_id points at smses.uid and task_cache.run_sheet_id at
        // run_sheet_cache.run_sheet_id, and each referencing column gets its own index. Names are
        // backquoted because some, like index, are SQL keywords.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `smses` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `phone_number` TEXT, `status` TEXT, `text` TEXT, `send_date` INTEGER, `task_id` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sms_chunk` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `sms_id` INTEGER, `status` TEXT, `message` TEXT, `index` INTEGER, `total` INTEGER, FOREIGN KEY(`sms_id`) REFERENCES `smses`(`uid`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE  INDEX `index_sms_chunk_sms_id` ON `sms_chunk` (`sms_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `run_sheet_cache` (`run_sheet_id` TEXT, `schedule_name` TEXT, `departure_time` INTEGER, `warehouse` TEXT, `version` INTEGER, `updated_at` INTEGER, `created_at` INTEGER, `task_ids` TEXT, PRIMARY KEY(`run_sheet_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `task_cache` (`task_id` TEXT, `run_sheet_id` TEXT, `task` TEXT, PRIMARY KEY(`task_id`), FOREIGN KEY(`run_sheet_id`) REFERENCES `run_sheet_cache`(`run_sheet_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE  INDEX `index_task_cache_run_sheet_id` ON `task_cache` (`run_sheet_id`)");
        // A fixed row in room_master_table records the schema's identity string, which
        // RoomOpenHelper compares on open with the literal passed to it below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"370923da019ae5170cf47854687ac131\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Removes the four entity tables but leaves room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `smses`");
        _db.execSQL("DROP TABLE IF EXISTS `sms_chunk`");
        _db.execSQL("DROP TABLE IF EXISTS `run_sheet_cache`");
        _db.execSQL("DROP TABLE IF EXISTS `task_cache`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs the callbacks registered on the builder after the tables are first created;
        // mCallbacks is checked because it may be null when none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the connection first, then turns on foreign keys, which SQLite keeps off per
        // connection by default. It then sets up the invalidation tracker on this connection
        // before running any user callbacks.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // For each table it builds the expected columns (name, type, not-null flag, primary-key
        // position) and foreign keys, reads the real shape with TableInfo.read, and throws on any
        // difference. A migration that leaves a column or key wrong therefore fails at open, with
        // both shapes in the message. Example: the trailing 1 marks uid as the first primary-key
        // column; 0 means the column is not in the key.
        final HashMap<String, TableInfo.Column> _columnsSmses = new HashMap<String, TableInfo.Column>(6);
        _columnsSmses.put("uid", new TableInfo.Column("uid", "INTEGER", false, 1));
        _columnsSmses.put("phone_number", new TableInfo.Column("phone_number", "TEXT", false, 0));
        _columnsSmses.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsSmses.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsSmses.put("send_date", new TableInfo.Column("send_date", "INTEGER", false, 0));
        _columnsSmses.put("task_id", new TableInfo.Column("task_id", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSmses = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoSmses = new TableInfo("smses", _columnsSmses, _foreignKeysSmses);
        final TableInfo _existingSmses = TableInfo.read(_db, "smses");
        if (! _infoSmses.equals(_existingSmses)) {
          throw new IllegalStateException("Migration didn't properly handle smses(com.teltedex.sdk.core.model.Sms).\n"
                  + " Expected:\n" + _infoSmses + "\n"
                  + " Found:\n" + _existingSmses);
        }
        final HashMap<String, TableInfo.Column> _columnsSmsChunk = new HashMap<String, TableInfo.Column>(6);
        _columnsSmsChunk.put("uid", new TableInfo.Column("uid", "INTEGER", false, 1));
        _columnsSmsChunk.put("sms_id", new TableInfo.Column("sms_id", "INTEGER", false, 0));
        _columnsSmsChunk.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsSmsChunk.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsSmsChunk.put("index", new TableInfo.Column("index", "INTEGER", false, 0));
        _columnsSmsChunk.put("total", new TableInfo.Column("total", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSmsChunk = new HashSet<TableInfo.ForeignKey>(1);
        // Exactly one foreign key is expected: sms_id to smses.uid with NO ACTION on update and
        // delete, as in createAllTables.
        _foreignKeysSmsChunk.add(new TableInfo.ForeignKey("smses", "NO ACTION", "NO ACTION", Arrays.asList("sms_id"), Arrays.asList("uid")));
        final TableInfo _infoSmsChunk = new TableInfo("sms_chunk", _columnsSmsChunk, _foreignKeysSmsChunk);
        final TableInfo _existingSmsChunk = TableInfo.read(_db, "sms_chunk");
        if (! _infoSmsChunk.equals(_existingSmsChunk)) {
          throw new IllegalStateException("Migration didn't properly handle sms_chunk(com.teltedex.sdk.core.model.SmsChunk).\n"
                  + " Expected:\n" + _infoSmsChunk + "\n"
                  + " Found:\n" + _existingSmsChunk);
        }
        final HashMap<String, TableInfo.Column> _columnsRunSheetCache = new HashMap<String, TableInfo.Column>(8);
        // The not-null flag is false even for this primary key, because the CREATE statement
        // declares no NOT NULL on run_sheet_id.
        _columnsRunSheetCache.put("run_sheet_id", new TableInfo.Column("run_sheet_id", "TEXT", false, 1));
        _columnsRunSheetCache.put("schedule_name", new TableInfo.Column("schedule_name", "TEXT", false, 0));
        _columnsRunSheetCache.put("departure_time", new TableInfo.Column("departure_time", "INTEGER", false, 0));
        _columnsRunSheetCache.put("warehouse", new TableInfo.Column("warehouse", "TEXT", false, 0));
        _columnsRunSheetCache.put("version", new TableInfo.Column("version", "INTEGER", false, 0));
        _columnsRunSheetCache.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", false, 0));
        _columnsRunSheetCache.put("created_at", new TableInfo.Column("created_at", "INTEGER", false, 0));
        _columnsRunSheetCache.put("task_ids", new TableInfo.Column("task_ids", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRunSheetCache = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoRunSheetCache = new TableInfo("run_sheet_cache", _columnsRunSheetCache, _foreignKeysRunSheetCache);
        final TableInfo _existingRunSheetCache = TableInfo.read(_db, "run_sheet_cache");
        if (! _infoRunSheetCache.equals(_existingRunSheetCache)) {
          throw new IllegalStateException("Migration didn't properly handle run_sheet_cache(com.teltedex.sdk.core.model.RunSheetCache).\n"
                  + " Expected:\n" + _infoRunSheetCache + "\n"
                  + " Found:\n" + _existingRunSheetCache);
        }
        final HashMap<String, TableInfo.Column> _columnsTaskCache = new HashMap<String, TableInfo.Column>(3);
        _columnsTaskCache.put("task_id", new TableInfo.Column("task_id", "TEXT", false, 1));
        _columnsTaskCache.put("run_sheet_id", new TableInfo.Column("run_sheet_id", "TEXT", false, 0));
        _columnsTaskCache.put("task", new TableInfo.Column("task", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskCache = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTaskCache.add(new TableInfo.ForeignKey("run_sheet_cache", "NO ACTION", "NO ACTION", Arrays.asList("run_sheet_id"), Arrays.asList("run_sheet_id")));
        final TableInfo _infoTaskCache = new TableInfo("task_cache", _columnsTaskCache, _foreignKeysTaskCache);
        final TableInfo _existingTaskCache = TableInfo.read(_db, "task_cache");
        if (! _infoTaskCache.equals(_existingTaskCache)) {
          throw new IllegalStateException("Migration didn't properly handle task_cache(com.teltedex.sdk.core.model.TaskCache).\n"
                  + " Expected:\n" + _infoTaskCache + "\n"
                  + " Found:\n" + _existingTaskCache);
        }
      }
    }, "370923da019ae5170cf47854687ac131");
    // Uses the configuration's own file name and helper factory, so the SQLite implementation
    // chosen on the builder is kept; the callback above drives creation, open and migration
    // checks.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread, because it rewrites and vacuums the whole file;
    // assertNotMainThread enforces this before any work starts.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Foreign keys are checked at commit, so the order of the deletes does not matter.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `smses`");
      _db.execSQL("DELETE FROM `sms_chunk`");
      _db.execSQL("DELETE FROM `run_sheet_cache`");
      _db.execSQL("DELETE FROM `task_cache`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction rolls back if setTransactionSuccessful was not reached. The checkpoint runs
      // through query and its cursor is closed at once, since only its side effect is wanted.
      // VACUUM cannot run inside a transaction, so it is skipped while an outer one is still open.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Names the four tables whose changes the tracker watches, so observers of any of them are
    // notified.
    return new InvalidationTracker(this, "smses", "sms_chunk", "run_sheet_cache", "task_cache");
  }

  @Override
  public SmsDao getSmsDao() {
    // The fast path returns the existing DAO without locking; the locked path ensures only one
    // SmsDaoImpl is built for this database.
    if (_smsDao != null) {
      return _smsDao;
    } else {
      synchronized(this) {
        if(_smsDao == null) {
          _smsDao = new SmsDaoImpl(this);
        }
        return _smsDao;
      }
    }
  }

  @Override
  public SmsChunkDao getSmsChunkDao() {
    // Same lazy, double-checked creation as getSmsDao.
    if (_smsChunkDao != null) {
      return _smsChunkDao;
    } else {
      synchronized(this) {
        if(_smsChunkDao == null) {
          _smsChunkDao = new SmsChunkDaoImpl(this);
        }
        return _smsChunkDao;
      }
    }
  }

  @Override
  public RunSheetCacheDao getRunSheetCacheDao() {
    // Same lazy, double-checked creation as getSmsDao.
    if (_runSheetCacheDao != null) {
      return _runSheetCacheDao;
    } else {
      synchronized(this) {
        if(_runSheetCacheDao == null) {
          _runSheetCacheDao = new RunSheetCacheDaoImpl(this);
        }
        return _runSheetCacheDao;
      }
    }
  }

  @Override
  public TaskCacheDao getTaskCacheDao() {
    // Same lazy, double-checked creation as getSmsDao.
    if (_taskCacheDao != null) {
      return _taskCacheDao;
    } else {
      synchronized(this) {
        if(_taskCacheDao == null) {
          _taskCacheDao = new TaskCacheDaoImpl(this);
        }
        return _taskCacheDao;
      }
    }
  }
}
