/*
 * Runs the splash load: a sync request, then either AUTH_REQUIRED for a missing session or a
 * driver fetch, a permission request and a location check. All of it is reduced to one
 * NavigationStep, which StepConsumer acts on. The helper mappers and consumers in this package
 * reach back into the presenter through view, locationChecker, navigated and fetchDriver.
 * ErrorRecovery turns session errors into AUTH_REQUIRED, and any other error goes to the exception
 * handler. startLoading may be called repeatedly; navigated and the live disposable allow one load
 * at a time and none after navigating.
 */
package com.teltedex.sdk.ui.common.component.splash;

import com.teltedex.sdk.core.model.Driver;
import com.teltedex.sdk.ui.common.AppSession;
import com.teltedex.sdk.ui.common.component.base.presenter.Presenter;
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler;
import com.teltedex.sdk.ui.common.metrics.RequestRxAdapter;
import com.teltedex.sdk.ui.common.metrics.rx.CacheTransformer;
import com.teltedex.sdk.ui.common.metrics.rx.ValueMatchTransformer;

final class SplashPresenterImpl extends Presenter<SplashContract.SplashView>
    implements SplashContract.SplashPresenter {

  private io.reactivex.disposables.Disposable loadDisposable;
  private CacheTransformer<Boolean> permissionResult = CacheTransformer.create();

  enum NavigationStep {
    AUTH_REQUIRED,
    NEXT,
    PERMISSION_DENIED,
    GPS_NOT_AVAILABLE
  }

  final LocationChecker locationChecker;
  /**
   * StepConsumer sets this on AUTH_REQUIRED or NEXT. After that startLoading returns at once, so a
   * later connection callback cannot navigate a second time.
   */
  boolean navigated = false;

  SplashPresenterImpl(SplashContract.SplashView view, CommonExceptionHandler errorHandler,
      LocationChecker locationChecker) {
    super(view, errorHandler);
    this.locationChecker = locationChecker;
  }

  @Override
  public void onAttach() {
    super.onAttach();
    // Scheduled jobs are cancelled on attach, before any startLoading from the connection callback.
    AppSession.cancelAllJobs();
  }

  @Override
  public void startLoading() {
    if (navigated) {
      return;
    }
    // A load still running is not restarted. Once a dialog step or an error ends the chain, the
    // disposable is disposed, so the next call runs every check again.
    if (loadDisposable != null && !loadDisposable.isDisposed()) {
      return;
    }

    io.reactivex.Single<Boolean> syncProceed = createPermissionStream()
        .compose(permissionResult)
        .compose(ValueMatchTransformer.<Boolean, Boolean>create(view.getLoadingState(), true));

    loadDisposable = syncProceed
        .flatMap(AuthCheckMapper.create(this))
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.from(AppSession.getDatabaseLooper()))
        .onErrorResumeNext(ErrorRecovery.getInstance())
        .toObservable()
        .observeOn(view.getMainScheduler())
        .compose(ValueMatchTransformer.create(view.getLoadingState(), true))
        .compose(PresenterTransformer.create(view))
        .doOnNext(SessionCleanup.getInstance())
        .observeOn(view.getMainScheduler())
        .subscribe(StepConsumer.create(this), ErrorConsumer.create(getErrorReporter()));
  }

  /**
   * When the sync request completes it becomes true, and when it fails the error flows into the
   * chain's recovery.
   */
  private io.reactivex.Single<Boolean> createPermissionStream() {
    return RequestRxAdapter.toCompletable(AppSession.syncRequest())
        .toSingleDefault(true);
  }

  /**
   * Deferred so the session is read when the chain subscribes, not when it is built.
   */
  final io.reactivex.Single<Driver> fetchDriver() {
    return io.reactivex.Single.defer(WorkingDriverLoader.getInstance());
  }
}
