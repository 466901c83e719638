/*
 * Listener that is called with the previous and the new Driver; it is registered through the SDK's
 * addModelListener.
 */
package com.teltedex.sdk.core;

import com.teltedex.sdk.core.model.Driver;

public interface ModelChangeListener {
    void onChanged(Driver oldValue, Driver newValue);
}
