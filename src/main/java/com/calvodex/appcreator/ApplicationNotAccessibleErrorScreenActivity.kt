/*
 * Shows an error screen for an application the user cannot open, built from a ZCApplication passed
 * in the intent or, if none is passed, from the current application. If neither exists, the
 * activity finishes at once and builds no UI. It draws an icon from a layered drawable, tinted
 * with the app's theme color, and shows either a glyph from the brand icon font or the app's icon
 * text in upper case. The app category picks between two pairs of error messages, and the close
 * control finishes the activity.
 */
package com.calvodex.appcreator

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.TypefaceManager
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import java.util.Locale

class ApplicationNotAccessibleErrorScreenActivity : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_for_application_not_accessible_error_screen)

        val passedApplication = intent.getParcelableExtra<ZCApplication>("ZC_APPLICATION")

        // The return inside run leaves onCreate right after finish(), so none of the views below
        // are looked up for a missing application.
        val application = passedApplication ?: ZOHOCreator.getCurrentApplication() ?: run {
            finish()
            return
        }

        val appIconTextView = findViewById<ZCCustomTextView>(R.id.app_inaccessible_error_screen_app_icon_text_view)
        val appNameTextView = findViewById<ZCCustomTextView>(R.id.app_inaccessible_error_screen_app_name_text_view)
        val closeIconLayout = findViewById<View>(R.id.app_inaccessible_error_screen_close_icon_layout)
        val errorLine1TextView = findViewById<ZCCustomTextView>(R.id.app_inaccessible_error_screen_error_line_1_text_view)
        val errorLine2TextView = findViewById<ZCCustomTextView>(R.id.app_inaccessible_error_screen_error_line_2_text_view)

        val appIconDrawable = ContextCompat.getDrawable(this, R.drawable.round_corner_app_icon)
        val layerDrawable = appIconDrawable as LayerDrawable
        layerDrawable.mutate() // Ensuring it will not apply the color for all the shape drawables this instance be there.
        // The theme color comes from the application's response data and only tints the shape
        // layer of the icon background.
        val themeColor = ZCBaseUtil.getThemeColor(application.themeColorFromResponse, this)
        val shape = layerDrawable.findDrawableByLayerId(R.id.shape_app_icon) as GradientDrawable
        shape.setColor(themeColor)
        val scale = resources.displayMetrics.density
        // The radius is 10 dp turned into pixels: at a density of 2.0 it is 20 px.
        shape.cornerRadius = 10 * scale

        appIconTextView.text = application.appIconText
        // Icon type 1 is a font icon taken from the brand icon font
        if (application.appIconType == 1) {
            // Icon names use hyphens, but resource names cannot, so "a-b" is looked up as the
            // string resource "a_b".
            val fontIconName: String = application.appIconText!!.replace("-", "_")
            appIconTextView.typeface = TypefaceManager.getFontIconTypeFaceForTTFFile(
                this,
                "zc-app-brand-icons.ttf"
            )
            // getIdentifier returns 0 when no string resource has that name; fontCode is then
            // empty and the icon shows no glyph.
            val stringsId = resources.getIdentifier(fontIconName, "string", packageName)
            val fontCode =
                if (stringsId != 0) {
                    try {
                        resources.getString(stringsId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                } else ""
            appIconTextView.text = fontCode
            appIconTextView.textSize = 40f
        } else {
            appIconTextView.textSize = 32f
            // API 23 and later have a setTextAppearance(int) overload; older versions need the
            // overload that also takes a Context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                appIconTextView.setTextAppearance(android.R.attr.textAppearanceMedium)
            } else {
                appIconTextView.setTextAppearance(this, android.R.attr.textAppearanceMedium)
            }
            // The text is made upper case with the device's default locale, so the result can
            // differ between languages.
            appIconTextView.text = application.appIconText!!.uppercase(Locale.getDefault())
        }

        // The background is set only after the shape layer has been tinted and rounded.
        appIconTextView.background = layerDrawable

        appNameTextView.text = application.appName

        // Categories 1 and 3 get the admin wording; every other category, including unknown ones,
        // gets the shared-user wording.
        if (
            application.appCategory == 1 ||
            application.appCategory == 3
        ) {
            errorLine1TextView.text = resources.getString(R.string.app_not_accessible_error_screen_error_line_1_for_admin)
            errorLine2TextView.text = resources.getString(R.string.app_not_accessible_error_screen_error_line_2_for_admin)
        } else {
            errorLine1TextView.text = resources.getString(R.string.app_not_accessible_error_screen_error_line_1_for_shared_user)
            errorLine2TextView.text = resources.getString(R.string.app_not_accessible_error_screen_error_line_2_for_shared_user)
        }

        closeIconLayout.setOnClickListener { finish() }
    }
}
