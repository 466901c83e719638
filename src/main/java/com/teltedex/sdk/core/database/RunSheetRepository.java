/*
 * Stores run sheets across two tables: one row per run sheet through RunSheetCacheDao and one per
 * task through TaskCacheDao, with the run sheet row keeping the ordered list of task ids. Writes
 * split each RunSheet into those rows, then delete stored tasks of the same run sheets that the
 * new data no longer lists. getAll joins the rows back together in memory in the stored order.
 * Every public method is synchronized on the repository, so calls through one instance never
 * interleave, but each DAO call is a separate step with no enclosing transaction here.
 */
package com.teltedex.sdk.core.database;

import android.database.sqlite.SQLiteConstraintException;

import com.teltedex.sdk.core.model.RunSheet;
import com.teltedex.sdk.core.model.RunSheetCache;
import com.teltedex.sdk.core.model.Task;
import com.teltedex.sdk.core.model.TaskCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RunSheetRepository {
  private final RunSheetCacheDao dao;

  private final TaskCacheDao taskDao;

  public RunSheetRepository(RunSheetCacheDao dao, TaskCacheDao taskDao) {
    this.dao = dao;
    this.taskDao = taskDao;
  }

  public synchronized void insertAll(RunSheet... runSheets) {
    List<RunSheetCache> runSheetCaches = new ArrayList<>();
    List<TaskCache> taskCaches = new ArrayList<>();
    Set<String> runSheetIds = new HashSet<>();
    Set<String> taskIds = new HashSet<>();
    for (RunSheet runSheet : runSheets) {
      runSheetIds.add(runSheet.getRunSheetId());
      runSheetCaches.add(RunSheetCache.fromRunSheet(runSheet));
      for (Task task : runSheet.getTasks()) {
        taskIds.add(task.getTaskId());
        taskCaches.add(TaskCache.fromTask(task));
      }
    }

    // 不整合なデータを削除
    Set<String> taskIdsToRemove = new HashSet<>(taskDao.getTaskIdsByRunSheetIds(runSheetIds.toArray(new String[runSheetIds.size()])));
    // Stale tasks are the ones stored under these run sheets minus the incoming ones, and they are
    // read before the inserts. For example, with A, B and C stored for run sheet R and A, C and D
    // incoming, only B is deleted.
    taskIdsToRemove.removeAll(taskIds);
    dao.insert(runSheetCaches.toArray(new RunSheetCache[runSheetCaches.size()]));
    taskDao.insert(taskCaches.toArray(new TaskCache[taskCaches.size()]));
    // The delete call is skipped when no task is stale.
    if (taskIdsToRemove.size() > 0) {
      taskDao.deleteByTaskIds(taskIdsToRemove.toArray(new String[taskIdsToRemove.size()]));
    }
  }

  public synchronized void updateAll(RunSheet... runSheets) {
    List<RunSheetCache> runSheetCaches = new ArrayList<>();
    List<TaskCache> taskCaches = new ArrayList<>();
    Set<String> runSheetIds = new HashSet<>();
    Set<String> taskIds = new HashSet<>();
    for (RunSheet runSheet : runSheets) {
      runSheetIds.add(runSheet.getRunSheetId());
      runSheetCaches.add(RunSheetCache.fromRunSheet(runSheet));
      for (Task task : runSheet.getTasks()) {
        taskIds.add(task.getTaskId());
        taskCaches.add(TaskCache.fromTask(task));
      }
    }

    // 不整合なデータを削除
    Set<String> taskIdsToRemove = new HashSet<>(taskDao.getTaskIdsByRunSheetIds(runSheetIds.toArray(new String[runSheetIds.size()])));
    taskIdsToRemove.removeAll(taskIds);
    // dao.update only changes run sheet rows that already exist, so a run sheet not yet stored is
    // not added here, although its tasks are still passed to taskDao.insert.
    dao.update(runSheetCaches.toArray(new RunSheetCache[runSheetCaches.size()]));
    taskDao.insert(taskCaches.toArray(new TaskCache[taskCaches.size()]));
    if (taskIdsToRemove.size() > 0) {
      taskDao.deleteByTaskIds(taskIdsToRemove.toArray(new String[taskIdsToRemove.size()]));
    }
  }

  public synchronized void deleteByIds(String... runSheetIds) {
    // 不整合なデータを削除
    Set<String> taskIdsToRemove = new HashSet<>(taskDao.getTaskIdsByRunSheetIds(runSheetIds));
    // Tasks are removed before the run sheet rows; when the lookup finds no tasks, the task delete
    // is skipped but the run sheet delete still runs.
    if (taskIdsToRemove.size() > 0) {
      taskDao.deleteByTaskIds(taskIdsToRemove.toArray(new String[taskIdsToRemove.size()]));
    }
    dao.deleteByIds(runSheetIds);
  }

  public synchronized void deleteAll() {
    // Tasks are deleted first and run sheets second, the same order deleteByIds uses.
    taskDao.deleteAll();
    dao.deleteAll();
  }

  public synchronized List<RunSheet> getAll() {
    List<RunSheetCache> runSheetCaches = dao.getAll();
    List<TaskCache> taskCaches = taskDao.getAll();
    // Indexes tasks by run sheet id and then by task id so each lookup below is a single map hit;
    // a later row with the same pair of ids replaces an earlier one.
    Map<String, Map<String, Task>> taskByIdByRunSheetId = new HashMap<>();
    for (TaskCache taskCache : taskCaches) {
      String runSheetId = taskCache.getRunSheetId();
      Map<String, Task> taskById = taskByIdByRunSheetId.get(runSheetId);
      if (taskById == null) {
        taskById = new HashMap<>();
        taskByIdByRunSheetId.put(runSheetId, taskById);
      }
      taskById.put(taskCache.getTaskId(), taskCache.getTask());
    }

    List<RunSheet> runSheets = new ArrayList<>();
    for (RunSheetCache runSheetCache : runSheetCaches) {
      // A run sheet with no task rows gets an empty map, so it passes only if its stored id list
      // is also empty.
      Map<String, Task> taskById = taskByIdByRunSheetId.get(runSheetCache.getRunSheetId());
      if (taskById == null) {
        taskById = new HashMap<>();
      }
      List<Task> tasks = new ArrayList<>();
      // The order comes from the stored task id list, not from the task rows. With ids [T2, T1]
      // and rows T1, T2 and T3, the result is [T2, T1], and T3 is left out.
      for (String taskId : runSheetCache.getTaskIds().getTaskIds()) {
        Task task = taskById.get(taskId);
        // Any listed id without a task row aborts the whole read with IllegalStateException, not
        // just the current run sheet.
        checkConsistency(task, "task for taskId(" + taskId + ")");
        tasks.add(task);
      }
      runSheets.add(new RunSheet(
          runSheetCache.getRunSheetId(),
          runSheetCache.getScheduleName(),
          runSheetCache.getDepartureTime(),
          runSheetCache.getWarehouse(),
          tasks,
          runSheetCache.getVersion(),
          runSheetCache.getUpdatedAt(),
          runSheetCache.getCreatedAt()));
    }
    return runSheets;
  }

  /**
   * Only the map values are used; the keys are ignored. A constraint failure is printed and
   * rethrown, so the caller learns that the update did not apply.
   */
  public synchronized void saveTaskMap(Map<String, List<Task>> taskByTaskId) {
    List<TaskCache> taskCaches = new ArrayList<>();
    // Every list in the map is flattened into one batch, so all the tasks go to a single
    // taskDao.update call.
    for (List<Task> tasks : taskByTaskId.values()) {
      for (Task task : tasks) {
        taskCaches.add(TaskCache.fromTask(task));
      }
    }
    try {
      taskDao.update(taskCaches.toArray(new TaskCache[taskCaches.size()]));
    } catch (SQLiteConstraintException ex) {
      ex.printStackTrace();
      throw ex;
    }
  }

  /**
   * Throws with a message such as: Data consistency error: task for taskId(T9) is null.
   */
  private void checkConsistency(Object o, String message) {
    if (o == null) {
      throw new IllegalStateException("Data consistency error: " + message + " is null");
    }
  }

  /**
   * Writes the tasks the same way as saveTaskMap, but constraint failures are printed and rethrown.
   */
  public synchronized void saveTasks(String runSheetId, List<Task> tasks) {
    List<TaskCache> taskCaches = new ArrayList<>();
    for (Task task : tasks) {
      taskCaches.add(TaskCache.fromTask(task));
    }
    try {
      taskDao.update(taskCaches.toArray(new TaskCache[taskCaches.size()]));
    } catch (SQLiteConstraintException ex) {
      ex.printStackTrace();
      throw ex;
    }
  }
}
