/*
 * Holds one state value and updates it by running every registered reducer in turn over each
 * dispatched action. Dispatch hops to the computation looper's thread, so reductions there run one
 * after another. Consumers are then called on the main thread with the old and new state, but only
 * when the reduced state differs. Reducers and consumers are added and removed under the store's
 * lock, and an entry already present by equality is not added again.
 */
package com.teltedex.sdk.ui.common.component.state

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.teltedex.sdk.core.StringUtils
import com.teltedex.sdk.ui.common.AppSession

open class StateStore<VS : UiState>(initialState: VS) {

    companion object {
        private val TAG = "StateStorage"
    }

    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private val workHandler: Handler = Handler(AppSession.computationLooper)
    private val reducers: ArrayList<(VS, Action) -> VS> = ArrayList()
    private val consumers = ArrayList<(VS, VS) -> Unit>()

    var state = initialState
        private set

    fun addReducer(reducer: (VS, Action) -> VS) {
        synchronized(this) {
            // contains uses the function's equality, so adding the same lambda instance twice has
            // no effect, while a new lambda with the same body counts as a separate reducer.
            if (!reducers.contains(reducer)) reducers.add(reducer)
        }
    }

    fun removeReducer(reducer: (VS, Action) -> VS) {
        synchronized(this) { reducers.remove(reducer) }
    }

    fun addConsumer(consumer: (VS, VS) -> Unit) {
        synchronized(this) {
            if (!consumers.contains(consumer)) consumers.add(consumer)
        }
    }

    fun removeConsumer(consumer: (VS, VS) -> Unit) {
        synchronized(this) { consumers.remove(consumer) }
    }


    fun dispatch(action: Action) {
        // Calls from any other thread are reposted, so dispatch returns before the action is
        // applied; on the work thread it runs inline.
        if (Looper.myLooper() != workHandler.looper) {
            workHandler.post { dispatch(action) }
        } else {
            synchronized(this) {
                // any failure while reducing surfaces as an IllegalStateException
                try {
                    val oldState = this.state
                    var newState = this.state
                    if(StringUtils.isDebugMode(AppSession.applicationContext)){
                        Log.d(TAG, "action: $action")
                    }
                    // Reducers chain: each one receives the previous reducer's output, so
                    // registration order matters. Example: with reducers A then B, the new state
                    // is B(A(old, action), action).
                    reducers.forEach {
                        newState = it.invoke(newState, action)
                        if(StringUtils.isDebugMode(AppSession.applicationContext)){
                            Log.d(TAG, "state: $newState")
                        }
                    }
                    // Comparison uses equals, so a reduction that produces an equal copy keeps the
                    // old instance and triggers no notification.
                    if (oldState != newState) {
                        this.state = newState
                        notifyConsumers(oldState, newState)
                    }
                } catch (e: IllegalStateException) {
                    // An IllegalStateException is rethrown as is, and any other Throwable is
                    // wrapped, so only one exception type leaves here. When the action was
                    // reposted, the throw happens on the work thread, not in the original caller.
                    throw e
                } catch (e: Throwable) {
                    throw IllegalStateException(e)
                }
            }
        }
    }

    /***
     * Notify all subscribers of state modifications
     */
    private fun notifyConsumers(oldState: VS, newState: VS) {
        // The posted call carries this exact old and new pair, so consumers receive each change's
        // pair rather than reading whatever the state is by then.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { this.notifyConsumers(oldState, newState) }
        } else {
            synchronized(this) {
                // Iterating over a copy lets a consumer add or remove consumers during its
                // callback without a ConcurrentModificationException; such changes take effect
                // from the next notification.
                ArrayList(consumers).forEach {
                    it(oldState, newState)
                }
            }
        }
    }
}
