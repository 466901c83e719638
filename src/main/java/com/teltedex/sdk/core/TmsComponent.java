package com.teltedex.sdk.core;

/**
 * Marks a UI component built on the TMS SDK.
 */
public interface TmsComponent {
}
