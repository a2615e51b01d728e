package com.zoho.creator.ui.report.base

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The details of one record of the report on screen (ZOHOCreator.currentView; the record whose
 * id the arguments give under RECORD_ID; when it holds no such record, the current component's
 * report is loaded first): each field's name and value, an audio, video or file value as its
 * media row (ZCViewUtil.getMediaFieldView), which downloads and opens the file.
 */
class DetailViewFragment : ZCFragment() {

    private var fragmentView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = requireContext()
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        val padding = ZCBaseUtil.dp2px(16, context)
        content.setPadding(padding, padding, padding, padding)
        val view = ScrollView(context)
        view.addView(content)
        fragmentView = view
        val recordId = arguments?.getString(RECORD_ID)
        val shown = ZOHOCreator.currentView
        val component = ZOHOCreator.getCurrentComponent()
        if (shown?.records?.any { it.recordId == recordId } == true || component?.type != ZCComponentType.REPORT) {
            showRecord(content, shown, recordId)
            return view
        }
        // A link to a record of another report (record-summary): the report's records load first.
        val report = ZCReport(component.zCApp, component.componentName, component.componentLinkName, component.sequenceNumber)
        lifecycleScope.launch {
            var failure: ZCException? = null
            val loaded = withContext(Dispatchers.IO) {
                try {
                    ZOHOCreatorReportUtil.loadRecords(report)
                    true
                } catch (e: ZCException) {
                    failure = e
                    false
                }
            }
            if (loaded && isAdded) {
                ZOHOCreator.currentView = report
                showRecord(content, report, recordId)
            } else if (isAdded) {
                val message = TextView(requireContext())
                message.text = failure?.let { it.message ?: it.toString() } ?: ""
                message.setTextColor(Color.parseColor("#222222"))
                content.addView(message)
            }
        }
        return view
    }

    private fun showRecord(content: LinearLayout, report: ZCReport?, recordId: String?) {
        val context = requireContext()
        val record = report?.records?.firstOrNull { it.recordId == recordId }
        for (recordValue in record?.values ?: emptyList()) {
            val label = TextView(context)
            label.text = recordValue.field.displayName
            label.setTextColor(Color.parseColor("#757575"))
            label.setPadding(0, ZCBaseUtil.dp2px(8, context), 0, 0)
            content.addView(label)
            val type = recordValue.field.type
            if ((type == ZCFieldType.FILE_UPLOAD || type == ZCFieldType.AUDIO || type == ZCFieldType.VIDEO) && recordValue.value.isNotEmpty()) {
                content.addView(ZCViewUtil.getMediaFieldView(this, this, requireActivity(), content, report, record!!.recordId, null,
                    recordValue, null, null, null))
            } else {
                val value = TextView(context)
                value.text = recordValue.displayValue ?: ""
                value.setTextColor(Color.parseColor("#222222"))
                content.addView(value)
            }
        }
    }

    override fun getFragmentView(): View? = fragmentView

    /** The record's values come from the report's list; nothing is loaded again. */
    override fun reloadComponent() {
    }

    companion object {
        /** The argument (and the detail screen's extra) naming the record shown. */
        const val RECORD_ID = "RECORD_ID"
    }
}
