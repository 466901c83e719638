/*
 * Loads every run sheet from the database's cache repository into the repository's in-memory
 * cache; DataRepository runs it once on first access.
 */
package com.teltedex.sdk.core.internal;

final class InitTask implements Runnable {
  private final DataRepository owner;

  private InitTask(DataRepository owner) {
    this.owner = owner;
  }

  public static Runnable create(DataRepository owner) {
    return new InitTask(owner);
  }

  @Override public void run() {
    owner.cache.findAll(owner.database.getCacheRepository().getAll());
  }
}
