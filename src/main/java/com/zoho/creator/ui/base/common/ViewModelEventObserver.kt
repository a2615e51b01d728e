package com.zoho.creator.ui.base.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.zoho.creator.ui.base.ViewModelEvent

/**
 * Observes one-time view-model events: each event's content reaches the callback once, while the
 * owner is active; events without content are not delivered.
 */
fun <T> LiveData<out ViewModelEvent<T>?>.observerEvent(owner: LifecycleOwner, onEvent: (T) -> Unit) {
    observe(owner, Observer { event ->
        event?.getContentIfNotHandled()?.let(onEvent)
    })
}

/** The same as liveData.observerEvent(owner, onEvent), for callers that name the LiveData. */
@JvmName("observerEventOf")
fun <T> observerEvent(liveData: LiveData<out ViewModelEvent<T>?>, owner: LifecycleOwner, onEvent: (T) -> Unit) {
    liveData.observerEvent(owner, onEvent)
}
