/*
 * PIN lock screen built on AppLockActivity that keeps the failed-attempt count in default
 * SharedPreferences under "PASSCODE_ATTEMPTS". onCreate restores that count into mAttempts before
 * the base class sets up. When mType is 4, failures save the count, a count of 5 or more signs the
 * user out and deletes the key, and a success resets it to 0. The forgot-passcode dialog either
 * clears the passcode or signs the user out.
 */
package com.calvodex.appcreator

import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager

import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil

class CustomPinActivity : AppLockActivity() {
    lateinit var prefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Falls back to 0 when the key is absent, for example on first launch or after sign-out
        // removed it.
        mAttempts = prefs.getInt("PASSCODE_ATTEMPTS", 0)
        super.onCreate(savedInstanceState)
    }

    override fun showForgotDialog() {
        val resources = this.resources
        val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
            this,
            resources.getString(R.string.passcodescreen_dialog_title),
            resources.getString(R.string.passcodescreen_dialog_content),
            resources.getString(R.string.ui_label_ok)
        )
        // The !! throws if no button is returned.
        val alertDialogButton = ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_POSITIVE)!!
        // With no signed-in user, only the passcode is cleared; with a user, MobileUtil.signOut
        // runs and the passcode is left as it is.
        alertDialogButton.setOnClickListener {
            try {
                val zohoUser: ZOHOUser? = ZOHOCreator.getZohoUser(false)
                if (zohoUser == null) {
                    mLockManager.appLock.setPasscode(null)
                    alertDialog.dismiss()
                } else {
                    MobileUtil.signOut(this, false, true)
                    alertDialog.dismiss()
                }
            } catch (e: ZCException) {
                mLockManager.appLock.setPasscode(null)
                finish()
                e.printStackTrace()
            }
        }
    }

    override fun onPinFailure(attempts: Int) {
        // Other mType values leave the stored count untouched.
        if (mType == 4) {
            // Checks mAttempts, not the attempts argument. For example, a stored 5 signs out and
            // deletes the key, so the next onCreate starts at 0.
            when (mAttempts >= 5) {
                true -> {
                    MobileUtil.signOut(this, false, true)
                    prefs.edit().remove("PASSCODE_ATTEMPTS").apply()
                }
                false -> {
                    prefs.edit().putInt("PASSCODE_ATTEMPTS", mAttempts).apply()
                }
            }
        }
    }

    override fun onPinSuccess(attempts: Int) {
        if (mType == 4) {
            // Resets to 0 so later failures start counting from zero.
            prefs.edit().putInt("PASSCODE_ATTEMPTS", 0).apply()
        }
    }
}
