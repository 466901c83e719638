// Small replacement for Crashlytics / Fabric, a library no registry serves; written from its callers. A plain stand-in: it records and sends nothing (crash reporting is a host service not rebuilt).
package io.fabric.sdk.android;

/** A component started by Fabric.with. */
public abstract class Kit<Result> {
}
