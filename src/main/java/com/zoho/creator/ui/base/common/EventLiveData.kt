/*
 * Wraps each registered observer so that it receives only values set after it was registered.
 * setValue bumps a shared counter, and each wrapper compares that counter with the copy it took
 * when it was created. The map links caller observers to their wrappers, which lets duplicate
 * registration and removal work on the caller's own object.
 */
package com.zoho.creator.ui.base.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.LinkedHashMap

/**
 * LiveData that delivers to an observer only the values set after that observer was registered.
 */
class EventLiveData<T> : MutableLiveData<T>() {

    /**
     * Counts setValue calls. For example, a wrapper created at 3 delivers once the counter reaches
     * 4.
     */
    private var mVersion = 0

    private val observerMap = LinkedHashMap<Observer<in T>, EventObserverWrapper<T>>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // A repeated registration is ignored, even with a different owner.
        if (observerMap.containsKey(observer)) {
            return
        } else {
            super.observe(owner, EventObserverWrapper<T>(this, observer).apply {
                observerMap[observer] = this
            })
        }
    }

    override fun observeForever(observer: Observer<in T>) {
        if (observerMap.containsKey(observer)) {
            return
        } else {
            super.observeForever(EventObserverWrapper<T>(this, observer).apply {
                observerMap[observer] = this
            })
        }
    }

    override fun removeObserver(observer: Observer<in T>) {
        if (observer is EventObserverWrapper<*>) {
            // LiveData itself removes the wrapper it was given, so its entry is found by value.
            observerMap.entries.removeAll { it.value === observer }
            super.removeObserver(observer)
            return
        }
        observerMap.remove(observer)?.also {
            super.removeObserver(it)
        }
    }

    override fun setValue(value: T?) {
        mVersion++
        super.setValue(value)
    }

    private class EventObserverWrapper<T>(private val liveData: EventLiveData<*>, private val observer: Observer<in T>) :
        Observer<T> {
        /**
         * Taken at construction, so the value current at registration is not delivered.
         */
        private var mVersion = liveData.mVersion

        override fun onChanged(t: T) {
            if (mVersion != liveData.mVersion) {
                mVersion = liveData.mVersion
                observer.onChanged(t)
            }
        }
    }

    companion object {

    }

}
