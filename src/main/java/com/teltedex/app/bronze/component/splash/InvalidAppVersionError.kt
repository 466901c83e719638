package com.teltedex.app.bronze.component.splash

/**
 * The running app version is below the one required. isHard means the update is forced: the app
 * cannot be used until it is updated.
 */
class InvalidAppVersionError(
    val isHard: Boolean,
    val currAppVersion: String?,
    val minRequiredVersion: String?
) : Exception("App version $currAppVersion is below the required $minRequiredVersion")
