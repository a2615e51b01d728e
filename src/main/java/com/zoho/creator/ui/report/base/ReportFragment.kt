/*
 * Shows a report's records as a swipe list and runs record actions against the server, each on its
 * own worker thread that posts back to the main thread. onCreateView resolves the report and calls
 * reloadComponent. reloadComponent fills the report's records, online or from the device, and
 * hands them to showRecords, which builds a RecordsAdapter. A swipe-menu tap goes through
 * runRecordAction, which shows the action's message and then calls reloadComponent again. Every
 * posted result first checks isAdded, so a fragment that has been detached by then ignores it.
 */
package com.zoho.creator.ui.report.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.TextView
import com.baoyz.swipemenulistview.SwipeMenu
import com.baoyz.swipemenulistview.SwipeMenuItem
import com.baoyz.swipemenulistview.SwipeMenuLayout
import com.baoyz.swipemenulistview.SwipeMenuListView
import com.baoyz.swipemenulistview.SwipeMenuView
import com.google.android.material.snackbar.Snackbar
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.model.workflow.SuccessMessageTask
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorNew
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.interfaces.report.ZCViewInterface
import com.zoho.creator.ui.report.listreport.ListReportFragment

/**
 * The list report of the current component, in ReportActivity or in the application's drawer
 * layout: its records with their field values, loaded through ZOHOCreatorReportUtil.loadRecords
 * (from the device, loadOfflineRecords, when the report is stored offline and the network is gone).
 * A leftward swipe on a record offers delete, duplicate and the report's custom actions
 * (ZOHOCreatorNew); each shows its result message and loads the list again. The toolbar's
 * History action lists the report's saved searches (NewSearchFilterHistoryActivity); a search
 * chosen there loads the records that match it.
 */
class ReportFragment : ListReportFragment() {

    /**
     * Null until onCreateView runs, so getFragmentView and showMessage return nothing before then.
     */
    private var fragmentView: View? = null
    private lateinit var listView: SwipeMenuListView
    private lateinit var emptyView: TextView
    private lateinit var progressBar: View
    /**
     * Set only in onCreateView. Null means no component was found, and then reloadComponent and
     * the History action do nothing.
     */
    private var zcReport: ZCReport? = null
    /**
     * Worker threads post their results through this handler so that views are touched only on the
     * main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A report embedded in a page adds no History action to the page's toolbar.
        setHasOptionsMenu(arguments?.getString(EMBED_COMPONENT_LINK_NAME) == null)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(Menu.NONE, HISTORY_MENU_ID, Menu.NONE, R.string.ui_label_history)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The History action launches an activity by its class name and waits for a result under
        // HISTORY_REQUEST_CODE.
        if (item.itemId == HISTORY_MENU_ID && zcReport != null) {
            val intent = Intent().setClassName(requireContext(), "com.calvodex.appcreator.NewSearchFilterHistoryActivity")
            startActivityForResult(intent, HISTORY_REQUEST_CODE)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result from the history screen reloads the records. Any other result, or a result
        // for another request, is ignored.
        if (requestCode == HISTORY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            reloadComponent()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_report, container, false)
        fragmentView = view
        listView = view.findViewById(R.id.listview)
        emptyView = view.findViewById(R.id.textview_to_display_no_records_available)
        progressBar = view.findViewById(R.id.progressbar)
        val component = getComponentToShow(ZCComponentType.REPORT)
        if (component != null) {
            // A component that is not already a ZCReport is rebuilt as one from its app, name,
            // link name and sequence number. Its componentID is copied over separately.
            val report = component as? ZCReport
                ?: ZCReport(component.zCApp, component.componentName, component.componentLinkName, component.sequenceNumber)
            report.componentID = component.componentID
            zcReport = report
            // The report is registered as the current view before its first load starts.
            ZOHOCreator.currentView = report
            reloadComponent()
        }
        return view
    }

    override fun getFragmentView(): View? = fragmentView

    /** Loads the records in the background; the list, or the empty text, shows them. */
    override fun reloadComponent() {
        val report = zcReport ?: return
        progressBar.visibility = View.VISIBLE
        // The network state and the error text are read here on the main thread because the worker
        // thread must not call requireContext.
        val networkAvailable = ZCBaseUtil.isNetworkAvailable(requireContext())
        val defaultError = getString(R.string.an_error_has_occured)
        Thread {
            // Without a network, or when the server cannot be reached, a report stored offline
            // shows its records from the device.
            val error = try {
                // Online, only loadRecords runs. Offline, the device copy is tried first, and
                // loadRecords runs only when loadOfflineRecords returns false.
                if (networkAvailable || !ZOHOCreatorReportUtil.loadOfflineRecords(report)) {
                    ZOHOCreatorReportUtil.loadRecords(report)
                }
                null
            } catch (e: ZCException) {
                // If a network-unavailable exception comes after the server was tried, the device
                // copy gets one more try. It becomes an error message only when that try also
                // fails.
                if (e.isNetworkUnAvailableException && ZOHOCreatorReportUtil.loadOfflineRecords(report)) null
                else e.message ?: defaultError
            }
            mainHandler.post {
                if (isAdded) {
                    progressBar.visibility = View.GONE
                    // The records are shown even when loading failed, so the list keeps whatever
                    // the report holds and the error appears in a snackbar on top of it.
                    showRecords(report)
                    if (error != null) {
                        showMessage(error)
                    }
                }
            }
        }.start()
    }

    private fun showRecords(report: ZCReport) {
        val records = report.records
        // With no records, the list is hidden and the empty text is shown instead.
        listView.visibility = if (records.isEmpty()) View.GONE else View.VISIBLE
        emptyView.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
        // The adapter receives its own copy of the list, so later changes to report.records do not
        // change the rows it has.
        listView.adapter = RecordsAdapter(requireContext(), report, ArrayList(records))
        listView.setOnItemClickListener { _, _, position, _ -> openRecord(records[position]) }
    }

    private fun showMessage(message: String) {
        val view = fragmentView ?: return
        // The snackbar is stored in the inherited snackBar field before it is shown.
        snackBar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        snackBar!!.show()
    }

    /**
     * Runs one record action in the background; its message (the error, the success message or
     * the message of the first record result or task) shows, then the records load again.
     */
    private fun runRecordAction(action: () -> ZCActionResult) {
        progressBar.visibility = View.VISIBLE
        Thread {
            val message = try {
                // The action runs on the worker thread. Only a ZCException becomes a message; any
                // other throwable is not caught here.
                messageOf(action())
            } catch (e: ZCException) {
                e.message
            }
            mainHandler.post {
                if (isAdded) {
                    // A null or empty message shows nothing, but the records still reload whatever
                    // the action returned.
                    if (!message.isNullOrEmpty()) {
                        showMessage(message)
                    }
                    reloadComponent()
                }
            }
        }.start()
    }

    private fun messageOf(result: ZCActionResult): String? {
        // The error message takes priority only when isError is set and the text is non-empty. An
        // error with an empty text falls through to the success message.
        if (result.isError && result.mainErrorMessage.isNotEmpty()) {
            return result.mainErrorMessage
        }
        if (result.successMessage.isNotEmpty()) {
            return result.successMessage
        }
        // Record results are checked in order. The first one with either a message or a
        // SuccessMessageTask decides the result; for example, the first result's task message wins
        // over the second result's message.
        for (recordResult in result.recordActionResults) {
            if (recordResult.message.isNotEmpty()) {
                return recordResult.message
            }
            val task = recordResult.taskActions.firstOrNull { it is SuccessMessageTask } as SuccessMessageTask?
            if (task != null) {
                return task.message
            }
        }
        return null
    }

    /** The records, one swipe row each: the field values, and the actions behind a leftward swipe. */
    private inner class RecordsAdapter(private val context: Context, private val report: ZCReport,
                                       private val records: List<ZCRecord>) : BaseAdapter(),
        SwipeMenuListViewAdapterHelper, SwipeMenuView.OnSwipeItemClickListener {

        private var swipeMenuListView: SwipeMenuListView? = null
        /**
         * The custom actions' link names are fixed when the adapter is created. getView adds one
         * menu item per name in this same order, which keeps menu indexes aligned with names.
         */
        private val actionLinkNames = ArrayList(report.customActions.keys)

        override fun getCount() = records.size

        override fun getItem(position: Int) = records[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Every call builds a new row with 12 dp padding; convertView is never reused.
            val content = LinearLayout(context)
            content.orientation = LinearLayout.VERTICAL
            val padding = ZCBaseUtil.dp2px(12, context)
            content.setPadding(padding, padding, padding, padding)
            for (recordValue in records[position].values) {
                // Audio, video and file values with content become media rows. All other values
                // become a "Name: value" line, and a null display value prints as an empty string.
                if (addMediaRow(content, report, records[position], recordValue)) continue
                val line = TextView(context)
                line.text = recordValue.field.displayName + ": " + (recordValue.displayValue ?: "")
                line.setTextColor(Color.parseColor("#222222"))
                content.addView(line)
            }
            // Until the list has handed itself over through setSwipeMenuListViewInstance, rows
            // come back as plain content with no swipe menu.
            val listView = swipeMenuListView ?: return content
            val menu = SwipeMenu(context)
            menu.addMenuItem(menuItem(R.string.icon_delete, "#E53935"))
            menu.addMenuItem(menuItem(R.string.icon_report_duplicate, "#1E88E5"))
            for (i in actionLinkNames.indices) {
                menu.addMenuItem(menuItem(R.string.icon_report_custom_action, "#43A047"))
            }
            val leftView = SwipeMenuView(menu)
            leftView.position = position
            leftView.onSwipeItemClickListener = this
            // The right-side menu is always empty, so only the leftward swipe offers actions.
            val rightView = SwipeMenuView(SwipeMenu(context))
            rightView.position = position
            val row = SwipeMenuLayout(records[position], content, leftView, rightView, listView, position, context, false,
                report, null)
            row.id = R.id.swipemenu_layout
            return row
        }

        private fun menuItem(iconId: Int, color: String): SwipeMenuItem {
            val item = SwipeMenuItem(context)
            // Each menu button is a white 18-size font icon on a coloured background, 72 dp wide
            // with no divider.
            item.icon = FontIconDrawable(context, context.getString(iconId), 18, Color.WHITE)
            item.background = ColorDrawable(Color.parseColor(color))
            item.width = ZCBaseUtil.dp2px(72, context)
            item.dividerWidth = 0
            item.gravity = Gravity.CENTER
            return item
        }

        /** Index 0 deletes the record, 1 duplicates it, and the others run the custom actions in order. */
        override fun onItemClick(view: SwipeMenuView, menu: SwipeMenu, index: Int) {
            // The tapped row's position selects the record. Its menu is closed before the action
            // starts.
            val recordIds = listOf(records[view.position].recordId)
            swipeMenuListView?.smoothCloseMenu(view.position)
            when (index) {
                0 -> runRecordAction { ZOHOCreatorNew.performDeleteRecords(report, recordIds) }
                1 -> runRecordAction { ZOHOCreatorNew.performDuplicateRecords(report, recordIds) }
                else -> runRecordAction { ZOHOCreatorNew.executeCustomAction(report, actionLinkNames[index - 2], recordIds) }
            }
        }

        /**
         * NORMAL together with a null custom adapter means the list uses this adapter as it is.
         */
        override fun getAdapterType() = SwipeMenuListViewAdapterHelper.AdapterType.NORMAL

        override fun getCustomAdapter(context: Context, adapterInst: ListAdapter, report: ZCReport,
                                      viewInstance: ZCViewInterface): SwipeMenuListCustomBaseAdapter? = null

        /**
         * These false answers tell the list to close a row's menu after an action and to leave its
         * divider unchanged when the adapter is set.
         */
        override fun isKeepMenuOpenAfterPerformingSwipeAction() = false

        override fun isSetDividerDuringSetAdapter() = false

        override fun isSetDividerToNullDuringSetAdapter() = false

        override fun setSwipeMenuListViewInstance(swipeMenuListView: SwipeMenuListView) {
            this.swipeMenuListView = swipeMenuListView
        }
    }

    private companion object {
        /**
         * The menu id and request code only need to match between onCreateOptionsMenu,
         * onOptionsItemSelected and onActivityResult.
         */
        const val HISTORY_MENU_ID = Menu.FIRST
        const val HISTORY_REQUEST_CODE = 997
    }

    /** A record's audio, video or file value shows as its media row (tapped, it downloads and opens the file). */
    private fun addMediaRow(content: LinearLayout, report: ZCReport, record: ZCRecord, recordValue: ZCRecordValue): Boolean {
        val type = recordValue.field.type
        // Because && binds tighter than ||, any type other than these three returns false, and so
        // does any of these three with an empty value. Either way the caller prints the value as
        // text instead.
        if (type != ZCFieldType.FILE_UPLOAD && type != ZCFieldType.AUDIO && type != ZCFieldType.VIDEO || recordValue.value.isEmpty()) {
            return false
        }
        val label = TextView(requireContext())
        label.text = recordValue.field.displayName
        label.setTextColor(Color.parseColor("#222222"))
        content.addView(label)
        // Passing no details fragment and this fragment as the container makes the row use the
        // list click handler, which keeps no view holder.
        content.addView(ZCViewUtil.getMediaFieldView(null, this, requireActivity(), content, report, record.recordId, null, recordValue,
            null, null, null))
        return true
    }

    /** A tap on a record opens its details (DetailViewListActivity). */
    private fun openRecord(record: ZCRecord) {
        // The detail screen receives only the record's id, stored under
        // DetailViewFragment.RECORD_ID.
        startActivity(Intent(requireContext(), DetailViewListActivity::class.java).putExtra(DetailViewFragment.RECORD_ID, record.recordId))
    }
}
