/*
 * Unchecked exception with no message or cause, told apart only by its type.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

class RunSheetVersionBrokenException : RuntimeException()
