/*
 * Stateless MappedCall.Mapper, shared as one instance, that ignores its input and always returns
 * null. DriverSyncTask uses it to give its batch a Void result.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.internal.network.MappedCall;

final class NullListMapper implements MappedCall.Mapper {

    private static final NullListMapper INSTANCE = new NullListMapper();

    private NullListMapper() {
    }

    public static MappedCall.Mapper getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object input) {
        return null;
    }
}
