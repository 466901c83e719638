/*
 * Two distinct photo sources: the device camera or the gallery.
 */
package com.teltedex.sdk.ui.common.component.sms

enum class ImageSource {
    CAMERA,
    GALLERY
}
