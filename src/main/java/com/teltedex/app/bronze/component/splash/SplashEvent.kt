/*
 * Carries the app version name with which the view requests initialization.
 */
package com.teltedex.app.bronze.component.splash

sealed class SplashEvent {

    data class Initialize(
        val currAppVersion: String
    ) : SplashEvent()

}
