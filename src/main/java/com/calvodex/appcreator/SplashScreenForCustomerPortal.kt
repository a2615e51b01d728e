package com.calvodex.appcreator

import androidx.appcompat.app.AppCompatActivity

/**
 * The first screen of the customer-portal build. This build starts with SplashScreenForOnPremise,
 * so nothing starts this one; AppLifecycleTracker tells the splash screens apart by their class.
 */
class SplashScreenForCustomerPortal : AppCompatActivity()
