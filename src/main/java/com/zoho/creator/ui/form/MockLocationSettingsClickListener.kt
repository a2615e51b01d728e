package com.zoho.creator.ui.form

import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.Settings
import android.view.View

/**
 * The button of the form's mock-location message (made by the FormLocationListener whose request
 * saw a mock fix): opens the developer options, where the mock-location app is chosen.
 */
class MockLocationSettingsClickListener(formLocationListener: FormLocationListener) : View.OnClickListener {

   override fun onClick(v: View) {
      try {
         v.context.startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
      } catch (e: ActivityNotFoundException) {
         v.context.startActivity(Intent(Settings.ACTION_SETTINGS))
      }
   }
}
