/*
 * Recreates the observer's activity when run.
 */
package com.calvodex.appcreator.sectionlist

internal class ApplicationDashboardActivityObserverRunnable(private val observer:ApplicationDashboardActivityObserver): Runnable {
    override fun run() {
        observer.activity.recreate()
    }
}
