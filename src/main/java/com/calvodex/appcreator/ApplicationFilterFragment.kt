/*
 * Shows a list of application filters and, under a header, optional workspace names, then returns
 * the user's choice to the hosting activity. The fragment reads the current selection and both
 * lists from its arguments, hands them to a private adapter, and marks the current choice before
 * the list is attached. The adapter keeps the selected filter id and workspace name, and draws a
 * tick on the row that matches them. Tapping a row stores that choice, sends it back as a
 * RESULT_OK intent that uses the same extra keys as the arguments, and finishes the activity.
 */
package com.calvodex.appcreator

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolder
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment

class ApplicationFilterFragment : ZCFragment() {
    private var mActivity: ZCBaseActivity? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreateView dereferences mActivity with !!, so it must be set here first; the host must
        // be a ZCBaseActivity, or this cast throws.
        mActivity = activity as ZCBaseActivity?
        val scale = mActivity!!.resources.displayMetrics.density
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View {
        val fragmentView = mActivity!!.layoutInflater.inflate(R.layout.fragment_application_filter_layout, null)
        // The title lives in the host activity's toolbar, not in this fragment's layout, so it is
        // only changed when that toolbar exists.
        val appBar = mActivity!!.findViewById<View>(R.id.activityToolBar) as Toolbar?
        if (appBar != null) {
            val title = appBar.findViewById<View>(R.id.actionBarTitle) as ZCCustomTextView
            title.text = mActivity!!.resources.getString(R.string.approval_message_filterby)
        }
        // Missing arguments fall back to filter 1 and a one-entry filter list of [1]; a null or
        // empty workspace list removes the header and all workspace rows.
        val SelectedOption = arguments?.getInt("Selected_Option", 1)?:1
        val SelectedWorkSpaceName = arguments?.getString("Selected_Workspace_Name",null)
        val availableFilterList = arguments?.getIntegerArrayList("Available_Filters") ?: arrayListOf(1)
        val workSpaceNameList = arguments?.getStringArrayList("WorkspaceNameList")
        val applicationListView = fragmentView.findViewById<View>(R.id.application_filter_recycler_view) as CustomRecyclerView
        applicationListView.layoutManager = LinearLayoutManager(mActivity, LinearLayout.VERTICAL,false)
        val adapter = FilterFragmentListAdapter(mActivity!!, availableFilterList,workSpaceNameList)
        // The selection is set before the adapter is attached, so the first bind already shows the
        // tick on the right row.
        adapter.setSelectedOption(SelectedOption,SelectedWorkSpaceName)
        applicationListView.adapter = adapter
        return fragmentView
    }

    override fun getFragmentView(): View? {
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun reloadComponent() {

    }

    /**
     * Rows are laid out as all default filters, then one header, then the workspaces: with 3
     * filters and 2 workspaces, positions 0 to 2 are filters, 3 is the header, and 4 and 5 are
     * workspaces.
     */
    private class FilterFragmentListAdapter(
        private val activity: ZCBaseActivity,
        private val defaultFilters:List<Int>,
        private val workSpaceNameList:List<String>?
    ) : AbstractBaseAdapter() {
        private val layoutInflater: LayoutInflater = LayoutInflater.from(activity)
        /**
         * -1 matches no filter row, so no row is ticked until setSelectedOption runs.
         */
        private var selectedFilterId = -1
        private var selectedWorkSpaceName:String?=null
        /**
         * One tick drawable is built once and shared by every row that shows a tick.
         */
        private val tickIconDrawable = FontIconDrawable(activity, activity.resources.getString(R.string.icon_checkbox_tick), 15, ContextCompat.getColor(activity, R.color.default_creator_theme_color))

        // The workspaces header sits right after the default filters
        override fun getItemViewType(position: Int): Int {
            // When there are no workspaces, getItemCount equals defaultFilters.size, so this
            // position is never asked for and no header appears.
            if (position == defaultFilters.size) {
                return 2
            }
            return 1
        }
        fun setSelectedOption(selectedFilter: Int, selectedWorkSpace: String?) {
            selectedFilterId = selectedFilter
            selectedWorkSpaceName = selectedWorkSpace
        }
        
        override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int): CustomBaseViewHolder {
            if(viewtype == 2){
                val view = layoutInflater.inflate(R.layout.application_filter_header_layout, parent, false)
                val holder = HeaderItemHolder(view)
                holder.headerTextView = view.findViewById<View>(R.id.application_filter_header_item_textView) as ZCCustomTextView
                return holder
            }
            val view = layoutInflater.inflate(R.layout.application_filter_item_layout, parent, false)
            val holder = NormalItemHolder(view)
            holder.textView = view.findViewById<View>(R.id.application_filter_item_textView) as ZCCustomTextView
            return holder
        }

        override fun onBindViewHolder(holder: CustomBaseViewHolder, position: Int) {

            if (holder is NormalItemHolder) {
                // Workspace entries use filter id 5
                var selectedFilter = 5
                var workSpaceName:String?=null
                if(position < defaultFilters.size){
                    // The label is chosen by filter id, not by position; an id with no label here,
                    // such as 5, shows empty text.
                    selectedFilter = defaultFilters[position]
                    holder.textView.text = when(selectedFilter){
                        1 -> activity.getString(R.string.creatordashboard_label_allmyapplications)
                        2 -> activity.getString(R.string.creatordashboard_label_ownedbyme)
                        3 -> activity.getString(R.string.creatordashboard_label_sharedwithme)
                        4 -> activity.getString(R.string.creatordashboard_label_sharedwithmygroupes)
                        6 -> activity.getString(R.string.creatordashboard_label_createdbyme)
                        else -> ""
                    }
                    // Holders are recycled, so the tick is cleared on every row that does not
                    // match; otherwise a stale tick could stay on a reused row.
                    if(selectedFilterId == selectedFilter){
                        holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, tickIconDrawable, null)
                    }
                    else{
                        holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }

                }
                else{
                    // The extra 1 skips the header row. With 3 filters, position 5 maps to
                    // workspace index 5 - 3 - 1 = 1.
                    workSpaceName = workSpaceNameList!![position - defaultFilters.size - 1]
                    holder.textView.text = workSpaceName
                    // A workspace row is ticked only when the selected id is 5 and the stored name
                    // equals this row's name.
                    if(selectedFilterId == 5 && selectedWorkSpaceName == workSpaceName){
                        holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, tickIconDrawable, null)
                    }
                    else{
                        holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                }

                // The listener captures the id and name worked out in this bind, so a tap reports
                // exactly the row as it was last bound.
                holder.itemView.setOnClickListener {
                    setSelectedOption(selectedFilter,workSpaceName)
                    setResult(selectedFilter,workSpaceName)
                }
            }
            else if (holder is HeaderItemHolder) {
                holder.headerTextView.text = activity.getString(R.string.creatordashboard_label_workspaces)
            }
        }

        override fun getItemCount(): Int {
            // The + 1 counts the header row, which exists only when at least one workspace is
            // present.
            return when{
                workSpaceNameList.isNullOrEmpty() -> defaultFilters.size
                else -> defaultFilters.size + workSpaceNameList.size + 1
            }
        }
        
        /**
         * The extras use the same keys the fragment reads from its arguments, so the caller can
         * pass the result straight back in next time.
         */
        private fun setResult(selectedFilter: Int, selectedWorkSpaceName: String?){
            val intent = Intent()
            intent.putExtra("Selected_Option",selectedFilter)
            intent.putExtra("Selected_Workspace_Name",selectedWorkSpaceName)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }

        private class NormalItemHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
            lateinit var textView: ZCCustomTextView
        }
        private class HeaderItemHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
            lateinit var headerTextView: ZCCustomTextView
        }
    }
}
