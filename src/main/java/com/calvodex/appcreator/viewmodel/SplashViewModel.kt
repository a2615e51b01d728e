package com.calvodex.appcreator.viewmodel

import android.app.Application

import com.zoho.creator.ui.base.viewmodel.BaseViewModel

/**
 * The view model of the plain splash screen; it holds only the screen's state.
 */
class SplashViewModel(application: Application) : BaseViewModel(application)
