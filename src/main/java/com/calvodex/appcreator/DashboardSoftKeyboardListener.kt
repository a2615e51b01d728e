/*
 * Implements the layout's keyboard visibility callbacks; both the show and hide handlers do
 * nothing.
 */
package com.calvodex.appcreator

import com.zoho.creator.ui.base.SoftKeyboardHandledLinearLayout

class DashboardSoftKeyboardListener : SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener {
    override fun onSoftKeyboardShow() {
    }

    override fun onSoftKeyboardHide() {
    }
}
