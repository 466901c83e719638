package com.teltedex.sdk.ui.common.component.changepassword

import com.teltedex.sdk.core.model.Driver
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.UiEvent
import io.reactivex.Observable
import io.reactivex.functions.Function

// On a successful update, hides the progress and emits a reset
internal object ProgressMapper : Function<Driver, Observable<Action>> {
  override fun apply(driver: Driver): Observable<Action> {
    // The returned Driver is not used. Any success hides the progress and resets the form.
    return Observable.just(UiEvent.SetSubmitting.HIDDEN, PasswordChangeAction.Reset())
  }
}
