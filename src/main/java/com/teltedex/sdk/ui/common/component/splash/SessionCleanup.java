/*
 * Side effect that runs once for each navigation step the splash chain emits. It reads the
 * SyncListener from AppSession.getApiConfig and, when one is set, calls onSyncFinished; the step
 * itself is ignored.
 */
package com.teltedex.sdk.ui.common.component.splash;

import com.teltedex.sdk.core.SyncListener;
import com.teltedex.sdk.ui.common.AppSession;

final class SessionCleanup implements io.reactivex.functions.Consumer {

  private static final SessionCleanup INSTANCE = new SessionCleanup();

  private SessionCleanup() {}

  static io.reactivex.functions.Consumer getInstance() {
    return INSTANCE;
  }

  @Override
  public void accept(Object o) {
    SyncListener listener = AppSession.getApiConfig();
    if (listener != null) {
      listener.onSyncFinished();
    }
  }
}
