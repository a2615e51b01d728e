package com.calvodex.appcreator

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.baoyz.swipemenulistview.SwipeMenuListView
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment

/**
 * The favourites and offline screens of DashboardOptionsActivity; the arguments are the
 * activity's extras.
 * Favourites (LOAD_SCREEN_OPTIONS at any other position): the favourite components kept by the records database
 * helper, a swipe "remove" action on each row (FavoriteComponentDeleteListener), a search in the
 * toolbar that narrows the list by component or application name, and a row that opens the
 * offline screen (OfflineComponentsClickListener). ZOHOUSER, when given, tells whose applications
 * need no owner label.
 * Offline (LOAD_SCREEN_OPTIONS at POSITION 2): the entries made offline and not yet synced, added or edited,
 * oldest first, each with its form, application and state (waiting, or the server's message when
 * its sync failed). These are the entries the dashboard's banner counts; it opens this screen with
 * POSITION 2.
 */
class DashboardOptionsFragment : ZCFragment() {

    internal var mActivity: ZCBaseActivity? = null
    private var fragmentView: View? = null
    private var searchEditText: EditText? = null

    /** The text the list is narrowed by; empty shows all favourites. */
    var searchedString = ""

    /** The toolbar's frame holding the search field; shown while searching. */
    var searchLayoutInToolbar: FrameLayout? = null

    /** Whether the toolbar shows the search item (false while the search field is open). */
    var isMenuShouldShown = true

    var listView: SwipeMenuListView? = null

    /** The favourites the list shows now (those matching searchedString); the adapter's list. */
    var favoriteComponentsList: MutableList<ZCComponent>? = null

    var noComponentsAvailableTextview: TextView? = null

    private val isOfflineScreen: Boolean
        get() = arguments?.getInt("POSITION", -1) == DashboardOptionsActivity.POSITION_OFFLINE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity as ZCBaseActivity?
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_dashboard_options_favorites, container, false)
        fragmentView = view
        val toolbar = mActivity!!.findViewById<Toolbar?>(R.id.activityToolBar)
        listView = view.findViewById(R.id.favorite_components_listview)
        noComponentsAvailableTextview = view.findViewById(R.id.favorite_no_components_textview)
        val offlineComponentsItemTextView = view.findViewById<ZCCustomTextView>(R.id.dashboard_options_offline_components_item)
        if (isOfflineScreen) {
            toolbar?.findViewById<ZCCustomTextView>(R.id.actionBarTitle)?.text = getString(R.string.favouritescreen_label_offlineentries)
            offlineComponentsItemTextView.visibility = View.GONE
            view.findViewById<View>(R.id.dashboard_options_offline_components_divider).visibility = View.GONE
            loadOfflineEntries()
            return view
        }
        if (toolbar != null) {
            toolbar.findViewById<ZCCustomTextView>(R.id.actionBarTitle).text = getString(R.string.favouritescreen_label_favorites)
            constructSearchLayout(toolbar)
        }
        offlineComponentsItemTextView.setOnClickListener(OfflineComponentsClickListener(this, offlineComponentsItemTextView))
        loadFavorites()
        return view
    }

    private fun constructSearchLayout(toolbar: Toolbar) {
        val frame = toolbar.findViewById<FrameLayout?>(R.id.customToolbar_FrameLayout) ?: return
        searchLayoutInToolbar = frame
        val customSearchLayout = mActivity!!.layoutInflater.inflate(R.layout.custom_search_layout_in_toolbar, frame, false)
        val editText = customSearchLayout.findViewById<EditText>(R.id.custom_Search_Layout_Search_EditText)
        val backImageView = customSearchLayout.findViewById<ZCCustomTextView>(R.id.custom_Search_Layout_Back_ImageView)
        val closeImageView = customSearchLayout.findViewById<ZCCustomTextView>(R.id.custom_Search_Layout_Close_ImageView)
        searchEditText = editText
        editText.hint = getString(R.string.sectionlist_toolbarsearch_message_searchby)
        backImageView.setOnClickListener(ClearSearchClickListener(this, editText))
        closeImageView.setOnClickListener { editText.setText("") }
        editText.setOnEditorActionListener(SearchActionListener(this))
        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                closeImageView.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
                // Also when the search's back arrow has emptied searchedString before the text.
                searchedString = s.toString()
                loadFavorites()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
        frame.removeAllViews()
        frame.addView(customSearchLayout)
    }

    /**
     * Reads the favourites from the records database helper, keeps those whose component or
     * application name contains searchedString, and shows them, or the empty label.
     */
    private fun loadFavorites() {
        val search = searchedString.trim().lowercase()
        val favorites = ZOHOCreator.getRecordDBHelper()?.getFavoriteComponentsList() ?: ArrayList()
        val shown: MutableList<ZCComponent> = favorites.filter { component ->
            search.isEmpty() || (component.componentName ?: "").lowercase().contains(search) ||
                    (component.zcApp?.appName ?: "").lowercase().contains(search)
        }.toMutableList()
        favoriteComponentsList = shown
        val adapter = FavoriteComponentListArrayAdapter(mActivity!!, getUserAppOwnerName(), shown)
        listView!!.adapter = adapter
        listView!!.setOnRightMenuItemClickListener(FavoriteComponentDeleteListener(this, adapter))
        listView!!.setOnItemClickListener { _, _, position, _ ->
            val component = adapter.getItem(position)!!
            ZOHOCreator.setCurrentApplication(component.zcApp)
            ApplicationDashboardUtil.startComponentIntent(mActivity!!, this, emptyList(), component,
                arguments?.getParcelable("ZOHOUSER") ?: ZOHOCreator.getCurrentUser(), false)
        }
        if (shown.isEmpty()) {
            noComponentsAvailableTextview!!.text = getString(
                if (search.isEmpty()) R.string.favouritescreen_label_nofavorites else R.string.favouritescreen_label_nomatches)
            listView!!.visibility = View.GONE
            noComponentsAvailableTextview!!.visibility = View.VISIBLE
        } else {
            noComponentsAvailableTextview!!.visibility = View.GONE
            listView!!.visibility = View.VISIBLE
        }
    }

    /**
     * Reads the offline entries (added, then edited) from the records database helper and shows
     * them oldest first, or the empty label.
     */
    private fun loadOfflineEntries() {
        val dbHelper = ZOHOCreator.getRecordDBHelper()
        val entries = ArrayList<HashMap<String, String?>>()
        if (dbHelper != null && dbHelper.isTableAvailable("offline_action")) {
            dbHelper.getActionCompLinkNameFromOfflineTable(false)?.let { rows -> entries.addAll(rows.toSortedMap().values) }
            // An entry both added and edited offline is listed once, with the added ones.
            dbHelper.getActionCompLinkNameFromOfflineTable(true)?.let { rows -> entries.addAll(rows.toSortedMap().values.filter { it["IS_ADDED"] != "true" }) }
        }
        entries.sortBy { it["TIME_STAMP"]?.toLongOrNull() ?: 0L }
        listView!!.adapter = object : ArrayAdapter<HashMap<String, String?>>(mActivity!!, android.R.layout.simple_list_item_2, android.R.id.text1, entries) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = super.getView(position, convertView, parent)
                val entry = getItem(position)!!
                row.findViewById<TextView>(android.R.id.text1).text = entry["FORM_LINK_NAME"] ?: ""
                val failure = entry["AST_MSG"]
                val state = if (failure.isNullOrEmpty()) getString(R.string.offlineentries_label_waiting) else failure
                row.findViewById<TextView>(android.R.id.text2).text = (entry["APP_LINK_NAME"] ?: "") + " · " + state
                return row
            }
        }
        if (entries.isEmpty()) {
            noComponentsAvailableTextview!!.text = getString(R.string.offlineentries_label_noentries)
            listView!!.visibility = View.GONE
            noComponentsAvailableTextview!!.visibility = View.VISIBLE
        }
    }

    /** The signed-in user's name as an application owner: from the ZOHOUSER argument, else the current user. */
    private fun getUserAppOwnerName(): String? {
        val user = arguments?.getParcelable<ZOHOUser>("ZOHOUSER") ?: ZOHOCreator.getCurrentUser()
        return user?.loginName
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (isMenuShouldShown && searchLayoutInToolbar != null) {
            menu.add(Menu.NONE, R.id.favorites_search_menu_item, Menu.NONE, R.string.ui_label_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.favorites_search_menu_item) {
            searchLayoutInToolbar!!.visibility = View.VISIBLE
            searchEditText!!.requestFocus()
            val imm = mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT)
            isMenuShouldShown = false
            mActivity!!.invalidateOptionsMenu()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** Hides the keyboard and takes the focus off the search field. */
    fun clearFocus() {
        val activity = mActivity ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val focused = activity.currentFocus
        if (focused != null) {
            imm.hideSoftInputFromWindow(focused.windowToken, 0)
            focused.clearFocus()
        } else if (fragmentView != null) {
            imm.hideSoftInputFromWindow(fragmentView!!.rootView.windowToken, 0)
        }
    }

    /** Closes the search field first when it is open. */
    override fun interceptBackPressed(): Boolean {
        if (searchLayoutInToolbar?.visibility == View.VISIBLE && searchEditText != null) {
            ClearSearchClickListener(this, searchEditText!!).onClick(null)
            return true
        }
        return false
    }

    override fun getFragmentView(): View? {
        return fragmentView
    }

    override fun reloadComponent() {
        if (isOfflineScreen) loadOfflineEntries() else loadFavorites()
    }
}
