package com.zoho.creator.ui.base.interfaces

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.model.ZCApplication

/**
 * What the app module does for the base module's open-URL handling: the intent of an
 * application's screen (its sections).
 */
interface ApplicationUIHelper {
    fun getIntent(activity: AppCompatActivity, zcApplication: ZCApplication): Intent
}
