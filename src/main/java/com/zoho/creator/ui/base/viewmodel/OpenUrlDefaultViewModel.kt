package com.zoho.creator.ui.base.viewmodel

import android.app.Application

/**
 * The view model of an open-URL lookup whose caller gives none (OpenUrlAsyncCallHandling): its
 * scope runs the lookup and its screen resource shows the loader.
 */
class OpenUrlDefaultViewModel(application: Application) : BaseViewModel(application)
