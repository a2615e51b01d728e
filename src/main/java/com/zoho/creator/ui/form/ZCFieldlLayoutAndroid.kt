package com.zoho.creator.ui.form

import android.annotation.SuppressLint
import android.content.Context
import android.view.Display
import android.view.View
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue

/**
 * Has no (Context, AttributeSet) constructor, so it cannot be inflated from XML and is only built
 * in code.
 */
@SuppressLint("ViewConstructor")
class ZCFieldlLayoutAndroid private constructor(fragment: FormFragment, zcField: ZCField, formLayoutType: Int) : LinearLayout(fragment.context) {

    val fragment: FormFragment
    val zcField: ZCField
    val formLayoutType: Int

    var multiselectChoicePopUpWindow: PopupWindow? = null
    var multiselectAlertDialog: AlertDialog? = null
    var multiselectListViewAdapter: ChoiceListViewAdapterMultiselect? = null
    val bottomSheetTag: String
    var bottomSheetDialogFragment: BottomSheetDialogFragment? = null
    var appTheme: Int
    var cursorDrawableId: Int
    var fieldLinearlayout: LinearLayout? = null
    private val formCardRightLeftMargin = 18
    internal var isUpdateEnabled: Boolean
    private var pressStartTime: Long = 0
    private var pressedX: Float = 0.toFloat()
    private var pressedY: Float = 0.toFloat()
    var isImageObtained: Boolean
    internal var isBitmapLoaderRunning: Boolean = false
    var targetfilePath: String? = null
    private var isManualEntryEnabled: Boolean = false
    var recValue: ZCRecordValue? = null
    private var isLongPress: Boolean = false
    val inlineChoiceMaxCount = 10
    private val MAX_CLICK_DURATION = 1000
    private val MAX_CLICK_DISTANCE = 15
    var subFormRecord: ZCRecord? = null
    var recordcompleted: Boolean = false
    private var isFileExist: Boolean = false
    private var fragmentContext: Context? = null
    internal var mActivity: AppCompatActivity? = null
    var v: View? = null
    private var zcFormMethodInterface: ZCFormMethodsInterface
    private var scale: Float
    var defaultDisplay: Display?

    companion object {
        // Held in the companion, so one tooltip popup is shared by every field layout instead of
        // one per field.
        private var toolTipPopUpWindow: PopupWindow? = null
    }

    /**
     * Returns false for null, empty or whitespace-only input. The scheme check is case-sensitive,
     * so "TEL:" does not match.
     */
    private fun isClickToOptionsUrl(value: String?): Boolean {
        return if (value == null || value.isEmpty()) {
            false
        } else run {
            // Trim leading and trailing whitespace before checking the scheme
            var length = value.length - 1
            var i = 0
            var endFound = false
            while (i <= length) {
                // Reads from the front until the first character above a space, then from the
                // back, like String.trim().
                val isWhiteSpace = value[if (!endFound) i else length] <= ' '
                if (!endFound) {
                    if (!isWhiteSpace) {
                        endFound = true
                    } else {
                        i++
                    }
                } else {
                    if (!isWhiteSpace) {
                        break
                    }
                    length--
                }
            }
            // For example, "  tel:123 " gives "tel:123". An all-whitespace value leaves i past
            // length, so the result is empty.
            val url = value.subSequence(i, length + 1).toString()
            url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("maps:")
        }
    }

    fun setLongPress(`val`: Boolean) {
        isLongPress = `val`
    }


    fun setFileExist(`val`: Boolean) {
        isFileExist = `val`
    }

    class ChoiceListViewAdapterMultiselect: BaseAdapter() {

    }

    init {
        this.fragment = fragment
        this.zcField = zcField
        this.formLayoutType = formLayoutType
        bottomSheetTag = "BottomSheetTag"
        appTheme = -1
        cursorDrawableId = -1
        this.isUpdateEnabled = true
        this.isImageObtained = true
        fragmentContext = fragment.context
        // A context that is not an AppCompatActivity throws here. A null context gives null, which
        // then fails at the !! below.
        mActivity = fragment.context as AppCompatActivity?
        zcFormMethodInterface = fragment
        if (zcField.type == ZCFieldType.SUB_FORM) {
            val subFormRecords = ArrayList<ZCRecord>()
        }
        // Screen density, which turns dp values into pixels. For example, 18 dp at density 2.0 is
        // 36 px.
        scale = context.resources.displayMetrics.density
        defaultDisplay = mActivity!!.windowManager.defaultDisplay
    }
}
