/*
 * Success handler that casts the result to RunSheet and passes it to save on the DataStore given
 * at creation. fetchItem attaches it so it runs on the database looper once the run sheet has been
 * fetched.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.ApiCall.SuccessHandler;
import com.teltedex.sdk.core.DataStore;
import com.teltedex.sdk.core.model.RunSheet;

final class RepositoryDeleteCallback implements SuccessHandler {
    private final DataStore repository;

    private RepositoryDeleteCallback(DataStore repository) {
        this.repository = repository;
    }

    public static SuccessHandler create(DataStore repository) {
        return new RepositoryDeleteCallback(repository);
    }

    @Override
    public void onSuccess(Object result) {
        repository.save((RunSheet) result);
    }
}
