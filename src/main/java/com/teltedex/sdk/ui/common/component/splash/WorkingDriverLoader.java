/*
 * Supplies the driver stream that SplashPresenterImpl.fetchDriver defers to. Through that deferral
 * the session is read only when the chain subscribes.
 */
package com.teltedex.sdk.ui.common.component.splash;

import com.teltedex.sdk.core.model.Driver;
import com.teltedex.sdk.core.model.DriverStatus;
import com.teltedex.sdk.core.model.UpdateDriverRequestPayload;
import com.teltedex.sdk.ui.common.AppSession;
import com.teltedex.sdk.ui.common.metrics.RequestRxAdapter;

/**
 * Emits the current driver, switching it to working first when needed.
 */
final class WorkingDriverLoader implements java.util.concurrent.Callable {

  private static final WorkingDriverLoader INSTANCE = new WorkingDriverLoader();

  private WorkingDriverLoader() { }

  static java.util.concurrent.Callable getInstance() {
    return INSTANCE;
  }

  @Override
  public Object call() {
    Driver driver = AppSession.getSession();
    // A driver already WORKING is emitted as it is. Any other status sends an update request
    // setting WORKING, and the request's result is emitted instead; a null session would throw
    // here.
    return driver.getStatus() == DriverStatus.WORKING ? io.reactivex.Single.just(driver)
        : RequestRxAdapter.toSingle(AppSession.updateDriverRequest(new UpdateDriverRequestPayload()
            .withStatus(DriverStatus.WORKING)));
  }
}
