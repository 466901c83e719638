/*
 * Enumerates package sizes, each holding the string label that getValue returns for the Labeled
 * interface.
 */
package com.teltedex.sdk.core.model;

public enum PackageSize implements Labeled {
    ENVELOPE("Envelope"),
    PACKAGE("Package"),
    LARGE_PACKAGE("LargePackage");

    private final String label;

    PackageSize(String label) {
        this.label = label;
    }

    @Override
    public String getValue() {
        return label;
    }
}
