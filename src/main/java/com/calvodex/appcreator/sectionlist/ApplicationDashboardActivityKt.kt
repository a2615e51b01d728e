package com.calvodex.appcreator.sectionlist

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider

import com.calvodex.appcreator.MarkFavoriteComponentListArrayAdapter
import com.calvodex.appcreator.MobileUtil
import com.calvodex.appcreator.R
import com.calvodex.appcreator.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCAppViewModelStoreOwners
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.viewmodel.ZCAppViewModel
import java.util.Locale

/**
 * An application's own screen, opened from the dashboard with the application (ZCAPPLICATION),
 * the user (ZOHOUSER) and, when the dashboard has just loaded them (ISCACHED), the sections in
 * ZOHOCreator.currentSectionList. The section list's layout type decides how the sections show:
 * 5 and 6 (6 as cards) in one column (OneColumnComponentListFragmentKt), any other in the drawer
 * (SectionListHamburgerLayoutConstructor), whose header opens the user's profile card. Back
 * closes what is open over the list, then returns to the dashboard. When the user picks another
 * language for the application (in the settings) the sections are loaded again in it and the
 * screen is made again. A demo user picked in the environment bar (an application in a
 * non-production environment) replaces the sections with those that user sees. The menu's "Mark
 * favorites" lists the application's components with a star each, to mark favourites.
 */
class ApplicationDashboardActivityKt : ZCBaseActivity() {

    companion object {
        /** The view model the screen and its section-list fragment share. */
        var viewModelClass: Class<out ApplicationDashboardViewModel> = ApplicationDashboardViewModel::class.java

        private const val ONE_COLUMN_FRAGMENT_TAG = "ONE_COLUMN_SECTION_LIST"

        /** Layout types listed in one column; 6 draws the components as cards. */
        private fun isOneColumnLayout(layoutType: Int) = layoutType == 5 || layoutType == 6
    }

    lateinit var progressBarLayout: RelativeLayout
    lateinit var networkErrorLayout: RelativeLayout

    /** Set when the application's language asks for the activity's resources to be made again. */
    var isNeedToUpdateAndroidResource = false

    private lateinit var viewModel: ApplicationDashboardViewModel
    private var sectionListLayoutConstructor: SectionListLayoutConstructor? = null
    private var isSectionListLayoutShown = false

    /** The language ("fr_FR") the screen shows the application in. */
    private var appliedLanguageCode: String? = null

    private lateinit var parentProfileLayout: RelativeLayout
    private lateinit var transparentView: LinearLayout
    private lateinit var profileImageViewLayout: LinearLayout
    private lateinit var profileView: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_application_dashboard)

        viewModel = ViewModelProvider(this).get(viewModelClass)
        if (viewModel.zcApp == null) {
            viewModel.zcApp = intent.getParcelableExtra<ZCApplication>("ZCAPPLICATION") ?: ZOHOCreator.currentApplication
            viewModel.zohoUser = intent.getParcelableExtra<ZOHOUser>("ZOHOUSER")
        }
        val zcApp = viewModel.zcApp
        if (zcApp == null) {
            finish()
            return
        }

        progressBarLayout = findViewById(R.id.app_dashboard_progressbar_layout)
        networkErrorLayout = findViewById(R.id.networkerrorlayout)

        val toolbar = activityToolbar as CustomSupportToolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.findViewById<ZCCustomTextView>(R.id.actionBarTitle).text = zcApp.appName

        appliedLanguageCode = MobileUtil.getLanguageCode(zcApp, Locale.US.language, this)
        configureProfileLayout()

        viewModel.sectionListFetchResource.observe(this, ApplicationDashboardActivityObserver(this))
        viewModel.sectionList.observe(this) { sections ->
            sectionListLayoutConstructor?.setOrRefreshData(sections, false)
            val oneColumnFragment = supportFragmentManager.findFragmentByTag(ONE_COLUMN_FRAGMENT_TAG)
            if (oneColumnFragment is OneColumnComponentListFragmentKt && oneColumnFragment.view != null) {
                oneColumnFragment.setSectionList(sections)
            }
        }
        viewModel.offlineEntryData.observe(this) { model ->
            sectionListLayoutConstructor?.onOfflineEntryDataUpdate(model)
        }
        // A demo user picked in the environment bar: the sections that user sees replace the list.
        ZCAppViewModelStoreOwners.of(this, zcApp).get(ZCAppViewModel::class.java)
            .demoUserChangeRefreshNotifier.observe(this) { resource ->
                ZCBaseUtilKt.doDefaultScreenHandlingForResource(this, findViewById(android.R.id.content), resource)
                if (resource.status == ResourceStatus.SUCCESS) resource.data?.let { viewModel.setSections(it) }
            }

        val cachedSections = ZOHOCreator.currentSectionList
        if (viewModel.sectionList.value != null) {
            showSectionListLayoutAfterSplash()
        } else if (intent.getBooleanExtra("ISCACHED", false) && cachedSections != null) {
            viewModel.setSections(cachedSections)
            showSectionListLayoutAfterSplash()
        } else {
            viewModel.fetchSectionList(
                ZCBaseUtil.isNetworkAvailable(this),
                viewModel.asyncProperties(ShowErrorPageAsyncProperties)
            )
        }
    }

    /**
     * Builds the section list in the application's layout, once, and shows the sections loaded
     * so far; the drawer layout then opens the component it starts with.
     */
    fun showSectionListLayoutAfterSplash() {
        val zcApp = viewModel.zcApp ?: return
        if (!isSectionListLayoutShown) {
            isSectionListLayoutShown = true
            val drawerLayout = findViewById<DrawerLayout>(R.id.startup_drawer_layout)
            if (isOneColumnLayout(zcApp.sectionListLayoutType)) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                if (supportFragmentManager.findFragmentByTag(ONE_COLUMN_FRAGMENT_TAG) == null) {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment_place, OneColumnComponentListFragmentKt(), ONE_COLUMN_FRAGMENT_TAG)
                        .commitAllowingStateLoss()
                }
            } else {
                val constructor = SectionListHamburgerLayoutConstructor(this, viewModel, zcApp)
                sectionListLayoutConstructor = constructor
                constructor.constructLayoutUI()
                constructor.internalConfigureToolbar(activityToolbar as CustomSupportToolbar)
                viewModel.sectionList.value?.let { constructor.setOrRefreshData(it, false) }
                val componentToLoad = viewModel.getLoadedComponentReference() ?: viewModel.getToLoadInitialComponent()
                componentToLoad?.let { constructor.loadComponent(it, true) }
                return
            }
        }
        viewModel.sectionList.value?.let { sectionListLayoutConstructor?.setOrRefreshData(it, false) }
    }

    /**
     * The profile card over the screen: the drawer header's profile icon opens it, a tap beside
     * it closes it, its settings entry opens the settings.
     */
    private fun configureProfileLayout() {
        parentProfileLayout = findViewById(R.id.profile_parent_layout)
        transparentView = findViewById(R.id.profile_transparent_view)
        profileImageViewLayout = findViewById(R.id.profile_image_layout)
        profileView = findViewById(R.id.profile_view_layout)

        val user = viewModel.zohoUser
        val userName = user?.displayName?.takeIf { it.isNotEmpty() } ?: user?.loginName ?: ""
        findViewById<ZCCustomTextView>(R.id.profile_user_name_textview).text = userName
        findViewById<ZCCustomTextView>(R.id.profile_user_email_textview).text = user?.emailAddresses?.firstOrNull() ?: ""
        val initial = userName.take(1).uppercase()
        findViewById<ZCCustomTextView>(R.id.profile_image_textview).text = initial
        findViewById<ZCCustomTextView>(R.id.drawerProfileIconTextView).apply {
            text = initial
            setOnClickListener(ProfileLayoutClickListener(this@ApplicationDashboardActivityKt, profileView, parentProfileLayout, profileImageViewLayout, transparentView))
        }
        transparentView.setOnClickListener(ProfileViewCloseListener(profileView, profileImageViewLayout, transparentView, parentProfileLayout))
        val settingsTextView = findViewById<ZCCustomTextView>(R.id.profile_settings_textview)
        settingsTextView.setOnClickListener(
            ProfileSettingsClickListener(this, settingsTextView,
                DismissProfileLayout(parentProfileLayout, transparentView, profileImageViewLayout, profileView))
        )
    }

    /**
     * Opens the profile card: the card grows from 26% and the picture from 30% of their size in
     * 300 ms (the reverse of ProfileViewCloseListener), from the card's start corner: the left one,
     * or in right-to-left layouts the right one at the widths given.
     */
    fun startProfileLayoutAnimate(profileView: LinearLayout, profileImageViewLayout: LinearLayout,
                                  profileViewWidth: Float, profileImageViewLayoutWidth: Float) {
        profileView.pivotX = profileViewWidth
        profileView.pivotY = 0f
        profileImageViewLayout.pivotX = profileImageViewLayoutWidth
        profileImageViewLayout.pivotY = 0f
        val scaleX = ObjectAnimator.ofFloat(profileView, View.SCALE_X, .26f, 1f)
        val scaleY = ObjectAnimator.ofFloat(profileView, View.SCALE_Y, .26f, 1f)
        val scaleImageX = ObjectAnimator.ofFloat(profileImageViewLayout, View.SCALE_X, 0.3f, 1f)
        val scaleImageY = ObjectAnimator.ofFloat(profileImageViewLayout, View.SCALE_Y, 0.3f, 1f)
        val scalerAnim = AnimatorSet()
        scalerAnim.playTogether(scaleImageX, scaleImageY, scaleX, scaleY)
        scalerAnim.duration = 300
        scalerAnim.start()
    }

    override fun onResume() {
        super.onResume()
        val zcApp = viewModel.zcApp ?: return
        val languageCode = MobileUtil.getLanguageCode(zcApp, Locale.US.language, this)
        if (appliedLanguageCode != null && languageCode != appliedLanguageCode) {
            executeTranslationChanges(zcApp, languageCode)
        }
        appliedLanguageCode = languageCode
    }

    /**
     * Switches the resources to the language (its part after "_", as the dashboard does) and
     * loads the sections again in it; once they are loaded the observer makes the screen again.
     */
    private fun executeTranslationChanges(zcApp: ZCApplication, languageCode: String) {
        val languageParts = languageCode.split("_")
        val sectionLanguage = if (languageParts.size >= 2) languageParts[1] else Locale.US.language
        isNeedToUpdateAndroidResource = true
        MobileUtil.changeLang(sectionLanguage, this, zcApp)
        viewModel.fetchSectionList(
            ZCBaseUtil.isNetworkAvailable(this),
            viewModel.asyncProperties(ExecuteTranslationChangesAsyncProperties)
        )
    }

    override fun onBackPressed() {
        if (this::profileView.isInitialized && profileView.visibility == View.VISIBLE) {
            transparentView.performClick()
            return
        }
        if (sectionListLayoutConstructor?.interceptBackPress() == true) {
            return
        }
        val oneColumnFragment = supportFragmentManager.findFragmentByTag(ONE_COLUMN_FRAGMENT_TAG)
        if (oneColumnFragment is OneColumnComponentListFragmentKt && oneColumnFragment.interceptBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.sectionlist_mark_favorites, Menu.NONE, R.string.favouritescreen_label_markfavorites)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.sectionlist_mark_favorites) {
            return super.onOptionsItemSelected(item)
        }
        showMarkFavoritesDialog()
        return true
    }

    /**
     * The application's components, each with its favourite star; a tap marks the component as a
     * favourite (setComponentAsFavorite) or takes the mark off again.
     */
    private fun showMarkFavoritesDialog() {
        val dbHelper = ZOHOCreator.getRecordDBHelper() ?: return
        val favorites = dbHelper.getFavoriteComponentsList() ?: ArrayList()
        val adapter = MarkFavoriteComponentListArrayAdapter(this,
            viewModel.sectionList.value.orEmpty().flatMap { it.componentsWithSameInstance }, favorites)
        val listView = ListView(this)
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ ->
            adapter.toggleChecked(position)
            val component = adapter.getItem(position)
            if (favorites.contains(component)) dbHelper.setComponentAsFavorite(component) else dbHelper.removeComponentFromFavorites(component)
        }
        AlertDialog.Builder(this).setTitle(R.string.favouritescreen_label_markfavorites).setView(listView)
            .setPositiveButton(android.R.string.ok, null).show()
    }

    override fun onToggleOfflineAndOnlineMode(isOffline: Boolean, isChangeMade: Boolean) {
        sectionListLayoutConstructor?.onToggleOfflineAndOnlineSectionList(!isOffline && ZCBaseUtil.isNetworkAvailable(this))
    }
}
