// Stand-in for the Google Play services Task that Firebase calls return (the real library is not
// served here). The work runs when the task is made; each listener is then called on the main
// thread, as the real one calls them.
package com.google.android.gms.tasks

import android.app.Activity
import android.os.Handler
import android.os.Looper

class Task<T> internal constructor(work: () -> T) {
    private var result: T? = null
    var exception: Exception? = null
        private set
    val isSuccessful: Boolean
        get() = exception == null

    init {
        try {
            result = work()
        } catch (e: Exception) {
            exception = e
        }
    }

    /**
     * The activity is ignored here; Play services removes an activity-scoped listener when that
     * activity stops.
     */
    fun addOnCompleteListener(activity: Activity, listener: (Task<T>) -> Unit): Task<T> =
        onMainThread { listener(this) }

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> =
        onMainThread { if (isSuccessful) listener(result as T) }

    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> =
        onMainThread { exception?.let(listener) }

    private fun onMainThread(call: () -> Unit): Task<T> {
        Handler(Looper.getMainLooper()).post(call)
        return this
    }
}
