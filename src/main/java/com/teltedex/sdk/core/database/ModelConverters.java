/*
 * Converts Task, Warehouse and TaskOrderCache to and from strings for Room columns, using each
 * type's own toJson and fromJson. Parsing catches any Throwable from fromJson, errors included,
 * and rethrows it as an IllegalArgumentException that keeps the original as its cause, so callers
 * see one exception type for unreadable stored text.
 */
package com.teltedex.sdk.core.database;

import android.arch.persistence.room.TypeConverter;

import com.teltedex.sdk.core.model.Task;
import com.teltedex.sdk.core.model.TaskOrderCache;
import com.teltedex.sdk.core.model.Warehouse;

public class ModelConverters {
  @TypeConverter
  public static Task parseTask(String data) {
    try {
      return Task.fromJson(data);
    } catch (Throwable e) {
      throw new IllegalArgumentException("Invalid task format", e);
    }
  }

  /**
   * There is no null check, so a null argument throws NullPointerException at toJson; the other
   * serialize methods behave the same way.
   */
  @TypeConverter
  public static String serializeTask(Task task) {
    return task.toJson();
  }

  @TypeConverter
  public static Warehouse parseWarehouse(String data) {
    try {
      return Warehouse.fromJson(data);
    } catch (Throwable e) {
      throw new IllegalArgumentException("Invalid warehouse format", e);
    }
  }

  @TypeConverter
  public static String serializeWarehouse(Warehouse warehouse) {
    return warehouse.toJson();
  }

  @TypeConverter
  public static TaskOrderCache parseTaskOrder(String data) {
    try {
      return TaskOrderCache.fromJson(data);
    } catch (Throwable e) {
      throw new IllegalArgumentException("Invalid task order format", e);
    }
  }

  @TypeConverter
  public static String serializeTaskOrder(TaskOrderCache taskOrder) {
    return taskOrder.toJson();
  }
}
