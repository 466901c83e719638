/*
 * Holds one RunSheetRepository and, when run, calls its deleteAll, so that a full wipe of the
 * repository can be handed to a Handler or executor.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.database.RunSheetRepository;

final class DatabaseRunnable implements Runnable {

    private final RunSheetRepository database;

    private DatabaseRunnable(RunSheetRepository database) {
        this.database = database;
    }

    public static Runnable create(RunSheetRepository database) {
        return new DatabaseRunnable(database);
    }

    @Override
    public void run() {
        database.deleteAll();
    }
}
