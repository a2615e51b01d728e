package com.calvodex.appcreator

import android.app.Activity
import android.view.View
import android.widget.EditText

import com.google.android.material.button.MaterialButton

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SplashScreenForOnPremiseTest {

    /** The launcher of the manifest, started as the device would start it. */
    private fun launch(): Activity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun launcherShowsTheServerUrlScreen() {
        val activity = launch()
        assertTrue(activity is SplashScreenForOnPremise)
        val field = activity.findViewById<EditText>(R.id.splash_onPremise_Input_EditText)
        val proceed = activity.findViewById<MaterialButton>(R.id.splash_onPremise_Proceed_Btn)
        assertEquals(View.VISIBLE, field.visibility)
        assertEquals("https://appcreatordemo.calvodex.com", field.text.toString())
        assertTrue(proceed.isEnabled)
    }

    @Test
    fun blankUrlIsRefusedAndNothingIsRequested() {
        val activity = launch()
        val field = activity.findViewById<EditText>(R.id.splash_onPremise_Input_EditText)
        val proceed = activity.findViewById<MaterialButton>(R.id.splash_onPremise_Proceed_Btn)
        field.setText("   ")
        proceed.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("", field.text.toString())
        assertFalse(proceed.isEnabled)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
