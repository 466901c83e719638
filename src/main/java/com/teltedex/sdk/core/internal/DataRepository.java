/*
 * Serves run-sheet reads and changes from an in-memory RunSheetCache and mirrors each change into
 * the database's cache repository. Each DataStore call first passes through ensureLoaded, which
 * fills the memory cache from the database once. It then computes its result from memory and only
 * after that runs a database write through runSafely. The returned list therefore reflects the
 * in-memory change even when the database write fails. Change listeners are held by the in-memory
 * cache.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.DataStore;
import com.teltedex.sdk.core.RunSheetChangeListener;
import com.teltedex.sdk.core.database.AppDatabase;
import com.teltedex.sdk.core.model.RunSheet;
import com.teltedex.sdk.core.model.RunSheetList;
import com.teltedex.sdk.core.model.Task;
import com.teltedex.sdk.core.model.TaskOrderCache;

import java.util.List;
import java.util.Map;

public class DataRepository implements DataStore {
  final AppDatabase database;

  private volatile boolean initialized = false;
  /**
   * In-memory copy of the run sheets. InitTask fills it once, and the DataStore methods read and
   * change it.
   */
  final RunSheetCache cache;

  public DataRepository(AppDatabase database) {
    this.database = database;
    this.cache = new RunSheetCache(new RunSheetList());
  }

  // Runs a database task; on failure the cached run sheets are cleared.
  private void runSafely(Runnable task) {
    try {
      task.run();
    } catch (Throwable throwable) {
      // The throwable is not rethrown, so a failed task does not reach the caller unless deleteAll
      // itself throws.
      throwable.printStackTrace();
      database.getCacheRepository().deleteAll();
    }
  }

  // Fills the in-memory cache from the database on first access.
  private RunSheetCache ensureLoaded() {
    // This is double-checked locking. The volatile flag lets later calls skip the lock, and the
    // second check stops two threads that both saw false from loading twice. The flag is set even
    // when the load fails, so a failed load is never retried.
    if (!initialized) {
      synchronized (this) {
        if (!initialized) {
          runSafely(InitTask.create(this));
          initialized = true;
        }
      }
    }
    return cache;
  }

  @Override public RunSheetList getCurrent() {
    // Only reads; unlike the other queries it writes nothing back to the database.
    return ensureLoaded().getCurrent();
  }

  @Override public RunSheetList getDefault() {
    RunSheetList ret = ensureLoaded().getDefault();
    runSafely(DatabaseRunnable.create(database.getCacheRepository()));
    return ret;
  }

  @Override public RunSheetList findAll(List<RunSheet> runSheets) {
    RunSheetList ret = ensureLoaded().findAll(runSheets);
    runSafely(ListRunnable.create(this, runSheets));
    return ret;
  }

  /**
   * Replaces the whole stored set: deleteAll, then insert the list as an array. An empty list
   * leaves the store empty.
   */
  static void replaceCachedRunSheets(DataRepository repository, List<RunSheet> runSheets) {
    repository.database.getCacheRepository().deleteAll();
    repository.database.getCacheRepository().insertAll(runSheets.toArray(new RunSheet[runSheets.size()]));
  }

  @Override public RunSheetList findByItem(RunSheet item) {
    RunSheetList ret = ensureLoaded().findByItem(item);
    runSafely(EntityUpdateRunnable.create(this, item));
    return ret;
  }

  static void updateCachedRunSheet(DataRepository repository, RunSheet item) {
    repository.database.getCacheRepository().insertAll(item);
  }

  @Override public RunSheetList save(RunSheet item) {
    RunSheetList ret = ensureLoaded().save(item);
    runSafely(EntityRemoveRunnable.create(this, item));
    return ret;
  }

  static void deleteCachedRunSheet(DataRepository repository, RunSheet item) {
    // Mirrors save, which changes only run sheets already cached.
    repository.database.getCacheRepository().updateAll(item);
  }

  @Override public RunSheetList findById(String id) {
    RunSheetList ret = ensureLoaded().findById(id);
    runSafely(KeyRunnable.create(this, id));
    return ret;
  }

  static void deleteCachedById(DataRepository repository, String id) {
    repository.database.getCacheRepository().deleteByIds(id);
  }

  @Override
  public RunSheetList queryWith(String id, List<Task> tasks) {
    RunSheetList ret = ensureLoaded().queryWith(id, tasks);
    runSafely(NamedListRunnable.create(this, id, tasks));
    return ret;
  }

  static void updateCachedTasks(DataRepository repository, String id, List<Task> tasks) {
    repository.database.getCacheRepository().saveTasks(id, tasks);
  }

  @Override
  public RunSheetList loadWith(String id, List<String> tasks) {
    RunSheetList ret = ensureLoaded().loadWith(id, tasks);
    runSafely(KeyedListRunnable.create(this, id, tasks));
    return ret;
  }

  static void updateCachedTaskIds(DataRepository repository, String id, List<String> tasks) {
    // Fully qualified because the bare name RunSheetCache refers to this package's in-memory cache
    // class, while this is the stored entity type.
    com.teltedex.sdk.core.model.RunSheetCache entity = repository.database.getRunSheetCacheDao().findByRunSheetId(id);
    // If no entity is stored for the id, nothing is written, although the in-memory cache may
    // already have changed.
    if (entity != null) {
      entity.setTaskIds(new TaskOrderCache(tasks));
      repository.database.getRunSheetCacheDao().update(entity);
    }
  }

  @Override
  public RunSheetList queryBy(Map<String, List<Task>> map) {
    RunSheetList ret = ensureLoaded().queryBy(map);
    runSafely(MapRunnable.create(this, map));
    return ret;
  }

  static void updateAllCachedTasks(DataRepository repository, Map<String, List<Task>> map) {
    repository.database.getCacheRepository().saveTaskMap(map);
  }

  @Override
  public void addChangeListener(RunSheetChangeListener listener) {
    // Registration skips ensureLoaded, so adding a listener does not trigger the database load.
    cache.addChangeListener(listener);
  }

  @Override
  public boolean removeChangeListener(RunSheetChangeListener listener) {
    return cache.removeChangeListener(listener);
  }
}
