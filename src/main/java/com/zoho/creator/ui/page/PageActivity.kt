/*
 * Shows the current page component in one fragment slot, using an HTML fragment for PAGE
 * components and a ZML fragment for any other type. onCreate reads the current component and
 * application from ZOHOCreator, applies the theme and toolbar, and observes the app view model's
 * demo-user notifier, which reloads the fragment after a refresh. NFC foreground dispatch is
 * prepared in onCreate, switched on in onResume and on focus gain, and switched off in onPause and
 * on focus loss. Back presses go first to registered listeners, then to the fragment, then to
 * default handling.
 */
package com.zoho.creator.ui.page

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.tech.NfcF
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.CustomActivityCallbackListener
import com.zoho.creator.ui.base.EnvironmentConfigureLayout
import com.zoho.creator.ui.base.ZCAppViewModelStoreOwners
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.viewmodel.ZCAppViewModel

/**
 * Hosts a page component, shown as an HTML or ZML page fragment.
 */
class PageActivity : ZCBaseActivity() {
    /**
     * Component being shown; loadPageFragment asserts it is non-null, so it must be set before any
     * fragment load.
     */
    private var zcComponent: ZCComponent? = null

    /**
     * Asked in registration order on back press, and the first listener that returns true stops
     * the rest.
     */
    private val activityCallbackListeners = mutableListOf<CustomActivityCallbackListener>()
    private lateinit var parentContainer: View

    private var mNfcAdapter: NfcAdapter? = null
    private var pendingIntent: PendingIntent? = null
    private var intentFiltersArray: Array<IntentFilter>? = null
    private var techListsArray: Array<Array<String>>? = null

    private val demoUserChangeObserver = object : Observer<Resource<List<ZCSection>>> {
        override fun onChanged(resourceOfList: Resource<List<ZCSection>>) {
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(this@PageActivity, parentContainer, resourceOfList)

            if (resourceOfList.status == ResourceStatus.SUCCESS || resourceOfList.status == ResourceStatus.ERROR) {
                val zcComponent = ZOHOCreator.getCurrentComponent()
                // If the refresh leaves no current component, the activity finishes instead of
                // loading a fragment, so loadPageFragment never sees null here.
                if (zcComponent == null) {
                    finish()
                    return
                } else {
                    this@PageActivity.zcComponent = zcComponent
                }
                loadPageFragment()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        zcComponent = ZOHOCreator.getCurrentComponent()
        // Returning here skips setContentView, so no views, toolbar, NFC setup or observer are set
        // up for this instance.
        if (zcComponent == null || ZCBaseUtil.startAppFromSplashIfAppKilled(this)) {
            return
        }
        val application = ZOHOCreator.getCurrentApplication()
        if (application != null) {
            ZCBaseUtil.setTheme(application.themeColor, this)
        }
        setContentView(R.layout.activity_page)
        parentContainer = findViewById(R.id.page_activity_container)

        // Any NFC setup failure is ignored; getDefaultAdapter is the last step, so mNfcAdapter
        // stays null and the ?. calls in the lifecycle methods do nothing.
        try {
            // SINGLE_TOP re-delivers a discovered tag to this running activity through onNewIntent
            // instead of starting a new one, and FLAG_MUTABLE lets the system add the tag extras.
            pendingIntent = PendingIntent.getActivity(this, 0, Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE)
            var techDetected: IntentFilter = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
            techDetected.addDataType("*/*")
            intentFiltersArray = arrayOf(techDetected)
            techListsArray = arrayOf(arrayOf(NfcF::class.java.name))
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this)
        } catch (e: Exception) {
        }

        val appToolbar = findViewById<Toolbar>(R.id.toolBarStartScreen)
        setSupportActionBar(appToolbar)
        val supportActionBar = supportActionBar
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        ZCBaseUtil.setTitleBarFromTheme(
            this,
            appToolbar,
            1,
            zcComponent!!.getComponentName()
        )
        setListenerForToolbarButtons(appToolbar)
        val viewModel = ZCAppViewModelStoreOwners.of(this, zcComponent!!.getZCApp())
            .get(ZCAppViewModel::class.java)
        val environmentConfigureLayout = findViewById<EnvironmentConfigureLayout>(R.id.environment_configure_layout)
        environmentConfigureLayout.setViewModel(this, viewModel)
        viewModel.demoUserChangeRefreshNotifier.observe(this, demoUserChangeObserver)
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            loadPageFragment()
        }
    }

    private fun loadPageFragment() {
        val pageFragment = if (ZCComponentType.PAGE === zcComponent!!.getType()) {
            HTMLPageFragment()
        } else {
            ZMLPageFragment()
        }
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragment_place, pageFragment)
        // Allowing state loss lets the replace go through even when the observer fires after state
        // has been saved, at the cost of the change being dropped if the activity is then
        // restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun onToggleOfflineAndOnlineMode(isOldOfflineModeEnabled: Boolean, isOfflineModeEnabled: Boolean) {

    }

    fun setListenerForToolbarButtons(appToolbar: Toolbar?) {
        if (appToolbar != null) {
            val backCancelActionLayout = appToolbar.findViewById<RelativeLayout>(R.id.backCancelActionLayout)
            backCancelActionLayout.setOnClickListener { _ -> onBackPressed() }
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            mNfcAdapter?.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techListsArray)
        } catch (e: Exception) {
        }
    }

    override fun onBackPressed() {
        var fragment = supportFragmentManager.findFragmentById(R.id.fragment_place)
        var consumed = false
        for (callbackListener in activityCallbackListeners) {
            if (callbackListener.onBackPressed()) {
                consumed = true
                break
            }
        }
        if (!consumed) {
            if (fragment is ZMLPageFragment) {
                consumed = fragment.interceptBackPressed()
            } else if (fragment is HTMLPageFragment) {
                consumed = fragment.interceptBackPressed()
            }
        }
        if (!consumed) {
            super.onBackPressed()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls return it, such as a tag delivered
        // through the single-top pending intent, rather than the launching intent.
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        try {
            mNfcAdapter?.disableForegroundDispatch(this)
        } catch (e: Exception) {
        }
    }

    /**
     * Dispatch follows window focus as well as resume and pause; exceptions, for example when the
     * activity is not in the foreground, are swallowed.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        try {
            if (hasFocus) {
                mNfcAdapter?.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techListsArray)
            } else {
                mNfcAdapter?.disableForegroundDispatch(this)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Listeners are held in a plain list, so registering one twice makes it asked twice and each
     * unregister removes only one entry.
     */
    fun registerActivityCallBack(callbackListener: CustomActivityCallbackListener) {
        activityCallbackListeners.add(callbackListener)
    }

    fun unRegisterActivityCallBack(callbackListener: CustomActivityCallbackListener) {
        activityCallbackListeners.remove(callbackListener)
    }

}
