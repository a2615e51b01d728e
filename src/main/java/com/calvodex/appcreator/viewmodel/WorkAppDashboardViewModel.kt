package com.calvodex.appcreator.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData

/**
 * The application screen's state for a work application, which also tells whether the
 * application's setup has been completed (the section list shows a setup message until then).
 */
open class WorkAppDashboardViewModel(applicationInstance: Application) : ApplicationDashboardViewModel(applicationInstance) {

    val workAppSetupCompleted = MutableLiveData<Boolean>()
}
