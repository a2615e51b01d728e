/*
 * A bottom sheet dialog fragment, given the host form or connection form fragment and the field's
 * record value through its secondary constructors. onCreateView lists the record's choices through
 * a SingleSelectAdapter and a SingleSelectItemClickListener, with a footer text box for the
 * "other" choice. onCreateDialog hooks a SingleSelectOnShowListener. onDismiss writes any "other"
 * text back, marks the value changed, stores the record value as the "choiceValue" user object and
 * calls the host's singleSelectChoiceValuesCallBack.
 */
package com.zoho.creator.ui.form

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment

/**
 * The picker sheet of a single-choice field (a dropdown, or a radio list too long to show
 * inline): the field's choices as radio rows; a tap makes the choice the value and closes the
 * sheet (the "other" choice first asks for its text). On closing, the form (or connection form)
 * shows the new value and runs the field's scripts.
 */
class SingleSelectBottomSheetFragment() : BottomSheetDialogFragment() {

    /**
     * The host; onDismiss calls back only a FormFragment or a ConnectionFormFragment.
     */
    var fragment: ZCFragment? = null
    var recordValue: ZCRecordValue? = null
    /**
     * Passed to the adapter; it stays 1 unless a constructor sets it.
     */
    private var formLayoutType = 1
    /**
     * This and the next two fields are set only by the connection-form constructor.
     */
    private var zcApplication: ZCApplication? = null
    private var connection: ZCConnection? = null
    private var zcConnectionForm: ZCConnectionForm? = null

    var mActivity: Activity? = null
    var fragmentView: View? = null
    var contentLayout: RelativeLayout? = null
    var noChoiceAvailableLayout: LinearLayout? = null
    var progressBarLayout: RelativeLayout? = null
    var bottomSheetListView: BottomSheetChoiceListView? = null
    var singleSelectAdapter: SingleSelectAdapter? = null
    var selChoice: ZCChoice? = null
    var otherChoiceFooterLayout: View? = null
    var otherChoiceLayout: LinearLayout? = null
    var otherChoiceValueEditText: ZCCustomEditText? = null
    var bottomSheet: FrameLayout? = null
    var behavior: BottomSheetBehavior<*>? = null
    var offset: Int = 500
    /**
     * Screen density, read in onCreateView.
     */
    var scale = 0f

    constructor(fragment: FormFragment, recordValue: ZCRecordValue?, formLayoutType: Int) : this() {
        this.fragment = fragment
        this.recordValue = recordValue
        this.formLayoutType = formLayoutType
    }

    constructor(fragment: ConnectionFormFragment, recordValue: ZCRecordValue?, formLayoutType: Int,
                zcApplication: ZCApplication, connection: ZCConnection, zcConnectionForm: ZCConnectionForm) : this() {
        this.fragment = fragment
        this.recordValue = recordValue
        this.formLayoutType = formLayoutType
        this.zcApplication = zcApplication
        this.connection = connection
        this.zcConnectionForm = zcConnectionForm
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set here in onCreate, before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // A sheet that Android recreated has lost its field: it closes.
        if (recordValue == null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener(SingleSelectOnShowListener(this))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bottom_sheet_layout, container, false)
        fragmentView = view
        mActivity = activity
        scale = resources.displayMetrics.density
        contentLayout = view.findViewById(R.id.content_layout)
        noChoiceAvailableLayout = view.findViewById(R.id.no_choice_available_layout)
        progressBarLayout = view.findViewById(R.id.relativelayout_progressbar)
        bottomSheetListView = view.findViewById(R.id.bottom_sheet_list_view)
        view.findViewById<View>(R.id.search_layout).visibility = View.GONE
        // Without a record value the view is returned bare, with no title, list or listeners,
        // while the sheet closes.
        val recordValue = recordValue ?: return view
        view.findViewById<ZCCustomTextView>(R.id.titleTextView).text = recordValue.field.displayName
        view.findViewById<View>(R.id.cancel_text_view).setOnClickListener { dismiss() }
        // Inflated against the list for its layout params but not attached; it becomes a list
        // footer only when "other" is the current choice.
        otherChoiceFooterLayout = inflater.inflate(R.layout.single_select_other_choice_footer, bottomSheetListView, false)
        otherChoiceLayout = otherChoiceFooterLayout!!.findViewById(R.id.other_choice_layout)
        otherChoiceValueEditText = otherChoiceFooterLayout!!.findViewById(R.id.other_choice_value_edit_text)
        // Filled with the saved "other" text, so reopening the sheet keeps what was typed.
        otherChoiceValueEditText!!.setText(recordValue.otherChoiceValue)
        otherChoiceValueEditText!!.onFocusChangeListener = SingleSelectOtherChoiceFocusListener(this)
        selChoice = recordValue.choiceValue
        singleSelectAdapter = SingleSelectAdapter(mActivity, recordValue.choices, selChoice, false, recordValue.field.type, false, formLayoutType)
        bottomSheetListView!!.adapter = singleSelectAdapter
        bottomSheetListView!!.onItemClickListener = SingleSelectItemClickListener(this)
        if (selChoice?.key == ZCRecordValue.allowOtherChoiceKey) {
            bottomSheetListView!!.addFooterView(otherChoiceFooterLayout)
            otherChoiceLayout!!.visibility = View.VISIBLE
        }
        // Besides reloading the list, this chooses between showing the list and the no-choice
        // layout.
        refreshChoices()
        return view
    }

    /** Shows the field's choices as they are now (a rebuild of the form may have changed them). */
    fun refreshChoices() {
        val recordValue = recordValue ?: return
        // Before onCreateView there is no adapter, so a call at that point does nothing.
        val adapter = singleSelectAdapter ?: return
        // The adapter copies the list, so later changes to the record's choices show only after
        // another call.
        adapter.setZCChoicesAndSelChoice(recordValue.choices, recordValue.choiceValue)
        adapter.notifyDataSetChanged()
        val empty = recordValue.choices.isEmpty()
        noChoiceAvailableLayout?.visibility = if (empty) View.VISIBLE else View.GONE
        bottomSheetListView?.visibility = if (empty) View.GONE else View.VISIBLE
    }

    /**
     * Every dismissal ends here, the cancel button included. So the value is marked changed and
     * the host is called back even when nothing was picked.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val recordValue = recordValue ?: return
        // The text box is read only while "other" is the choice; for any other choice,
        // otherChoiceValue keeps what it holds.
        if (recordValue.choiceValue?.key == ZCRecordValue.allowOtherChoiceKey) {
            recordValue.otherChoiceValue = otherChoiceValueEditText?.text?.toString()
        }
        recordValue.setChoiceValueChange(true, true)
        // This is the same user-object key that SingleSelectChoiceActivity reads its record value
        // from.
        com.zoho.creator.ui.base.ZCBaseUtil.setUserObject("choiceValue", recordValue)
        val host = fragment
        // A host of neither type gets no callback.
        if (host is FormFragment) {
            host.singleSelectChoiceValuesCallBack()
        } else if (host is ConnectionFormFragment) {
            host.singleSelectChoiceValuesCallBack()
        }
    }
}
