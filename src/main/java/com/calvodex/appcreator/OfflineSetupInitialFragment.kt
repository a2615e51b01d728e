/*
 * Builds its rows in code: a scroll view holds a vertical list that showList clears and rebuilds
 * whenever either of the view model's lists changes. Downloads under way come first, then the
 * finished ones, then one row per form or report of the current sections. Tapping a download row
 * calls the host's listener. Tapping a component row writes the offline setup queue, adds the
 * component to the in-progress list and asks MobileUtil to start the syncing service.
 */
package com.calvodex.appcreator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.calvodex.appcreator.viewmodel.OfflineSetupViewModel
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCFragment

/**
 * The offline setup screen (settings_offline_setup): the components whose offline download is
 * under way, each with a stop action that goes to the host, and how the finished ones ended.
 * With none, it says so. The list comes from the host's OfflineSetupViewModel. Below, the forms
 * and reports of the current application: a tap queues one in the offline setup table and starts
 * the syncing service, which downloads it.
 */
open class OfflineSetupInitialFragment : ZCFragment() {

    /**
     * Set by the host through setMActivityListener; until then a tap on a download row does
     * nothing.
     */
    private var mActivityListener: OfflineSyncingFragmentListener? = null
    private lateinit var contentView: View
    private lateinit var listLayout: LinearLayout

    fun setMActivityListener(listener: OfflineSyncingFragmentListener) {
        mActivityListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        listLayout = LinearLayout(context)
        listLayout.orientation = LinearLayout.VERTICAL
        val padding = ZCBaseUtil.dp2px(16, context)
        listLayout.setPadding(padding, padding, padding, padding)
        val scrollView = ScrollView(context)
        scrollView.addView(listLayout)
        contentView = scrollView

        val viewModel = ViewModelProviders.of(requireActivity()).get(OfflineSetupViewModel::class.java)
        // The model is shared with the activity, and both observers redraw the whole list,
        // whichever list changed.
        viewModel.inProgress.observe(viewLifecycleOwner) { showList(viewModel) }
        viewModel.finished.observe(viewLifecycleOwner) { showList(viewModel) }
        return contentView
    }

    private fun showList(viewModel: OfflineSetupViewModel) {
        // Rows are dropped first because each change rebuilds every row, including the component
        // rows.
        listLayout.removeAllViews()
        val inProgress = viewModel.inProgress.value.orEmpty()
        val finished = viewModel.finished.value.orEmpty()
        // With nothing to show, the message row comes before the component rows, which are still
        // added.
        if (inProgress.isEmpty() && finished.isEmpty()) {
            addRow(getString(R.string.offlinesetup_message_nodownloads))
        }
        for (component in inProgress) {
            val row = addRow(getString(R.string.offlinesetup_label_downloading, component.componentName))
            val application = component.zcApp
            // A component with no application gets a row without a stop action.
            if (application != null) {
                row.setOnClickListener { mActivityListener?.stopDownload(application, component) }
            }
        }
        for (download in finished) {
            val text = when {
                // Cancelled is tested before error, so a cancelled download that also carries an
                // error reads as cancelled.
                download.cancelled -> getString(R.string.offlinesetup_label_cancelled, download.componentName)
                download.error != null -> getString(R.string.offlinesetup_label_failed, download.componentName)
                else -> getString(R.string.offlinesetup_label_stored, download.componentName)
            }
            addRow(text)
        }
        showComponents(viewModel)
    }

    /** The current application's forms and reports, each tap asking for its offline download. */
    private fun showComponents(viewModel: OfflineSetupViewModel) {
        // Without a records database no component rows are added.
        val recordsDBHelper = ZOHOCreator.getRecordDBHelper() ?: return
        val components = ZOHOCreator.getCurrentSectionList().orEmpty().flatMap { it.components }
            .filter { it.type == ZCComponentType.FORM || it.type == ZCComponentType.REPORT }
        for (component in components) {
            // Components without an application get no row.
            val application = component.zcApp ?: continue
            val row = addRow(getString(R.string.offlinesetup_label_makeavailable, component.componentName))
            row.setOnClickListener {
                // Queued before the service starts, as the service reads its jobs from this table;
                // a tap writes SETUP_TYPE 1 with an initial setup.
                recordsDBHelper.addToOfflineSetupTable(application, component, OfflineComponentSyncingService.USER_SETUP_TYPE, true)
                viewModel.addToInProgressList(listOf(component))
                MobileUtil.initializeAndStartOfflineSyncingServiceIfRequired(requireContext())
            }
        }
    }

    private fun addRow(text: String): TextView {
        val row = TextView(requireContext())
        row.text = text
        row.textSize = 16f
        val padding = ZCBaseUtil.dp2px(12, requireContext())
        row.setPadding(0, padding, 0, padding)
        listLayout.addView(row)
        return row
    }

    /**
     * contentView is set in onCreateView, so asking for it before that throws.
     */
    override fun getFragmentView(): View = contentView

    override fun reloadComponent() {
    }
}
