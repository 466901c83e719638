/*
 * Success handler that casts the result to a list of RunSheet, an unchecked cast, and hands it to
 * findAll on the DataStore given at creation. fetchRunSheets attaches it so it runs on the IO
 * looper.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.ApiCall.SuccessHandler;
import com.teltedex.sdk.core.DataStore;
import com.teltedex.sdk.core.model.RunSheet;

import java.util.List;

final class RepositoryListCallback implements SuccessHandler {
    private final DataStore repository;

    private RepositoryListCallback(DataStore repository) {
        this.repository = repository;
    }

    public static SuccessHandler create(DataStore repository) {
        return new RepositoryListCallback(repository);
    }

    @Override
    public void onSuccess(Object result) {
        repository.findAll((List<RunSheet>) result);
    }
}
