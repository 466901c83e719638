/*
 * Resolves an incoming link and passes it on to SplashActivity, unless handleDeepLink takes it.
 * onCreate subscribes to createUriMaybe. That method prefers the intent's own data Uri and
 * otherwise waits for Firebase Dynamic Links to resolve one. The result arrives on
 * AppSession.databaseLooper. Every outcome, including an error or no link at all, ends in
 * navigateToSplash unless handleDeepLink reports the Uri as handled. UriWrapper lets an absent Uri
 * travel through RxJava 2, which rejects null items.
 */
package com.teltedex.app.bronze.component.splash

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.teltedex.app.bronze.R
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.component.base.BaseActivity
import io.reactivex.Maybe
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.MaybeSubject

/**
 * 인텐트의 Uri 또는 Firebase Dynamic Link 를 확인한 뒤 스플래시 화면으로 전달함
 */
class DynamicLinkActivity : BaseActivity() {

    companion object DynamicLinkIntentFactory {
        fun createIntent(context: Context, uri: Uri?): Intent {
            return Intent(context, DynamicLinkActivity::class.java)
                .apply {
                    uri?.also { data = it }
                    // NO_HISTORY keeps this pass-through screen off the back stack, and the Uri is
                    // attached only when it is non-null.
                    flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NO_ANIMATION
                }
        }
    }

    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_link)
        if (disposable != null && !disposable!!.isDisposed) return

        // The lookup is deferred until subscription, tied to the activity lifecycle and observed
        // on the database looper. A failure is logged and falls back to navigateToSplash(null).
        disposable = Maybe.defer { createUriMaybe() }
                .toObservable()
                .compose(ObservableTransformer<UriWrapper, UriWrapper> { it.compose(bindToLifecycle()) })
                .observeOn(AndroidSchedulers.from(AppSession.databaseLooper))
                .subscribe({
                    val uri = it.uri
                    // A Uri is offered to handleDeepLink only when this activity is not the root
                    // of its task. If that returns true, nothing more happens here; otherwise the
                    // Uri, or null, goes to the splash.
                    if (uri != null && !isTaskRoot && handleDeepLink(this, uri))
                        return@subscribe

                    navigateToSplash(uri)
                }, {
                    it.printStackTrace()

                    navigateToSplash(null)
                })
    }

    /**
     * 인텐트에 Uri 가 없으면 Dynamic Link 조회 결과를 기다리고,
     * 링크가 없으면 UriWrapper(null) 을 전달함
     */
    private fun createUriMaybe(): Maybe<UriWrapper> {
        intent.apply {
            data?.also { return Maybe.just(UriWrapper(it)) }
        }

        return with(MaybeSubject.create<UriWrapper>()) {
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnSuccessListener(this@DynamicLinkActivity, OnSuccessListener {
                        val dynamicLink = it?.link

                        // Only the first of the success or failure callbacks may terminate the
                        // subject, and a null link completes it empty.
                        if (!hasValue() && !hasComplete() && !hasThrowable()) {
                            if (dynamicLink != null) {
                                onSuccess(UriWrapper(dynamicLink))
                            }
                            onComplete()
                        }
                    })
                    .addOnFailureListener { e ->
                        if (!hasValue() && !hasComplete() && !hasThrowable()) {
                            onError(e)
                        }
                    }

            // defaultIfEmpty turns an empty completion into UriWrapper(null), so the subscriber
            // receives exactly one item or an error.
            return defaultIfEmpty(UriWrapper(null))
        }
    }

    private fun navigateToSplash(uri: Uri?) {
        startActivity(SplashActivity.createIntent(this, uri))
        finish()
        // Passing 0, 0 suppresses the transition animation.
        overridePendingTransition(0, 0)
    }

    data class UriWrapper(
        val uri: Uri?
    )
}
