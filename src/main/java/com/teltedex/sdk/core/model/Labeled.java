/*
 * Package-private contract for types that expose a string value; the status and type enums in this
 * package implement it.
 */
package com.teltedex.sdk.core.model;

interface Labeled {
    public String getValue();
}
