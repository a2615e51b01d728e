package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText

import java.io.File
import java.util.ArrayList

class ZCFieldlLayoutAndroid : LinearLayout {
    private val fragment: FormFragment
    private val zcField: ZCField
    private val formLayoutType: Int
    private var pressStartTime: Long = 0
    private var pressedX: Float = 0.toFloat()
    private var pressedY: Float = 0.toFloat()
    private val MAX_CLICK_DURATION: Int
    private val MAX_CLICK_DISTANCE: Int
    private var v: View? = null
    var mActivity: AppCompatActivity? = null
    private var scale: Float = 0.toFloat()
    private var recValue: ZCRecordValue? = null
    var isBitmapLoaderRunning = false
        set

    private val isJetAirWaysApp: Boolean
        get() = fragment.loadedForm!!.appOwner == "jetairways"

    private fun setDisabledBackgroundEditText(text: ZCCustomEditText, isEnabled: Boolean) {
        // Only formLayoutType 1 changes the background. Other layout types are left as they are.
        if (formLayoutType == 1) {
            if (!isEnabled) {
                val background = text.background
                // mutate() comes before the color filter, so other views sharing this drawable's
                // state are not tinted.
                background.mutate()
                background.setColorFilter(resources.getColor(R.color.disabled_edittext_color), PorterDuff.Mode.SRC_ATOP)
            } else {
                text.background.clearColorFilter()
            }
        }
    }

    private fun setRippleBackgroundTouchInterceptLinearLayout(layout: TouchInterceptLinearLayout, isEnabled: Boolean) {
        // A disabled layout swallows touches and shows a ripple on API 21 and above, or a selector
        // on older versions. Enabling it removes the background entirely.
        if (!isEnabled) {
            layout.setIntercetpTouch(true)
            if (Build.VERSION.SDK_INT >= 21) {
                layout.background = resources.getDrawable(R.drawable.bottom_bar_ripple_background)
            } else {
                layout.setBackgroundDrawable(resources.getDrawable(R.drawable.bottom_bar_selector_background))
            }
        } else {
            layout.setBackgroundDrawable(null)
            layout.setIntercetpTouch(false)
        }
    }

    private fun getNameFieldRightDrawable(): FontIconDrawable {
        val activity = mActivity!!
        val drawable = FontIconDrawable(activity, activity.resources.getString(R.string.icon_dropdown), 5,
                mActivity!!.resources.getColor(R.color.form_dropdown_arrow_color))
        drawable.setPadding(0, ZCBaseUtil.dp2px(4, mActivity), ZCBaseUtil.dp2px(8, mActivity), 0)
        return drawable
    }

    private fun getAddressFieldRightDrawable(): FontIconDrawable {
        val activity = mActivity!!
        val drawable = FontIconDrawable(activity, activity.resources.getString(R.string.icon_dropdown), 5,
                mActivity!!.resources.getColor(R.color.form_dropdown_arrow_color))
        drawable.setPadding(0, ZCBaseUtil.dp2px(4, mActivity), ZCBaseUtil.dp2px(8, mActivity), 0)
        return drawable
    }

    private fun getDateFieldLeftDrawable(): FontIconDrawable {
        val activity = mActivity!!
        val drawable = FontIconDrawable(activity, activity.getString(R.string.icon_date), 14,
                mActivity!!.resources.getColor(R.color.black))
        // Padding scales with scale. For example, 12 * 2.0 gives 24 px.
        drawable.setPadding(0, 0, (12 * scale).toInt(), 0)
        return drawable
    }

    private fun getDateTimeFieldLeftDrawable(): FontIconDrawable {
        val activity = mActivity!!
        val drawable = FontIconDrawable(activity, activity.getString(R.string.icon_datetime), 16,
                mActivity!!.resources.getColor(R.color.black))
        drawable.setPadding(0, 0, (10 * scale).toInt(), 0)
        return drawable
    }

    private fun getTimeFieldLeftDrawable(): FontIconDrawable {
        val activity = mActivity!!
        val drawable = FontIconDrawable(activity, activity.getString(R.string.icon_time), 16,
                mActivity!!.resources.getColor(R.color.black))
        drawable.setPadding(0, 0, (10 * scale).toInt(), 0)
        return drawable
    }

    private fun getPhoneNoRightDrawable(): FontIconDrawable {
        val activity = mActivity!!
        val drawable = FontIconDrawable(activity, activity.getString(R.string.icon_dropdown), 5,
                mActivity!!.resources.getColor(R.color.form_dropdown_arrow_color))
        drawable.setPadding(0, ZCBaseUtil.dp2px(0, mActivity), ZCBaseUtil.dp2px(8, mActivity), 0)
        return drawable
    }

    internal fun setBitmapVideoFieldNew(bitmap: Bitmap, selectedLayout: RelativeLayout, emptyLayout: RelativeLayout, imageView: ImageView) {
        // recValue must be set before this call, or the !! throws.
        recValue!!.setFileSelected(true)
        selectedLayout.visibility = View.VISIBLE
        emptyLayout.visibility = View.GONE
        imageView.setImageBitmap(bitmap)
    }

    internal fun showVideoFieldOptions(videoLayout: View, addVideoLayout: View, file: File) {
        val builder = AlertDialog.Builder(mActivity!!)
        val inflater = mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.alert_dialog_listview, null)
        builder.setView(dialogView)
        val listView = dialogView.findViewById<View>(R.id.alertDialogListview) as ListView
        val list = ArrayList<ValueAndIconPair>()
        // Item order matters: position 0 plays the video, and any other position removes it.
        list.add(ValueAndIconPair(resources.getString(R.string.form_label_playvideo), resources.getString(R.string.icon_Play)))
        list.add(ValueAndIconPair(resources.getString(R.string.form_label_removevideo), resources.getString(R.string.icon_Remove)))
        listView.adapter = AlertDialogListviewAdapter(mActivity!!, list)
        builder.setNegativeButton(resources.getString(R.string.ui_label_cancel), null)
        builder.create()
        val dialog = builder.show()
        // The theme color is applied to the cancel button only when a current application is set.
        if (ZOHOCreator.getCurrentApplication() != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ZCBaseUtil.getThemeColor(mActivity))
        }
        ZCBaseUtil.customizeTextInAlertDialog(dialog, context as Activity)
        listView.setOnItemClickListener { _, _, position, _ ->
            if (position == 0) {
                // Open the selected video in a player app
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.fromFile(file), "video/*")
                mActivity!!.startActivity(intent)
            } else {
                // Removing only clears the selected flag and swaps the layouts. The file itself is
                // left on disk.
                recValue!!.setFileSelected(false)
                videoLayout.visibility = View.GONE
                addVideoLayout.visibility = View.VISIBLE
            }
            dialog.dismiss()
        }
    }

    private fun getDropDownDrawable(): FontIconDrawable {
        val activity = mActivity!!
        val drawable = FontIconDrawable(activity, activity.resources.getString(R.string.icon_dropdown), 5,
                mActivity!!.resources.getColor(R.color.form_dropdown_arrow_color))
        drawable.setPadding(0, 0, ZCBaseUtil.dp2px(8, mActivity), 0)
        return drawable
    }

    /**
     * Precedence: the default country if it is in allowedCountries (case-insensitive) or that list
     * is empty. Next comes the first allowed country, then the network country, the app locale and
     * the device locale. The result can still be null when a region-code lookup fails outside the
     * last branch.
     */
    fun getDefaultCountryToDisplay(): Country? {
        val defaultCountry = zcField.defaultCountry
        var country: Country? = null
        if (defaultCountry != null && defaultCountry.isNotEmpty()) {
            if (zcField.allowedCountries.size > 0) {
                var isAllowed = false
                for (allowedCountry in zcField.allowedCountries) {
                    // The loop does not break, so duplicate matches only assign the same country
                    // again.
                    if (defaultCountry.equals(allowedCountry, ignoreCase = true)) {
                        country = ZCFormUtil.getCountryFromRegionCode(defaultCountry)
                        isAllowed = true
                    }
                }
                if (!isAllowed) {
                    country = ZCFormUtil.getCountryFromRegionCode(zcField.allowedCountries[0])
                }
            } else {
                country = ZCFormUtil.getCountryFromRegionCode(defaultCountry)
            }
        } else if (zcField.allowedCountries.size > 0) {
            country = ZCFormUtil.getCountryFromRegionCode(zcField.allowedCountries[0])
        } else {
            // Fall back to the network country, then the app locale, then the device locale
            val telephonyManager = mActivity!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // networkCountryIso is lowercase, while Locale.country is uppercase, so the lookup may
            // receive either case.
            var countryCode: String? = telephonyManager.networkCountryIso
            if (countryCode == null || countryCode.isEmpty()) {
                countryCode = context.resources.configuration.locale.country
                if (countryCode == null || countryCode.isEmpty()) {
                    countryCode = ZOHOCreator.getDeviceLocale().country
                }
            }
            country = ZCFormUtil.getCountryFromRegionCode(countryCode)
            // If the locale-derived code is unknown, the first entry of ZCCountries.COUNTRIES is
            // used.
            if (country == null) {
                country = ZCFormUtil.getCountryFromRegionCode(ZCCountries.COUNTRIES[0].code)
            }
        }
        return country
    }

    fun setExitAlertInZCFieldLayoutAndroid(exitWithAlert: Boolean) {
        fragment.setExitFormWithAlert(exitWithAlert)
    }

    override fun onInterceptTouchEvent(motionEvent: MotionEvent): Boolean {
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            // Returning true on ACTION_DOWN sends the whole gesture to onTouchEvent instead of the
            // children. This applies when the field is disabled, unless it is a section or a
            // subform with at least one entry, whose children still get touches.
            if (zcField != null && zcField.isDisabled && zcField.type != ZCFieldType.SECTION
                    && (zcField.type != ZCFieldType.SUB_FORM
                    || zcField.type == ZCFieldType.SUB_FORM && zcField.subFormEntriesSize == 0)) {
                return true
            }
        }
        return super.onInterceptTouchEvent(motionEvent)
    }

    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x1 - x2
        // dy is a Double, so dx * dx (a Float) is widened before the sum goes into Math.sqrt.
        val dy = (y1 - y2).toDouble()
        return pxToDp(Math.sqrt(dx * dx + dy * dy).toFloat())
    }

    private fun pxToDp(px: Float): Float {
        return px / resources.displayMetrics.density
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // This condition must stay identical to the one in onInterceptTouchEvent, or intercepted
        // gestures reach this branch inconsistently.
        if (zcField != null && zcField.isDisabled && zcField.type != ZCFieldType.SECTION
                && (zcField.type != ZCFieldType.SUB_FORM
                || zcField.type == ZCFieldType.SUB_FORM && zcField.subFormEntriesSize == 0)) {
            val action = ev.action
            if (action == MotionEvent.ACTION_DOWN) {
                pressStartTime = System.currentTimeMillis()
                pressedX = ev.x
                pressedY = ev.y
                return super.onTouchEvent(ev)
            }
            // A short tap on a disabled field clears the focused text and shows the snackbar
            if (action == MotionEvent.ACTION_UP && System.currentTimeMillis() - pressStartTime < MAX_CLICK_DURATION
                    && distance(pressedX, pressedY, ev.x, ev.y) < MAX_CLICK_DISTANCE) {
                val currentFocus = mActivity!!.currentFocus
                // Only a focused ZCCustomEditText loses focus. Any other focused view keeps it.
                val text: EditText? = currentFocus as? ZCCustomEditText
                text?.clearFocus()
                if (fragment != null) {
                    fragment.showSnackbar(v)
                }
                return true
            }
        }
        return super.onTouchEvent(ev)
    }

    fun setMultiselectPopupVisible(isVisible: Boolean) {}

    companion object {

        /**
         * This is held in the companion object, so one popup reference is shared by all field
         * layouts.
         */
        var toolTipPopUpWindow: PopupWindow? = null

        /**
         * constructLayout runs right after construction, before the tag and id are set. Every
         * non-section layout shares R.id.field_parent, and the tag (the field name) tells them
         * apart.
         */
        fun getInstance(fragment: FormFragment, zcField: ZCField, formLayoutType: Int): ZCFieldlLayoutAndroid {
            val instance = ZCFieldlLayoutAndroid(fragment, zcField, formLayoutType)
            instance.constructLayout()
            instance.tag = zcField.getFieldName()
            if (zcField.type != ZCFieldType.SECTION) {
                instance.id = R.id.field_parent
            }
            return instance
        }

        fun removeAndReplaceFieldLayout(layoutToRemove: View, layoutToReplace: View) {
            // layoutToRemove must have a ViewGroup parent, or the cast throws. The index is read
            // before removal, so the replacement takes the same position.
            val layoutViewGroup = layoutToRemove.parent as ViewGroup
            val fieldLayoutIndex = layoutViewGroup.indexOfChild(layoutToRemove)
            layoutViewGroup.removeViewAt(fieldLayoutIndex)
            layoutViewGroup.addView(layoutToReplace, fieldLayoutIndex)
        }


    }

    class ChoiceListViewAdapterMultiselect : BaseAdapter() {
    }

}
