/*
 * Shows one of three settings screens inside a host activity, chosen by the "LOAD_SCREEN"
 * argument: an about page, analytics and privacy choices, or app-lock passcode and fingerprint
 * toggles. onAttach stores the host, onCreate reads the screen key and the "FROM_COMPONENTS"
 * intent flag, and onCreateView builds the matching layout through one of the load methods, which
 * also wire the click listeners. On the passcode screen each row launches CustomPinActivity with a
 * request code from 11 to 14. onActivityResult turns the returned result into switch states, the
 * fingerprint row's visibility and the AppLock fingerprint flag. The fields carry the built view
 * and the passcode widgets between these calls.
 */
package com.calvodex.appcreator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.NetworkOnMainThreadException
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.biometric.BiometricManager

import com.github.orangegangsters.lollipin.lib.managers.AppLock
import com.github.orangegangsters.lollipin.lib.managers.LockManager
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment

import java.util.Locale

/**
 * Extends ZCFragment, and overrides its reloadComponent and getFragmentView hooks near the end.
 */
class SettingsFragment: ZCFragment() {

    /**
     * Key of the screen to build. It also gates onActivityResult, which acts only for
     * "settings_passcode".
     */
    private lateinit var screenType: String
    /**
     * Host activity, assigned in onAttach only when the context is a ZCBaseActivity. Every later
     * use, starting in onCreate, relies on that assignment.
     */
    private lateinit var activity: ZCBaseActivity
    /**
     * Root view of the chosen screen. Each load method assigns it, and onCreateView and
     * getFragmentView return it.
     */
    private lateinit var contentView: View

    /**
     * Passcode-screen widgets, assigned only in loadPasscodeScreen. onActivityResult writes to
     * them, which is why it returns early on the other screens.
     */
    private lateinit var enablePinlock: SwitchCompat
    private lateinit var enableFingerprint: SwitchCompat
    private lateinit var enablePinButtonView: RelativeLayout
    private lateinit var enableFingerprintButtonView: RelativeLayout

    /**
     * Set by loadPasscodeScreen from BiometricManager. onActivityResult reads it after a PIN is
     * set (request 11) to decide whether to show the fingerprint row.
     */
    private var deviceSupportsBiometrics = false
    /**
     * True when the host intent carries "FROM_COMPONENTS". It switches the about-screen bullets
     * and the passcode switches to the theme color, and adds ripple backgrounds on the passcode
     * rows.
     */
    private var isFromComponents = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default covers a missing key and the Elvis fallback covers a null arguments bundle,
        // so with no arguments the screen is "settings_about".
        screenType = arguments?.getString("LOAD_SCREEN", "settings_about")?:"settings_about"
        // activity is already set here because the fragment lifecycle calls onAttach before
        // onCreate.
        isFromComponents = activity.intent.getBooleanExtra("FROM_COMPONENTS", false)
    }

    override fun onAttach(context: Context) {
        if(context is ZCBaseActivity) {
            activity = context
        }
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Each branch delegates to a load method that inflates and wires its layout and also
        // assigns contentView itself.
        when(screenType) {
            "settings_about" -> {
                contentView = loadAboutScreen(inflater)
            }
            "settings_privacy" -> {
                contentView = loadPrivacyScreen(inflater)
            }
            "settings_passcode" -> {
                contentView = loadPasscodeScreen(inflater)
            }
        }

        return contentView
    }

    private fun setListenerForToolbarButtons(toolbar: Toolbar){
        // The toolbar must contain backCancelActionLayout. Tapping it goes to the host's back
        // handling, the same path as the home menu item.
        val backCancelButtonLayout: RelativeLayout =  toolbar.findViewById( R.id.backCancelActionLayout)
        backCancelButtonLayout.setOnClickListener {
            activity.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are handled only on the passcode screen, since the switch and row fields are
        // assigned only there.
        if(screenType != "settings_passcode") return

        val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.baseContext)

        // A successful result applies the action its request code stands for. Any other result
        // code goes to the else branch, which sets both switches back to the "PASSCODE" preference
        // and the AppLock flag.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Request 11 was started when no "PASSCODE" key existed, so the PIN switch is
                // marked on. If biometrics were available when the screen loaded, the fingerprint
                // row is shown and given the same listener loadPasscodeScreen attaches, because
                // that method skips it while no PIN is set.
                11 -> {
                    enablePinlock.isChecked = true
                    if(deviceSupportsBiometrics) {
                        enableFingerprintButtonView.visibility = View.VISIBLE
                        val lockManager: LockManager<CustomPinActivity> = LockManager.getInstance()
                        val appLock: AppLock = lockManager.appLock
                        enableFingerprint.isChecked = appLock.isFingerprintAuthEnabled
                        // Picks the request code from the AppLock flag at click time: disabled
                        // gives 13, enabled gives 14. Both launch with type 4.
                        enableFingerprintButtonView.setOnClickListener {
                            val lockManager: LockManager<CustomPinActivity> = LockManager.getInstance()
                            val appLock: AppLock = lockManager.appLock

                            if(!appLock.isFingerprintAuthEnabled) {
                                val intent = Intent(activity, CustomPinActivity::class.java)
                                intent.putExtra("type", 4)
                                intent.putExtra("requestCode", 13)
                                startActivityForResult(intent, 13)
                            } else {
                                val intent = Intent(activity, CustomPinActivity::class.java)
                                intent.putExtra("type", 4)
                                intent.putExtra("requestCode", 14)
                                startActivityForResult(intent, 14)
                            }
                        }
                    }
                }
                // Request 12 was started when a PIN existed, so the PIN switch is turned off and
                // the fingerprint row is hidden.
                12 -> {
                    enablePinlock.isChecked = false
                    enableFingerprintButtonView.visibility = View.GONE
                }
                // Requests 13 and 14 come only from the fingerprint row. The AppLock flag is
                // written only after the PIN activity returns OK, and the switch follows it.
                13 -> {
                    val lockManager: LockManager<CustomPinActivity> = LockManager.getInstance()
                    val appLock: AppLock = lockManager.appLock
                    appLock.setFingerprintAuthEnabled(true)
                    enableFingerprint.isChecked = true
                }
                14 -> {
                    val lockManager: LockManager<CustomPinActivity> = LockManager.getInstance()
                    val appLock: AppLock = lockManager.appLock
                    appLock.setFingerprintAuthEnabled(false)
                    enableFingerprint.isChecked = false
                }
            }
        } else {
            // The PIN counts as on when the key is present, whatever its value, matching the
            // checks in loadPasscodeScreen.
            val pinOn = pref.contains("PASSCODE")
            val lockManager: LockManager<CustomPinActivity> = LockManager.getInstance()
            val appLock: AppLock = lockManager.appLock
            val fingerprintOn = appLock.isFingerprintAuthEnabled

            enablePinlock.isChecked = pinOn
            enableFingerprint.isChecked = fingerprintOn
        }
    }


    //About Settings
    private fun loadAboutScreen(inflater: LayoutInflater) : View {
        // Inflated without a parent, so the root tag's layout params are not resolved against any
        // container.
        contentView = inflater.inflate(R.layout.activity_app_about_screen_layout, null, false)
        val sectionName: String = getString(R.string.creatordashboard_settings_label_about)
        val sectionToolbar = contentView.findViewById<Toolbar>(R.id.activityToolBar)

        ZCBaseUtil.setTitleBarFromTheme(activity, sectionToolbar, 1, sectionName)

        setListenerForToolbarButtons(sectionToolbar)

        val appNameTextView = contentView.findViewById<ZCCustomTextView>(R.id.app_about_screen_app_name_TextView)
        val appVersionTextView = contentView.findViewById<ZCCustomTextView>(R.id.app_about_screen_version_name_TextView)
        val appIconView = contentView.findViewById<ImageView>(R.id.app_about_icon)

        val aboutAppName: String = resources.getString(R.string.ui_label_appname)

        // Work builds show the app name as written, swap the icon and show a centered description.
        // Other builds show the name uppercased using the device's default locale.
        if(MobileUtil.isWorkApp()) {
            appNameTextView.text = aboutAppName
            appIconView.setImageResource(R.drawable.ic_about)

            val appDescription = contentView.findViewById<ZCCustomTextView>(R.id.app_description)
            appDescription.text = activity.getString(R.string.aboutscreen_message_workappdescription)
            appDescription.gravity = Gravity.CENTER
        } else {
            appNameTextView.text = aboutAppName.uppercase(Locale.getDefault())
        }

        // The version is a fixed string appended to the localized label; a label of "Version"
        // gives "Version 1.0.1".
        appVersionTextView.text = "${resources.getString(R.string.aboutscreen_message_version)} 1.0.1"

        //Features section
        val feature1Bullet = contentView.findViewById<View>(R.id.app_about_screen_feature_1_bullet)
        val feature2Bullet = contentView.findViewById<View>(R.id.app_about_screen_feature_2_bullet)
        val feature3Bullet = contentView.findViewById<View>(R.id.app_about_screen_feature_3_bullet)
        val feature4Bullet = contentView.findViewById<View>(R.id.app_about_screen_feature_4_bullet)
        val feature5Bullet = contentView.findViewById<View>(R.id.app_about_screen_feature_5_bullet)
        val feature6Bullet = contentView.findViewById<View>(R.id.app_about_screen_feature_6_bullet)
        val feature7Bullet = contentView.findViewById<View>(R.id.app_about_screen_feature_7_bullet)
        val feature8Bullet = contentView.findViewById<View>(R.id.app_about_screen_feature_8_bullet)

        // One drawable instance becomes the background of all eight bullets, so its color and oval
        // shape apply to each. It uses the theme color when opened from components and a fixed hex
        // color otherwise.
        val bullet = GradientDrawable()
        if(isFromComponents) {
            bullet.setColor(ZCBaseUtil.getThemeColor(activity))
        } else {
            bullet.setColor(Color.parseColor("#3C57AF"))
        }
        bullet.shape = GradientDrawable.OVAL

        feature1Bullet.background = bullet
        feature2Bullet.background = bullet
        feature3Bullet.background = bullet
        feature4Bullet.background = bullet
        feature5Bullet.background = bullet
        feature6Bullet.background = bullet
        feature7Bullet.background = bullet
        feature8Bullet.background = bullet

        // Rows 7 and 8 are forced visible here. The work-app branch below hides them again, along
        // with every other feature row, the heading and the description.
        val feature7Layout = contentView.findViewById<View>(R.id.app_about_screen_feature_7_layout)
        feature7Layout.visibility = View.VISIBLE
        val feature8Layout = contentView.findViewById<View>(R.id.app_about_screen_feature_8_layout)
        feature8Layout.visibility = View.VISIBLE

        if(MobileUtil.isWorkApp()) {
            val featureHeading = contentView.findViewById<View>(R.id.feature_heading)
            featureHeading.visibility = View.GONE
            val featureDescription = contentView.findViewById<View>(R.id.feature_description)
            featureDescription.visibility = View.GONE

            val feature1Layout = contentView.findViewById<View>(R.id.app_about_screen_feature_1_layout)
            feature1Layout.visibility = View.GONE
            val feature2Layout = contentView.findViewById<View>(R.id.app_about_screen_feature_2_layout)
            feature2Layout.visibility = View.GONE
            val feature3Layout = contentView.findViewById<View>(R.id.app_about_screen_feature_3_layout)
            feature3Layout.visibility = View.GONE
            val feature4Layout = contentView.findViewById<View>(R.id.app_about_screen_feature_4_layout)
            feature4Layout.visibility = View.GONE
            val feature5Layout = contentView.findViewById<View>(R.id.app_about_screen_feature_5_layout)
            feature5Layout.visibility = View.GONE
            val feature6Layout = contentView.findViewById<View>(R.id.app_about_screen_feature_6_layout)
            feature6Layout.visibility = View.GONE
            val feature7LayoutHidden = contentView.findViewById<View>(R.id.app_about_screen_feature_7_layout)
            feature7LayoutHidden.visibility = View.GONE
            val feature8LayoutHidden = contentView.findViewById<View>(R.id.app_about_screen_feature_8_layout)
            feature8LayoutHidden.visibility = View.GONE
        }

        return contentView;
    }

    //Privacy Settings
    private fun loadPrivacyScreen(inflater: LayoutInflater) : View {
        val sectionName: String = getString(R.string.creatordashboard_settings_label_privacysettings)
        contentView = inflater.inflate(R.layout.layout_for_privacy_settings, null, false)
        val sectionToolbar = contentView.findViewById<Toolbar>(R.id.activityToolbar)
        // Only this screen makes its toolbar the host's support action bar. The other two screens
        // only style and wire theirs.
        activity.setSupportActionBar(sectionToolbar)
        ZCBaseUtil.setTitleBarFromTheme(activity, sectionToolbar, 1, sectionName)

        setListenerForToolbarButtons(sectionToolbar)

        val usageStatsOptionLayout = contentView.findViewById<RelativeLayout>(R.id.analytics_Usage_Stats_OptionLayout)
        val crashReportsOptionLayout = contentView.findViewById<RelativeLayout>(R.id.analytics_Crash_Reports_OptionLayout)
        val sendAnonymouslyOptionLayout = contentView.findViewById<RelativeLayout>(R.id.analytics_Send_Anonymously_OptionLayout)

        val usageStatsCheckBox = contentView.findViewById<SwitchCompat>(R.id.analytics_Usage_Stats_CheckBox)
        val crashReportsCheckBox = contentView.findViewById<SwitchCompat>(R.id.analytics_Crash_Reports_CheckBox)
        val sendAnonymouslyCheckBox = contentView.findViewById<CheckBox>(R.id.analytics_Send_Anonymously_CheckBox)

        val analyticsDescriptionTextView = contentView.findViewById<TextView>(R.id.analytics_description_textview)

        val analyticsDescriptionText = resources.getString(R.string.privacysettings_analytics_analyticsdescription, resources.getString(R.string.ui_label_appname))
        analyticsDescriptionTextView.text = analyticsDescriptionText

        // Row clicks toggle the switch first and then report the new value. Because of this, the
        // restore step further down, which sets isChecked directly, reports nothing for these two
        // switches.
        usageStatsOptionLayout.setOnClickListener {
            usageStatsCheckBox.isChecked = !usageStatsCheckBox.isChecked
            CreatorJAnalyticsUtil.sendUsageStats(activity.application, usageStatsCheckBox.isChecked)
        }

        crashReportsOptionLayout.setOnClickListener {
            crashReportsCheckBox.isChecked = !crashReportsCheckBox.isChecked
            CreatorJAnalyticsUtil.enableCrashReporting(crashReportsCheckBox.isChecked)
        }

        // This is a checked-change listener, and it is registered before the stored values are
        // restored below. Restoring a value that differs from the layout's default therefore also
        // calls trackAnonymously with that value.
        sendAnonymouslyCheckBox.setOnCheckedChangeListener { _, isChecked ->
            CreatorJAnalyticsUtil.trackAnonymously(isChecked)
        }

        //Privacy Policy Link
        val privacyPolicyInfoLayout = contentView.findViewById<LinearLayout>(R.id.privacy_setting_screen_privacy_policy_layout)
        privacyPolicyInfoLayout.setOnClickListener {
            MobileUtil.openChromeTab(activity, MobileUtil.getPrivacyPolicyURL())
        }

        // Ripple backgrounds are applied only on Lollipop (API 21) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val analyticsSelectorRipple = ZCBaseUtil.getRippleDrawable(null)
            usageStatsOptionLayout.background = analyticsSelectorRipple

            val crashSelectorRipple = ZCBaseUtil.getRippleDrawable(null)
            crashReportsOptionLayout.background = crashSelectorRipple

            val privacyPolicySelectorRipple = ZCBaseUtil.getRippleDrawable(null)
            privacyPolicyInfoLayout.background = privacyPolicySelectorRipple
        }

        // Stays null if the lookup throws either caught exception. In that case the analytics
        // controls keep their layout defaults.
        var zohoUser: ZOHOUser? = null
        try {
            zohoUser = ZOHOCreator.getZohoUser(false)
        } catch (e: ZCException) {
            e.printStackTrace()
        } catch (e: NetworkOnMainThreadException) {
            e.printStackTrace()
        }

        // Without the analytics library, all three options and their divider are hidden. Otherwise
        // the stored choices are loaded for the user's first email address, and only when that
        // address is non-empty.
        if (!CreatorJAnalyticsUtil.isJAnalyticsExists()) {
            usageStatsOptionLayout.visibility = View.GONE
            crashReportsOptionLayout.visibility = View.GONE
            sendAnonymouslyOptionLayout.visibility = View.GONE

            val bottomDivider = contentView.findViewById<View>(R.id.analytics_bottom_divider)
            bottomDivider.visibility = View.GONE
        } else if (zohoUser != null && zohoUser.emailAddresses != null && zohoUser.emailAddresses.size > 0) {
            val useremail = zohoUser.emailAddresses[0]
            if(useremail != null && useremail.isNotEmpty()) {
                usageStatsCheckBox.isChecked = CreatorJAnalyticsUtil.isUsageStatsEnabled(useremail)
                crashReportsCheckBox.isChecked = CreatorJAnalyticsUtil.isCrashReportingEnabled(useremail)
                sendAnonymouslyCheckBox.isChecked = CreatorJAnalyticsUtil.isTrackingAnonymously(useremail)

                // The anonymous option is hidden when both usage stats and crash reports are off.
                // This is decided once at load, so later toggles do not show or hide it.
                if(!usageStatsCheckBox.isChecked && !crashReportsCheckBox.isChecked) {
                    sendAnonymouslyCheckBox.visibility = View.GONE
                }
            }
        }

        return contentView;
    }

    //Passcode Settings
    private fun loadPasscodeScreen(inflater: LayoutInflater) : View {
        contentView = inflater.inflate(R.layout.activity_pin_code_settings, null, false)
        val sectionName: String = getString(R.string.passcodescreen_title)
        val sectionToolbar = contentView.findViewById<Toolbar>(R.id.activityToolBar)

        ZCBaseUtil.setTitleBarFromTheme(activity, sectionToolbar, 1, sectionName)

        setListenerForToolbarButtons(sectionToolbar)

        // The field types drive findViewById's inference, so these IDs must be two SwitchCompat
        // views and two RelativeLayout views in the layout.
        enablePinlock = contentView.findViewById(R.id.enable_applock_toggle_button)
        enableFingerprint = contentView.findViewById(R.id.enable_fingerprint_toggle_button)
        enablePinButtonView = contentView.findViewById(R.id.enable_pin_layout)
        enableFingerprintButtonView = contentView.findViewById(R.id.enable_fingerprint_layout)

        // Reads the preference at click time, so it reflects a PIN set or removed since the screen
        // loaded. No "PASSCODE" key starts request 11 with type 0; a present key starts request 12
        // with type 1. The switch itself changes only in onActivityResult.
        enablePinButtonView.setOnClickListener {
            val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
            val pinOn = pref.contains("PASSCODE")

            if(!pinOn) {
                val intent = Intent(activity, CustomPinActivity::class.java)
                intent.putExtra("type", 0)
                intent.putExtra("requestCode", 11)
                startActivityForResult(intent, 11)
            } else {
                //Clicked in disable
                val intent = Intent(activity, CustomPinActivity::class.java)
                intent.putExtra("type", 1)
                intent.putExtra("requestCode", 12)
                startActivityForResult(intent, 12)
            }
        }

        val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
        val pinOn = pref.contains("PASSCODE")
        enablePinlock.isChecked = pinOn

        // Evaluated once per screen load. onActivityResult reuses this value rather than asking
        // BiometricManager again.
        deviceSupportsBiometrics = BiometricManager.from(activity).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS

        // The fingerprint row is shown and wired only when a PIN exists and biometric
        // authentication is available. Otherwise it stays hidden until a successful request 11
        // reveals it.
        if (pinOn && deviceSupportsBiometrics) {
            enableFingerprintButtonView.visibility = View.VISIBLE
            val lockManager: LockManager<CustomPinActivity> = LockManager.getInstance()
            val appLock: AppLock = lockManager.appLock
            enableFingerprint.isChecked = appLock.isFingerprintAuthEnabled
            enableFingerprintButtonView.setOnClickListener {
                val lockManager: LockManager<CustomPinActivity> = LockManager.getInstance()
                val appLock: AppLock = lockManager.appLock

                if(!appLock.isFingerprintAuthEnabled) {
                    val intent = Intent(activity, CustomPinActivity::class.java)
                    intent.putExtra("type", 4)
                    intent.putExtra("requestCode", 13)
                    startActivityForResult(intent, 13)
                } else {
                    val intent = Intent(activity, CustomPinActivity::class.java)
                    intent.putExtra("type", 4)
                    intent.putExtra("requestCode", 14)
                    startActivityForResult(intent, 14)
                }
            }
        } else {
            enableFingerprintButtonView.visibility = View.GONE
        }

        // When opened from components, both switches are tinted with the theme color and, on API
        // 21 and later, both rows get ripple backgrounds.
        if (isFromComponents) {
            ZCBaseUtil.setColorToSwitch(activity, enablePinlock, ZCBaseUtil.getThemeColor(activity))
            ZCBaseUtil.setColorToSwitch(activity, enableFingerprint, ZCBaseUtil.getThemeColor(activity))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val pinLockSelectorRipple = ZCBaseUtil.getRippleDrawable(null)
                enablePinButtonView.background = pinLockSelectorRipple

                val fingerprintSelectorRipple = ZCBaseUtil.getRippleDrawable(null)
                enableFingerprintButtonView.background = fingerprintSelectorRipple
            }
        }

        return contentView;
    }

    /**
     * Has nothing to refresh; the screen is built only through onCreateView.
     */
    override fun reloadComponent() {
    }

    /**
     * Returns the root view built by the load method onCreateView chose.
     */
    override fun getFragmentView(): View {
        return contentView;
    }

    /**
     * The home item goes to the host's back handling, the same path as the toolbar's back/cancel
     * layout. Other items fall through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity.onBackPressed()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
