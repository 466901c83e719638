/*
 * Adds no members to Action; it only gives actions a narrower type to declare or check against.
 */
package com.teltedex.sdk.ui.common.component.state

interface StateAction : Action
