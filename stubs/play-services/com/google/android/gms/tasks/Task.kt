/*
 * Stand-in for Google Play services' tasks API (the on-phone program is missing in Robolectric):
 * only the members that GpsCapture calls. Not the real library.
 */
package com.google.android.gms.tasks

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

abstract class CancellationToken

/** A finished task: it holds a result or the error that ended it. */
class Task<TResult> internal constructor(private val result: TResult?, private val error: Exception?) {
    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> {
        if (error == null) listener.onSuccess(result as TResult)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> {
        error?.let(listener::onFailure)
        return this
    }

    companion object {
        fun <TResult> of(block: () -> TResult): Task<TResult> =
            try { Task(block(), null) } catch (e: Exception) { Task(null, e) }
    }
}
