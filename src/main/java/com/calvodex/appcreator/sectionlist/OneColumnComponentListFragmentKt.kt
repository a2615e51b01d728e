/*
 * Shows an application's sections as a single-column list of components, fed by a dashboard view
 * model scoped to the host activity. onCreate fetches that view model; onViewCreated binds the
 * views, wires pull-to-refresh and toolbar search, then draws any section list the view model
 * already holds and replays a queued component open or error. setSectionList filters the sections
 * by the view model's search string into adapterDataSetHolder and switches between the list and an
 * empty-state message. The search icon's visibility lives in isMenuShouldShown, and every change
 * to it is followed by invalidateOptionsMenu so that onPrepareOptionsMenu applies it.
 */
package com.calvodex.appcreator.sectionlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.core.view.iterator
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvodex.appcreator.ApplicationDashboardUtil
import com.calvodex.appcreator.CreatorDashboardFragment
import com.calvodex.appcreator.R
import com.calvodex.appcreator.sectionlist.OneColumnComponentsListAdapter.DataHolder
import com.calvodex.appcreator.sectionlist.OneColumnComponentsListAdapter.OnItemClickListener
import com.calvodex.appcreator.viewmodel.ApplicationDashboardViewModel
import com.calvodex.appcreator.viewmodel.WorkAppDashboardViewModel
import com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.EnvironmentConfigureLayout
import com.zoho.creator.ui.base.ZCAppViewModelStoreOwners
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.observerOnce
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper
import com.zoho.creator.ui.base.viewmodel.ZCAppViewModel

class OneColumnComponentListFragmentKt : ZCFragment(){
    /**
     * Cleared and refilled in place by constructAdapterDataSet on every setSectionList call; this
     * same list is passed to the adapter when it is built and again through the adapters'
     * setSectionList.
     */
    private val adapterDataSetHolder = mutableListOf<DataHolder>()
    private lateinit var customRecyclerView: CustomRecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mActivity: ZCBaseActivity
    private lateinit var noFormsOrReportsAvailableTextView: ZCCustomTextView
    /**
     * Read only in onPrepareOptionsMenu, so any write must be followed by invalidateOptionsMenu to
     * take effect.
     */
    private var isMenuShouldShown = false
    private var searchUIClientHelper: SearchUIClientHelper? = null
    /**
     * Stays -1 until onViewCreated reads the app's layout type; setSectionList compares it with
     * the current type to detect a change, and the value 6 selects the card background and the
     * adapter's card flag.
     */
    private var loadedSectionListLayoutType : Int = -1
    private lateinit var messageLayout: ViewStub
    private lateinit var viewModel: ApplicationDashboardViewModel

    override fun getFragmentView(): View? {
        return null
    }

    override fun reloadComponent() {

    }

    /**
     * The connections item is shown only when isConnectionReferenced is true, so a null zcApp
     * hides it.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        for (menuItem in menu) {
            if (menuItem.itemId == R.id.sectionlist_search){
                menuItem.isVisible = isMenuShouldShown
            }
            if (menuItem.itemId == R.id.sectionlist_connections) {
                menuItem.isVisible = viewModel.zcApp?.isConnectionReferenced == true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mActivity = activity as ZCBaseActivity
        // Because the view model is scoped to the activity, the search string and the pending
        // calls kept in it outlive a recreated fragment view.
        viewModel = ViewModelProvider(mActivity).get(ApplicationDashboardActivityKt.viewModelClass)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.one_column_component_frag_layout_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the view model has no app yet; everything below assumes it is set.
        val zcApp = viewModel.zcApp!!
        loadedSectionListLayoutType = zcApp.sectionListLayoutType
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        swipeRefreshLayout = view.findViewById(R.id.swiperefreshlayout)
        noFormsOrReportsAvailableTextView = view.findViewById(R.id.noFormsOrReportsAvailableTextView)
        customRecyclerView = view.findViewById(R.id.sectionsCustomRecyclerView)
        messageLayout = view.findViewById(R.id.message_layout_container)
        val zcAppViewModel = ZCAppViewModelStoreOwners.of(mActivity,viewModel.zcApp!!).get(ZCAppViewModel::class.java)
        view.findViewById<EnvironmentConfigureLayout>(R.id.environment_configure_layout).setViewModel(viewLifecycleOwner,zcAppViewModel)
        swipeRefreshLayout.isEnabled = true
        val color = ZCBaseUtil.getThemeColorId(viewModel.zcApp!!.themeColor)
        // -1 means no colour id was resolved for the theme, so the refresh spinner keeps its
        // default colours.
        if (color != -1) {
            swipeRefreshLayout.setColorSchemeResources(color)
        }
        val linearLayoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        customRecyclerView.layoutManager = linearLayoutManager

        // Runs after loadedSectionListLayoutType is set above, since the background it picks
        // depends on it.
        updateLayout()

        // Pull-to-refresh is enabled only while item 0 is fully visible, so swiping down mid-list
        // scrolls instead of refreshing; e.g. first fully visible position 3 disables it. The
        // check is skipped during a refresh so a running spinner is not disabled.
        customRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!swipeRefreshLayout.isRefreshing) {
                    val firstCompletelyVisibleItemPosition =
                        linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                    swipeRefreshLayout.isEnabled = firstCompletelyVisibleItemPosition == 0
                }
            }
        })

        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                swipeRefreshLayout.isRefreshing = true
                // showLoading is off, so the swipe spinner is the only progress indicator for this
                // fetch.
                val property = viewModel.asyncProperties {
                    showLoading = false
                }
                // observerOnce clears the spinner on the first result of this fetch only; network
                // availability is read at the moment of the pull.
                viewModel.fetchSectionList(ZCBaseUtil.isNetworkAvailable(mActivity),property).observerOnce(this@OneColumnComponentListFragmentKt) {
                    swipeRefreshLayout.isRefreshing = false
                }
            }

        })

        // Must run before setSectionList so searchUIClientHelper exists when setSectionList
        // decides the search icon's visibility.
        configureSearchLayout()
        viewModel.sectionList.value?.let { setSectionList(it) }
        // Replays a component open queued in the view model, then clears it so it runs once;
        // missing permissions are reported in this path.
        viewModel.pendingLoadComponentCall?.let {
            loadComponent(it,true)
            viewModel.pendingLoadComponentCall = null
        }
        // Replays an error that arrived before the views existed; see handleError.
        viewModel.pendingErrorCall?.let {
            handleError(it)
            viewModel.pendingErrorCall = null
        }
        if (viewModel is WorkAppDashboardViewModel){
            // Compared with false explicitly, so a null (not yet known) setup state shows no
            // error.
            if ((viewModel as WorkAppDashboardViewModel).workAppSetupCompleted.value == false){
                handleError(WorkAppSetupInCompleteError())
            }
        }
    }



    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.sectionlist_menu, menu)
        val scale = resources.displayMetrics.density
        val searchMenu = menu.findItem(R.id.sectionlist_search)
        val menuTextView = CreatorDashboardFragment.getTextViewForFontIconInMenu(
            mActivity,
            mActivity.resources.getString(R.string.icon_search)
        )
        // 38 dp converted to pixels; at density 2.0 the icon is 76 px wide and as tall as the
        // action bar.
        val layoutParams = ActionBar.LayoutParams((38 * scale).toInt(), ActionBar.LayoutParams.MATCH_PARENT)
        menuTextView.layoutParams = layoutParams
        searchMenu.actionView = menuTextView
        // A custom action view does not trigger onOptionsItemSelected on tap, so the click is
        // routed to the same handler here.
        menuTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onClickForSearchMenuItem()
            }

        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.sectionlist_search) {
            onClickForSearchMenuItem()
            return true
        }
        if (item.itemId == R.id.sectionlist_connections) {
            com.zoho.creator.ui.base.ZCBaseUtilKt.showConnectionsInApplication(mActivity, viewModel.zcApp!!)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Without a CustomSupportToolbar the search icon is hidden and searchUIClientHelper stays
     * null, which turns every other search path into a no-op. Otherwise the search bar is
     * installed and, if the view model kept a non-empty search string, reopened with it.
     */
    private fun configureSearchLayout() {
        val activityToolbar = mActivity.activityToolbar
        if (activityToolbar !is CustomSupportToolbar){
            isMenuShouldShown = false
            mActivity.invalidateOptionsMenu()
            return
        }
        searchUIClientHelper = CreatorDashboardFragment.configureAndGetSearchLayoutInToolbar(
            mActivity,
            this
            ,
            activityToolbar,
            object : SearchUICallback {
                override fun onTextChanged(changedText: String) {
                    val existingSearchString = viewModel.searchString
                    // Re-filters only on a real change. A stored null with empty text counts as no
                    // change, e.g. opening search with "" does not redraw; the list is re-filtered
                    // from the view model's cached sections without a fetch.
                    if (existingSearchString != null && existingSearchString != changedText || existingSearchString == null && changedText.isNotEmpty()){
                        viewModel.searchString = changedText
                        setSectionList(viewModel.sectionList.value)
                    }
                }

                override fun onBackIconPressed() {
                    // Leaving search brings the search icon back.
                    isMenuShouldShown = true
                    mActivity.invalidateOptionsMenu()
                }

                override fun onEditorActionPerformed() {

                }

            },
            mActivity.getString(R.string.ui_label_search)
        )
        val searchString: String? = viewModel.searchString
        if (searchString != null && searchString.isNotEmpty() && searchUIClientHelper != null){
            if (searchUIClientHelper!!.showSearchUI(this, viewModel.searchString,false)){
                isMenuShouldShown = false
                mActivity.invalidateOptionsMenu()
            }
        }

    }


    /**
     * Does nothing when the fragment has no view, because the parent layout lookup returns null.
     */
    private fun updateLayout(){
        val componentsParentLayout: LinearLayout? = view?.findViewById(R.id.componentsParentLayout)
        // Layout type 6 uses the card background
        if (loadedSectionListLayoutType == 6){
            componentsParentLayout?.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.column_card_bg))
        }else{
            componentsParentLayout?.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.sectionlist_one_column_normal_layout_bg))
        }
    }

    fun setSectionList(sectionList: List<ZCSection>?) {
        swipeRefreshLayout.isRefreshing = false
        // A changed layout type drops the adapter so a new one is built below with the matching
        // card flag.
        if (loadedSectionListLayoutType != viewModel.zcApp!!.sectionListLayoutType) {
            loadedSectionListLayoutType = viewModel.zcApp!!.sectionListLayoutType
            updateLayout()
            customRecyclerView.adapter = null
        }
        constructAdapterDataSet(sectionList, viewModel.searchString)
        // adapterDataSetHolder can be empty while sectionList is not, when a search matches
        // nothing; that case shows the same no-components message as an empty app.
        if (adapterDataSetHolder.isNotEmpty() && sectionList != null && sectionList.isNotEmpty()) {
            // The search icon is toggled only while the search bar is closed, so a search with no
            // results leaves the bar open for editing.
            if (searchUIClientHelper != null && !searchUIClientHelper!!.isSearchUIShowing()) {
                isMenuShouldShown = true
                mActivity.invalidateOptionsMenu()
            }
            customRecyclerView.visibility = View.VISIBLE
            noFormsOrReportsAvailableTextView.visibility = View.GONE
            val adapter = customRecyclerView.adapter
            if (adapter == null) {
                customRecyclerView.adapter = getAdapterForRecyclerView()
            } else {
                // Both adapter types receive the rebuilt list; any other adapter type is only
                // notified.
                if (adapter is  OneColumnComponentsListNewCardLayoutAdapter ){
                    adapter.setSectionList(adapterDataSetHolder)
                }else if (adapter is OneColumnComponentsListAdapter){
                    adapter.setSectionList(adapterDataSetHolder)
                }
                adapter.notifyDataSetChanged()
            }
        } else {
            customRecyclerView.visibility = View.GONE
            noFormsOrReportsAvailableTextView.text =
                mActivity.resources.getString(R.string.sectionlist_nocomponents)
            noFormsOrReportsAvailableTextView.visibility = View.VISIBLE
            if (searchUIClientHelper != null && !searchUIClientHelper!!.isSearchUIShowing()){
                isMenuShouldShown = false
                mActivity.invalidateOptionsMenu()
            }
        }
    }

    /**
     * Matching is a case-insensitive substring test on componentName, and sections with no matches
     * are omitted. E.g. "ord" keeps "Orders" and "Add Order" but drops a section whose only
     * component is "Customers"; a null or empty search keeps every non-empty section.
     */
    private fun constructAdapterDataSet(
        sectionList: List<ZCSection>?,
        searchText: String?
    ) {
        adapterDataSetHolder.clear()
        if (sectionList != null) {
            for (section in sectionList) {
                val list: List<ZCComponent> = if (searchText == null || searchText.isEmpty()) {
                    section.componentsWithSameInstance
                } else {
                    val resultList = mutableListOf<ZCComponent>()
                    for (zcComponent in section.componentsWithSameInstance) {
                        if (zcComponent.componentName.contains(searchText, true)) {
                            resultList.add(zcComponent)
                        }
                    }
                    resultList
                }
                if (list.isNotEmpty()) {
                    val dataHolder =
                        DataHolder(
                            section,
                            list
                        )
                    adapterDataSetHolder.add(dataHolder)
                }
            }
        }
    }

    /**
     * Section clicks do nothing; a component click opens it with the no-permission error off.
     * Layout type 6 sets the adapter's card flag.
     */
    private fun getAdapterForRecyclerView(): AbstractBaseAdapter {
        val onItemClickListener: OnItemClickListener = object : OnItemClickListener {
            override fun onComponentClick(
                parentSection: ZCSection,
                zcComponent: ZCComponent
            ) {
                loadComponent(zcComponent, false)
            }

            override fun onSectionClick(zcSection: ZCSection) {
            }
        }
        val abstractFormsOrReportsListAdapter = OneColumnComponentsListAdapter(mActivity,adapterDataSetHolder,loadedSectionListLayoutType == 6)
        abstractFormsOrReportsListAdapter.setItemClickListener(onItemClickListener)
        return abstractFormsOrReportsListAdapter
    }

    private fun onClickForSearchMenuItem() {
        if (searchUIClientHelper != null){
            // Opens search with empty text; the search icon is hidden only when the helper reports
            // the bar was shown.
            if (searchUIClientHelper!!.showSearchUI(this, "", true)){
                isMenuShouldShown = false
                mActivity.invalidateOptionsMenu()
            }
        }
    }

    /**
     * Returns true only when the helper actually hid a visible search bar, and then restores the
     * search icon.
     */
    private fun hideSearchUIIfShowing() : Boolean{
        if (searchUIClientHelper != null && searchUIClientHelper!!.hideSearchUI(this)){
            isMenuShouldShown = true
            mActivity.invalidateOptionsMenu()
            return true
        }
        return false
    }

    /**
     * Closes the search bar and removes it from the activity's toolbar, which outlives this
     * fragment's view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        hideSearchUIIfShowing()
        searchUIClientHelper?.removeSearchUI(this)
    }

    override fun interceptBackPressed(): Boolean {
        // Back closes an open search bar first; only when none was open is back passed on.
        if (hideSearchUIIfShowing()) {
            return true
        }
        return super.interceptBackPressed()
    }

    fun handleError(errorData: ErrorData) {
        // Before onViewCreated the lateinit view fields are unset, so the error is parked in the
        // view model and replayed from onViewCreated.
        if (!this::noFormsOrReportsAvailableTextView.isInitialized) {
            viewModel.pendingErrorCall = errorData
            return
        }

        when(errorData){
            is GenericError -> {
                // The list's visibility is left unchanged here; only the message text is shown.
                noFormsOrReportsAvailableTextView.text = errorData.getMessage()
                noFormsOrReportsAvailableTextView.visibility = View.VISIBLE
            }
            is WorkAppSetupInCompleteError -> {
                customRecyclerView.visibility = View.GONE
                noFormsOrReportsAvailableTextView.visibility = View.GONE
                // Making the ViewStub visible inflates it, so the message views below can be found
                // only after this line.
                messageLayout.visibility = View.VISIBLE
                val messageTextView : ZCCustomTextView? = view?.findViewById(R.id.title_msg_textview)
                messageTextView?.setText(R.string.sectionlist_workapp_incompletesetup_titlemsg)

                val descriptionTextView : ZCCustomTextView? = view?.findViewById(R.id.description_msg_textview)
                descriptionTextView?.setText(R.string.sectionlist_workapp_incompletesetup_errormsg)

            }
        }
        // Stops the refresh spinner whatever the error type.
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Requires the view model's section list to be loaded and throws otherwise. After opening the
     * component it finishes the activity when the app has exactly one section with one component
     * and no environments, unless it is a single-creator work app, a customer portal app or an
     * individual mobile creator app.
     */
    fun loadComponent(zcComponent: ZCComponent, showNoPermissionError : Boolean) {
        val sectionList = viewModel.sectionList.value!!
        ApplicationDashboardUtil.startComponentIntent(
            mActivity,
            this
            ,
            sectionList,
            zcComponent,
            viewModel.zohoUser,
            showNoPermissionError
        )
        viewModel.onOpeningComponent(zcComponent, false)
        if (!viewModel.isSingleCreatorWorkApp()) {
            if (!ZCBaseUtil.isCustomerPortalApp(mActivity) && !ZCBaseUtil.isIndividualMobileCreatorApp(
                    mActivity
                )
            ) {
                if (sectionList.size == 1) {
                    if (sectionList[0].componentsWithSameInstance.size == 1) {
                        if (viewModel.zcApp?.listOfEnvironments == null ||
                            viewModel.zcApp?.listOfEnvironments?.isEmpty() == true) {
                            mActivity.finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when the fragment has no view.
     */
    fun getEnvironmentConfigureLayout() : EnvironmentConfigureLayout? {
        return view?.findViewById(R.id.environment_configure_layout)
    }
}
