// Small replacement for Crashlytics / Fabric, a library no registry serves; written from its callers. A plain stand-in: it records and sends nothing (crash reporting is a host service not rebuilt).
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    private Fabric() {
    }

    /** Sets up Fabric once with the given kits; later calls return the same instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) singleton = new Fabric();
        return singleton;
    }
}
