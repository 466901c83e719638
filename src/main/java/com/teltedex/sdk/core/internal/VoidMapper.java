/*
 * Shared mapper that discards any result and returns null. This lets uploadItems expose a batch's
 * List<Void> as a single ApiCall<Void>.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.internal.network.MappedCall;

final class VoidMapper implements MappedCall.Mapper {
    private static final VoidMapper instance = new VoidMapper();

    private VoidMapper() {
    }

    public static MappedCall.Mapper getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object result) {
        return (Void) null;
    }
}
