// Small replacement for Crashlytics / Fabric, a library no registry serves; written from its callers. A plain stand-in: it records and sends nothing (crash reporting is a host service not rebuilt).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
}
