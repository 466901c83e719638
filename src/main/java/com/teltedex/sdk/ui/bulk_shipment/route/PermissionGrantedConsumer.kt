package com.teltedex.sdk.ui.bulk_shipment.route

import com.teltedex.sdk.ui.common.AppSession
import io.reactivex.functions.Consumer

object PermissionGrantedConsumer : Consumer<Boolean> {
    override fun accept(granted: Boolean) {
        // A denied result does nothing; only a grant starts the background service.
        if (granted) AppSession.startBackgroundService()
    }
}
