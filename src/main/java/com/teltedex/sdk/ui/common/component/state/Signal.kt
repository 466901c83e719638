/*
 * Marker interface with no members; Action and StateError extend it.
 */
package com.teltedex.sdk.ui.common.component.state

interface Signal
