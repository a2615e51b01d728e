/*
 * Runs the first screen where a user types or picks a server address. The address is normalized
 * and passed to a coroutine that fetches that server's client details, while a popup under the
 * field suggests saved addresses and domain endings. When a user is already logged in, or a deep
 * link arrives, the input form gives way to a loader, and the sign-in, token-scope and start-up
 * steps run instead. Sign-in and scope enhancement both end in doInitialTasks, and the next screen
 * is started by startNextActivityForNormalApp or startNextActivityForPortal. Popup state lives in
 * currentPopupWindow, popupWindowListView and tempPortalURLSuggestions, which focused text changes
 * refill. A certificate failure stores the address so onActivityResult can retry it.
 */
package com.calvodex.appcreator

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.calvodex.appcreator.sectionlist.ApplicationDashboardActivityKt
import com.calvodex.appcreator.viewmodel.SplashForAppWithServerUrlViewModel
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.CustomLinearLayout
import com.zoho.creator.ui.base.CustomProgressBar
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.SoftKeyboardHandledLinearLayout
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.report.base.DetailViewListActivity

import java.util.HashMap
import java.util.LinkedHashSet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SplashScreenForOnPremise : ZCBaseActivity() {

    /**
     * Main-thread scope for the fetch and start-up coroutines. It is cancelled in onBackPressed
     * and onDestroy, and a cancelled scope no longer runs anything launched in it.
     */
    private val mainThreadCoroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * The popup now on screen, if any. showPopupWindow dismisses it before making a new one, and
     * keyboard hide, focus loss and empty filter results also dismiss it.
     */
    private var currentPopupWindow: PopupWindow? = null
    /**
     * List inside the current popup, kept so a text change can refresh its adapter in place
     * instead of rebuilding the window.
     */
    private var popupWindowListView: ListView? = null
    /**
     * Address saved by showConsentAndRetry, so onActivityResult can run the fetch again once the
     * certificate consent screen returns OK for request code 1.
     */
    private var serverUrlBeforeNextActivity: String? = null
    /**
     * Screen density used to turn dp amounts into pixels. It stays 1 until onCreate reads the
     * display metrics, so anything computed earlier would treat dp as px.
     */
    private var deviceDensity = 1f
    /**
     * Text color for the proceed button while the field is empty and the button is disabled.
     */
    private val proceedBtnDisableColor = Color.parseColor("#99FFFFFF")

    // Custom colors
    private val onPremiseIconInitialColor = Color.parseColor("#F7F9FA")

    /**
     * Icon container whose height and position rules change between the input and loader layouts
     * and with screen height.
     */
    private lateinit var logoImageViewLayout: LinearLayout

    /**
     * Server addresses read from the record database in onCreate. The set drops duplicates and
     * keeps insertion order, which is the order saved suggestions are offered in.
     */
    internal val previouslyAccessedUrlList = LinkedHashSet<String>()

    /**
     * Generic endings, used when the typed host does not contain either of the fixed domain
     * markers checked in filterTempSuggestionList.
     */
    private val generalTopLevelDomainUrlSuggestions = mutableListOf(
        ".com",
        ".in",
        ".eu",
        ".cn",
        ".org",
        ".net",
        ".edu",
        ".gov"
    )

    /**
     * Patterns compared with the typed host from its first dot onward; each one that strictly
     * extends that text is offered.
     */
    private val zohoCreatorDomainPatternSuggestions = mutableListOf<String>()
    /**
     * Endings used in place of the generic list when the host contains one of the fixed domain
     * markers.
     */
    private val zohoCreatorTopLevelDomainSuggestions = mutableListOf<String>()
    /**
     * Backing list of the suggestion popup's adapter. filterTempSuggestionList clears and refills
     * it on each call, so this same instance must stay in use for notifyDataSetChanged to show the
     * new entries.
     */
    private val tempPortalURLSuggestions = mutableListOf<String>()

    /**
     * Deep-link extras. When present and flagged to load a screen separately, the next-activity
     * methods open the linked component instead of the dashboard.
     */
    private var deepLinkingBundle: Bundle? = null

    /**
     * Assigned at the start of onCreate, so anything touching it must run after that.
     */
    internal lateinit var viewModel: SplashForAppWithServerUrlViewModel

    // views
    internal lateinit var editText: EditText
    internal lateinit var editTextLayout: TextInputLayout
    internal lateinit var proceedBtn: MaterialButton
    internal lateinit var screenProgressBar: RelativeLayout
    /**
     * Reports soft-keyboard state. The transition listener reads it, and it dismisses the popup
     * when the keyboard hides.
     */
    internal lateinit var inputContainerLayout: SoftKeyboardHandledLinearLayout
    /**
     * Spinner shown inside the proceed button by showOrHideProceedBtnLoader in place of its label.
     */
    private lateinit var btnProgressBar: CustomProgressBar

    /**
     * Builds the input screen and wires its listeners, then picks a start path. A deep link goes
     * to the deep-link loader, and a logged-in user goes to the loader and start-up tasks.
     * Otherwise the field is filled from an intent extra and submitted at once, or filled from
     * saved preferences.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen_for_on_premise)
        viewModel = ViewModelProvider(this)[SplashForAppWithServerUrlViewModel::class.java]
        ZOHOCreator.setIsAppMemoryNotCleared(true)
        ZCBaseUtil.setAppStarted(true)
        ZCreatorApplication.delegate.enableDeepLinkingIntentFilter()
        // On API 23 and above, uses dark status bar icons on a background equal to
        // onPremiseIconInitialColor. changeViewToLoaderScreen and changeViewBackToInputScreen
        // switch the color later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = Color.parseColor("#F7F9FA")
        }
        // Creates the record database helper when none exists or all its tables were deleted, so
        // the saved server addresses below can be read.
        if (ZOHOCreator.getRecordDBHelper() == null || ZOHOCreator.getRecordDBHelper()!!.isAllTablesDeleted()) {
            ZOHOCreator.setRecordsDBHelper(RecordsDBHelper(this))
        }
        val dm = resources.displayMetrics
        deviceDensity = dm.density
        // Saved addresses seed the suggestion list; a null result leaves it empty.
        ZOHOCreator.getRecordDBHelper()?.let { dbHelper ->
            dbHelper.getAllAccessedServerUrls()?.let {
                previouslyAccessedUrlList.addAll(it)
            }
        }
        editText = findViewById(R.id.splash_onPremise_Input_EditText)
        logoImageViewLayout = findViewById(R.id.splash_onPremise_Launcher_Icon_Layout)
        val logoImageView: ImageView = findViewById(R.id.splash_OnPremise_Launcher_Icon)
        inputContainerLayout = findViewById(R.id.splash_onPremise_Input_Container_Layout)
        screenProgressBar = findViewById(R.id.splash_onPremise_Screen_ProgressBar)
        editTextLayout = findViewById(R.id.splash_onPremise_Input_EditText_Layout)
        proceedBtn = findViewById(R.id.splash_onPremise_Proceed_Btn)
        btnProgressBar = findViewById(R.id.splash_onPremise_Btn_ProgressBar)
        btnProgressBar.setZCAppSpecificProgressBar(false)
        // Tints the button spinner white so it shows against the button's colored tint.
        btnProgressBar.indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        val parentScrollView: ScrollView = findViewById(R.id.splash_onPremise_Parent_ScrollView)

        // Animates size changes of the scroll view, icon layout and child layout, such as the
        // switch between the input and loader layouts.
        parentScrollView.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        val iconLayout: LinearLayout = findViewById(R.id.splash_onPremise_Launcher_Icon_Layout)
        iconLayout.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        val childLayout: RelativeLayout = findViewById(R.id.splash_onPremise_ScrollView_ChildLayout)
        childLayout.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        // After a layout animation ends the field may have moved, so an open popup is dismissed
        // and rebuilt at the field's new screen position. This only happens while the field is
        // focused and the keyboard is up.
        findViewById<RelativeLayout>(R.id.splash_onPremise_ScrollView_ChildLayout).layoutTransition.addTransitionListener(object : LayoutTransition.TransitionListener {
            override fun startTransition(transition: LayoutTransition?, container: ViewGroup?, view: View?, transitionType: Int) {
            }

            override fun endTransition(transition: LayoutTransition?, container: ViewGroup?, view: View?, transitionType: Int) {
                if (editText.hasFocus() && inputContainerLayout.keyboardState) {
                    currentPopupWindow?.dismiss()
                    showPopupWindowIfRequired(editText.text.toString())
                }
            }
        })
        val inputLabelTextView: ZCCustomTextView = findViewById(R.id.splash_OnPremise_Input_Label_TextView)
        // Hiding the keyboard always dismisses the popup. Showing it does nothing here, since the
        // transition listener above handles re-showing.
        inputContainerLayout.setOnSoftKeyboardVisibilityChangeListener(object : SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener {
            override fun onSoftKeyboardShow() {
            }
            override fun onSoftKeyboardHide() {
                currentPopupWindow?.dismiss()
            }
        })
        // A single empty state set matches every state, so the button keeps this tint whether it
        // is enabled or not.
        val colorListProceedBtn = ColorStateList(arrayOf(IntArray(0)), intArrayOf(Color.parseColor("#0879B8")))
        proceedBtn.backgroundTintList = colorListProceedBtn
        val closeIconDrawable = FontIconDrawable(this,
                getString(R.string.icon_close), 16,
                Color.BLACK)
        val infoIconDrawable = FontIconDrawable(this, getString(R.string.icon_info), 18, ContextCompat.getColor(this,R.color.default_creator_theme_color))
        // Layer 0 is the close icon, tagged with R.id.close_icon so it can be swapped. Layer 1 is
        // the info icon, drawn over the same area unless it is inset.
        val multiEditTextDrawable = LayerDrawable(arrayOf(closeIconDrawable, infoIconDrawable))
        multiEditTextDrawable.setId(0, R.id.close_icon)
        // Restores the close icon and shifts the info icon right by the close icon width plus
        // 15dp. With a 32px close icon at density 2 the inset is 32 + 30 = 62px.
        val getDrawableResourceToSetWithCloseIcon = {
            multiEditTextDrawable.setLayerInset(1, (closeIconDrawable.getIntrinsicWidth() + 15 * deviceDensity).toInt(), 0, 0, 0)
            multiEditTextDrawable.setDrawableByLayerId(R.id.close_icon, closeIconDrawable)
            multiEditTextDrawable
        }
        // Hides the close icon layer and keeps only the info icon
        val getDrawableResourceToSetWithoutCloseIcon = {
            multiEditTextDrawable.setLayerInset(1, 0, 0, 0, 0)
            multiEditTextDrawable.setDrawableByLayerId(R.id.close_icon, ColorDrawable(Color.TRANSPARENT))
            multiEditTextDrawable
        }

        // Losing focus dismisses the popup so it does not stay over other views.
        editText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    currentPopupWindow?.dismiss()
                }
            }
        }
        // Any editor action clears focus, which dismisses the popup through the focus listener.
        // Only the Go action also submits the form and reports the event as consumed.
        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                var consumed = false
                v.clearFocus()
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    proceedBtn.callOnClick()
                    consumed = true
                }
                return consumed
            }
        })
        // Splits taps on the right drawable into two zones: left of the info icon clears the
        // field, and the info icon itself opens the demo account sheet. Only ACTION_UP events are
        // handled, so other touches are not consumed.
        editText.setOnTouchListener(object : View.OnTouchListener {
            // Index of the end drawable in compoundDrawables, which is ordered left, top, right,
            // bottom.
            private val DRAWABLE_RIGHT = 2
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                var consumed = false
                val drawableRight: Drawable? = editText.compoundDrawables[DRAWABLE_RIGHT]
                if (event.action == MotionEvent.ACTION_UP && drawableRight != null) {
                    // Left edge of the right drawable area, taken as the field's right edge minus
                    // the drawable width.
                    val multiClickSpaceWidth = (editText.right - drawableRight.bounds.width())
                    val closeIconStartingPoint: Int = if (drawableRight is LayerDrawable) {
                        // Start of the info icon: its width plus half of the 15dp gap back from
                        // the field's right edge. At density 2, with a right edge of 700 and a
                        // 36px icon, this gives 700 - 36 - 15 = 649. The value -1 marks a drawable
                        // that is not layered, where the whole area counts as the clear zone.
                        editText.right - drawableRight.getDrawable(1).intrinsicWidth - (15 * deviceDensity / 2).toInt()
                    } else {
                        -1
                    }
                    if (event.x >= multiClickSpaceWidth && (closeIconStartingPoint == -1 || event.x <= closeIconStartingPoint)) {
                        // Clearing is blocked while a user is logged in, but the tap is still
                        // consumed. It wipes the whole preferences file that getInitialServerValue
                        // reads, so the stored address is lost too.
                        if (!ZOHOUser.isUserLoggedIn) {
                            editText.setText("")
                            getSharedPreferences("CreatorOnPremise", Context.MODE_PRIVATE).edit().clear().apply()
                        }
                        consumed = true
                    } else if (closeIconStartingPoint != -1 && event.x > closeIconStartingPoint) {
                        OnPremiseDemoAccountInfoBottomSheetFragment().show(supportFragmentManager, null)
                        consumed = true
                    }
                }
                return consumed
            }
        })

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // For empty text, the close icon becomes a transparent layer and the button is
            // disabled and dimmed. setCompoundDrawables keeps the drawable's current bounds, while
            // the non-empty branch resets them to intrinsic size. The popup refresh runs on every
            // change, but returns at once when the field is unfocused, so setText calls made
            // without focus show nothing.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    editText.setCompoundDrawables(null, null, getDrawableResourceToSetWithoutCloseIcon.invoke(), null)
                    proceedBtn.isEnabled = false
                    proceedBtn.setTextColor(proceedBtnDisableColor)
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableResourceToSetWithCloseIcon.invoke(), null)
                    proceedBtn.isEnabled = true
                    proceedBtn.setTextColor(Color.WHITE)
                }
                showPopupWindowIfRequired(s.toString())
            }
        })

        // Normalizes the address before fetching. It trims the text and writes it back with the
        // cursor at the end, stops on empty text, and shows a no-network error in the layout. It
        // then adds getPrefix() plus "://" when none of the three known prefixes is present, and
        // drops one trailing slash. Example: " my.host/ " becomes "my.host/", then
        // "<prefix>://my.host/", then "<prefix>://my.host".
        proceedBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing the error first keeps an earlier message from staying up once the check
                // passes.
                editTextLayout.error = ""
                var editTextValue = editText.text.trim().toString()
                editText.setText(editTextValue)
                editText.setSelection(editText.text.length)
                if (editTextValue.isEmpty()) {
                    return
                }
                if (!ZCBaseUtil.isNetworkAvailable(this@SplashScreenForOnPremise)) {
                    editTextLayout.error = getString(R.string.commonerror_nonetwork)
                    return
                }
                if (!editTextValue.startsWith("http://") && !editTextValue.startsWith("https://") && !editTextValue.startsWith(
                        "zohocreator_local:"
                    )
                ) {
                    editTextValue = "${ZOHOCreator.getPrefix()}://$editTextValue"
                }
                // Only one trailing slash is removed, so "a//" becomes "a/".
                if (editTextValue.endsWith("/")) {
                    editTextValue = editTextValue.substring(0, editTextValue.length - 1)
                }
                fetchOnPremiseClientDetails(editTextValue)
            }
        })

        // Tapping blank space hides the keyboard and clears focus, which in turn dismisses the
        // popup.
        val clickableArea: RelativeLayout = findViewById(R.id.splash_onPremise_ScrollView_ChildLayout)
        clickableArea.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (currentFocus != null) {
                    (application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                    currentFocus?.clearFocus()
                }
            }
        })
        // Applies the height-dependent layout once here; onConfigurationChanged repeats it.
        doLayoutModificationBasedOnDeviceHeight()

        // A deep link takes over the whole start path and returns before the testing view below is
        // set up.
        if (intent?.data != null) {
            initializeDeeplinkingUtil(intent.data!!, intent)
            return
        } else {
            if (ZOHOUser.isUserLoggedIn) {
                changeViewToLoaderScreenAndDoNormalTask()
            } else {
                // An address passed in this extra is filled in and submitted at once. Otherwise
                // the saved or default address is shown without submitting.
                val intentExtraUrl = intent?.getStringExtra("CUSTOMERPORTALMOBILEAPPID")
                if (intentExtraUrl.isNullOrEmpty()) {
                    editText.setText(getInitialServerValue())
                } else {
                    editText.setText(intentExtraUrl)
                    proceedBtn.callOnClick()
                }
                // Puts the cursor at position 0 so the start of a long address stays visible.
                editText.setSelection(0)
            }
        }
        // Makes the testing view visible and clickable. After its domain configuration succeeds,
        // the address saved under Creator_URL is fetched again; nothing happens when no address is
        // saved.
        val bottomExtraViewForTesting = findViewById<View>(R.id.bottomExtraViewForTesting)
        bottomExtraViewForTesting.visibility = View.VISIBLE
        bottomExtraViewForTesting.setOnClickListener(AutomationUtil.getDomainSwitchViewClickListener(this@SplashScreenForOnPremise,
            object : AutomationUtil.Callback {
                override fun onConfiguredSuccessfully(zcUrls: HashMap<String, String>) {
                    val clientDetailUrl = getSharedPreferences(
                        "CreatorOnPremise",
                        MODE_PRIVATE
                    )
                        .getString("Creator_URL", null)
                    clientDetailUrl?.also { fetchOnPremiseClientDetails(it) }
                }

                override fun onCancel() {
                }
            }))
    }


    companion object {
        private fun getValueToSetInEditText(valueInView: String, fullPref: String): String {
            var currentValue = valueInView
            if(!currentValue.startsWith("https://") && !currentValue.startsWith("http://") && !currentValue.startsWith("zohocreator_local:") && !fullPref.startsWith("zohocreator_local:")) {
                currentValue = "https://$currentValue"
            }
            var endRemovalPosition: Int = -1
            for (i in currentValue.length - 1 downTo 0) {
                if (fullPref.startsWith(currentValue.substring(i))) {
                    endRemovalPosition = i
                }
            }
            if (endRemovalPosition != -1) {
                return "$currentValue${fullPref.substring(currentValue.length - endRemovalPosition)}"
            }
            return "$currentValue$fullPref"
        }
    }

    /**
     * Screen height in pixels can change with rotation, so the layout rules are recomputed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        doLayoutModificationBasedOnDeviceHeight()
    }

    /**
     * Used when a user is already logged in at launch, with the background flag off.
     */
    private fun changeViewToLoaderScreenAndDoNormalTask() {
        changeViewToLoaderScreen()
        doInitialTasks(false)
    }

    /**
     * Hides the input form and centers the icon, which loses its minimum height and background,
     * then shows the full-screen progress bar. The layout params are changed in place on the
     * existing params object.
     */
    fun changeViewToLoaderScreen() {
        inputContainerLayout.visibility = View.GONE
        val iconLayout = findViewById<LinearLayout>(R.id.splash_onPremise_Launcher_Icon_Layout)
        iconLayout.minimumHeight = 0
        iconLayout.background = null
        val layoutParam = iconLayout.layoutParams as RelativeLayout.LayoutParams
        layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParam.addRule(RelativeLayout.CENTER_VERTICAL)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = Color.WHITE
        }
        screenProgressBar.visibility = View.VISIBLE
    }

    /**
     * Reverses changeViewToLoaderScreen. It shows the form, restores the 160dp minimum height and
     * colored background, makes the icon fill its parent again, drops vertical centering and
     * restores the button label. The full-screen progress bar is not hidden here.
     */
    fun changeViewBackToInputScreen() {
        inputContainerLayout.visibility = View.VISIBLE
        val iconLayout = findViewById<LinearLayout>(R.id.splash_onPremise_Launcher_Icon_Layout)
        iconLayout.minimumHeight = (160 * deviceDensity).toInt()
        iconLayout.background = ColorDrawable(onPremiseIconInitialColor)
        val layoutParam = iconLayout.layoutParams as RelativeLayout.LayoutParams
        layoutParam.height = ViewGroup.LayoutParams.MATCH_PARENT
        // removeRule exists from API 17; below that, a rule is cleared by adding it with subject
        // 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParam.removeRule(RelativeLayout.CENTER_VERTICAL)
        } else {
            layoutParam.addRule(RelativeLayout.CENTER_VERTICAL, 0)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = onPremiseIconInitialColor
        }
        showOrHideProceedBtnLoader(false)
    }

    /**
     * Compares a quarter of the screen height with 150dp, which amounts to a 600dp height
     * threshold. At density 2 and 1000px height, 250 < 300, so the form is stacked below the icon
     * image and the icon container wraps its content. At 1400px, 350 >= 300, so the form is
     * centered and the icon fills the space above it. The params are assigned back so both views
     * pick up the new rules.
     */
    private fun doLayoutModificationBasedOnDeviceHeight() {
        val params: RelativeLayout.LayoutParams =
            inputContainerLayout.layoutParams as RelativeLayout.LayoutParams
        val iconLayoutParams = logoImageViewLayout.layoutParams as RelativeLayout.LayoutParams
        val dm = resources.displayMetrics
        // if device height >= 600dp, input layout will be vertically centered in parent
        if ((dm.heightPixels / 4) < (150 * deviceDensity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.removeRule(RelativeLayout.CENTER_VERTICAL)
                iconLayoutParams.removeRule(RelativeLayout.ABOVE)
            } else {
                params.addRule(RelativeLayout.CENTER_VERTICAL, 0)
                iconLayoutParams.addRule(RelativeLayout.ABOVE, 0)
            }
            params.addRule(RelativeLayout.BELOW, R.id.splash_OnPremise_Launcher_Icon)
            iconLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            iconLayoutParams.addRule(RelativeLayout.ABOVE, R.id.splash_onPremise_Input_Container_Layout)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.removeRule(RelativeLayout.BELOW)
            } else {
                params.addRule(RelativeLayout.BELOW, 0)
            }
            iconLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        logoImageViewLayout.layoutParams = iconLayoutParams
        inputContainerLayout.layoutParams = params
    }

    /**
     * Applies the custom socket factory when needed, remembers the address and asks for
     * certificate consent with request code 1, which onActivityResult watches.
     */
    fun showConsentAndRetry(serverUrl: String?, exception: ZCException) {
        ZOHOCreator.setCustomSocketFactoryIfRequired()
        serverUrlBeforeNextActivity = serverUrl
        CustomSocketFactory.showConsentForInvalidSSLCertificateIfRequired(
            this@SplashScreenForOnPremise, exception, 1
        )
    }

    /**
     * Opens the account chooser with the current OAuth token. Start shows the loader, and success
     * stores the user and runs doInitialTasks with the background flag off. Failure hides the
     * loader, then closes the screen if the user cancelled or otherwise shows the error code in a
     * toast.
     */
    fun showLoginScreen() {
        CreatorOAuthUtil.getOAuthProvider().presentAccountChooser(this, object : CreatorOAuthProvider.OAuthTokenCallback {
            override fun onTokenFetchInitiated() {
                changeViewToLoaderScreen()
            }

            override fun onTokenFetchComplete(userData: Bundle?) {
                CreatorOAuthUtil.getOAuthProvider().setZohoUserFromUserData(applicationContext)
                doInitialTasks(false)
            }

            override fun onTokenFetchFailed(errorCode: CreatorOAuthProvider.OAuthErrorCode) {
                screenProgressBar.visibility = View.GONE
                if (CreatorOAuthProvider.OAuthErrorCode.USER_CANCELLED == errorCode) {
                    finish()
                } else {
                    Toast.makeText(this@SplashScreenForOnPremise, errorCode.iamErrorCode, Toast.LENGTH_LONG).show()
                }
            }
        },
            ZOHOUser.getAuthTokenForOAuth()
        )
    }

    /**
     * Cancels pending fetch and start-up coroutines after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        mainThreadCoroutineScope.cancel()
    }


    /**
     * Cancelling again after onBackPressed is harmless, since cancel on an already cancelled scope
     * has no further effect.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainThreadCoroutineScope.cancel()
    }

    /**
     * Starts deep-link loading, and a logged-in user sees the loader meanwhile. The anonymous
     * subclass builds no UI, uses the screen progress bar, shows crouton messages and returns
     * false for both redirection hooks. Errors appear as dialogs, and cancelling the error report
     * finishes this activity.
     */
    private fun initializeDeeplinkingUtil(data: Uri, deepLinkIntent: Intent) {
        if (ZOHOUser.isUserLoggedIn) {
            changeViewToLoaderScreen()
        }

        val mSplashDeeplinkingUtil: DeepLinkingUtil = object : DeepLinkingUtil(this) {
            override fun buildUI(zcApp: ZCApplication, sectionsList: MutableList<ZCSection>) {}

            override fun getReloadPageId(): Int {
                return 0
            }

            override fun getProgressBarId(): Int {
                return screenProgressBar.id
            }

            override fun getRequestCodeToLoadSection(): Int {
                return -1
            }

            override fun isShowCrouton(): Boolean {
                return true
            }

            override fun handleReDirectionForUnsupportedLink(): Boolean {
                return false
            }

            override fun handleReDirectionToLoginScreen(queryParams: Bundle): Boolean {
                return false
            }
        }
        mSplashDeeplinkingUtil.setShowAlertDialogForErrorOccurredCase(true)
        mSplashDeeplinkingUtil.setFinishActivityWhileCancelingErrorRepoting(true)
        mSplashDeeplinkingUtil.loadURL(this, data, deepLinkIntent)
    }

    /**
     * While a fetch runs, swaps the button label for its spinner and disables the button. Hiding
     * restores the label from resources and enables the button again.
     */
    fun showOrHideProceedBtnLoader(show: Boolean) {
        if (show) {
            btnProgressBar.visibility = View.VISIBLE
            proceedBtn.isEnabled = false
            proceedBtn.text = ""
        } else {
            btnProgressBar.visibility = View.GONE
            proceedBtn.isEnabled = true
            proceedBtn.text = resources.getString(R.string.loginscreen_label_proceed)
        }
    }

    /**
     * Picks the next step after sign-in; the screen progress bar is shown first in every case.
     * Under the full OAuth flow with no signed-in user, the account chooser opens. A signed-in
     * user who needs more API scopes sees an explanation dialog after 1.5 seconds. Otherwise the
     * start-up coroutine runs with the given background flag.
     */
    fun doInitialTasks(isBackgroundExecution: Boolean) {
        screenProgressBar.visibility = View.VISIBLE
        if (MobileUtil.IS_COMPLETE_OAUTH_FLOW && ZOHOCreator.getOAuthImplementationEnabled() && !CreatorOAuthUtil.getOAuthProvider().isUserSignedIn(this)) {
            showLoginScreen()
        } else if (CreatorOAuthUtil.getOAuthProvider().isUserSignedIn(this) && AppAPIScopeEnhanceUtil.isEnhancementRequired(
                this
            )
        ) {
            Handler(Looper.getMainLooper()).postDelayed({
                showInfoAndEnhanceToken()
            }, 1500L)
        } else {
            mainThreadCoroutineScope.launch {
                doInitialTasksAndStartNextActivity(isBackgroundExecution)
            }
        }
    }

    /**
     * Hides the loader and asks the user to re-authenticate or close the app. Each dialog button
     * gets its own listener, so each one dismisses the dialog itself before enhancing the token or
     * finishing.
     */
    private fun showInfoAndEnhanceToken() {
        screenProgressBar.visibility = View.GONE
        val messageForEnhanceScope =
            resources.getString(R.string.splash_enhance_scope_info_to_user)
        val enhanceDialognew: AlertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(this, "",  messageForEnhanceScope, resources.getString(R.string.ui_label_re_authenticate), resources.getString(R.string.ui_label_close_app))
        val posButton = ZCBaseUtil.getAlertDialogButton(enhanceDialognew, AlertDialog.BUTTON_POSITIVE)
        posButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                enhanceDialognew.dismiss()
                enhanceToken()
            }
        })
        val negButton = ZCBaseUtil.getAlertDialogButton(enhanceDialognew, AlertDialog.BUTTON_NEGATIVE);
        negButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                enhanceDialognew.dismiss()
                finish()
            }
        })
    }

    /**
     * Uses the same callbacks as showLoginScreen, except that a successful enhancement reruns
     * doInitialTasks with the background flag set.
     */
    private fun enhanceToken() {
        CreatorOAuthUtil.getOAuthProvider().enhanceToken(this, object : CreatorOAuthProvider.OAuthTokenCallback {
            override fun onTokenFetchInitiated() {
                changeViewToLoaderScreen()
            }

            override fun onTokenFetchComplete(userData: Bundle?) {
                CreatorOAuthUtil.getOAuthProvider().setZohoUserFromUserData(applicationContext)
                doInitialTasks(true)
            }

            override fun onTokenFetchFailed(errorCode: CreatorOAuthProvider.OAuthErrorCode) {
                screenProgressBar.visibility = View.GONE
                if (CreatorOAuthProvider.OAuthErrorCode.USER_CANCELLED == errorCode) {
                    finish()
                } else {
                    Toast.makeText(this@SplashScreenForOnPremise, errorCode.iamErrorCode, Toast.LENGTH_LONG).show()
                }
            }

        })
    }

    /**
     * Launches the fetch on the main scope and returns at once. The background flag defaults to
     * false and is set only by the retry in onActivityResult.
     */
    private fun fetchOnPremiseClientDetails(serverUrl: String, isBackgroundExecution: Boolean = false) {
        mainThreadCoroutineScope.launch {
            fetchAndApplyOnPremiseClientDetails(isBackgroundExecution, serverUrl)
        }
    }

    /**
     * Refreshes suggestions only while the field is focused. An empty result dismisses the popup.
     * An open popup whose list has an ArrayAdapter is refreshed in place, which works because the
     * adapter was built over tempPortalURLSuggestions itself. Any other case builds a new popup.
     */
    private fun showPopupWindowIfRequired(editTextValue: String) {
        if (!editText.hasFocus()) {
            return
        }
        filterTempSuggestionList(editTextValue)
        if (tempPortalURLSuggestions.isEmpty()) {
            currentPopupWindow?.let { dropdownView ->
                dropdownView.dismiss()
            }
        } else {
            if (currentPopupWindow?.isShowing == true) {
                val listView = popupWindowListView
                if (listView != null) {
                    val adapterToCheck = listView.adapter
                    if (adapterToCheck != null) {
                        if (adapterToCheck is ArrayAdapter<*>) {
                            adapterToCheck.notifyDataSetChanged()
                        } else {
                            showPopupWindow(tempPortalURLSuggestions)
                        }
                    } else {
                        showPopupWindow(tempPortalURLSuggestions)
                    }
                } else {
                    showPopupWindow(tempPortalURLSuggestions)
                }
            } else {
                showPopupWindow(tempPortalURLSuggestions)
            }
        }

    }

    /**
     * Builds a new popup each time, after dismissing the old one. The list height is capped at the
     * screen height divided by 3.5, which is 571px on a 2000px screen. Width is the input layout
     * plus 8dp and x is shifted 4dp left, so at density 2 a 600px layout gives a 616px popup
     * overhanging 8px on each side. y is the layout's top on screen plus the field height.
     */
    private fun showPopupWindow(choiceList: List<String>) {
        currentPopupWindow?.dismiss()

        val dropdownView = PopupWindow(this@SplashScreenForOnPremise)
        val dropdown = LayoutInflater.from(this@SplashScreenForOnPremise)
            .inflate(
                R.layout.portal_splash_server_suggestion_dropdown_layout,
                null,
                false
            ) as CustomLinearLayout
        val displayMetrics = resources.displayMetrics

        // Limit the dropdown height to a fraction of the screen height
        dropdown.maxHeight = (displayMetrics.heightPixels / 3.5).toInt()
        val dropdownListView: ListView =
            dropdown.findViewById(R.id.portal_splash_server_suggestion_dropdown_listview)
        dropdownListView.adapter =
            ArrayAdapter(
                this@SplashScreenForOnPremise,
                android.R.layout.simple_spinner_dropdown_item,
                choiceList
            )

        // Tapping a suggestion merges it into the text with getValueToSetInEditText, moves the
        // cursor to the end and filters again, so the next level of suggestions appears at once.
        // choiceList is the live suggestion list, so the position indexes what is currently shown.
        dropdownListView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val selectedValue = choiceList[position]
            editText.setText(getValueToSetInEditText(editText.text.toString(), selectedValue))
            editText.setSelection(editText.text.length)
            showPopupWindowIfRequired(editText.text.toString())
        }

        // On newer APIs the popup gets a white rounded background with a light gray stroke and 6dp
        // elevation; otherwise it uses a drawable resource.
        if (ZCBaseUtil.IS_ABOVE_LOLLIPOP) {
            val drawable = ZCBaseUtilKt.getGradientDrawable(
                Color.WHITE, 0, ZCBaseUtil.dp2px(2, this)
            )
            drawable.setStroke(1, Color.LTGRAY)
            dropdownView.setBackgroundDrawable(drawable)
            dropdownView.elevation = ZCBaseUtil.dp2px(6, this).toFloat()
        } else {
            dropdownView.setBackgroundDrawable(
                ContextCompat.getDrawable(this@SplashScreenForOnPremise, R.drawable.profile_view_bg)
            )
        }

        dropdownView.contentView = dropdown
        dropdownView.width = ((editTextLayout.width + 8 * deviceDensity).toInt())
        dropdownView.animationStyle = R.style.BaseListPopupAnimation
        val location = IntArray(2)
        editTextLayout.getLocationOnScreen(location)
        val xOffset: Int = (location[0] - (4 * deviceDensity)).toInt()
        val yOffset: Int = (location[1] + editText.height)
        dropdownView.showAtLocation(editTextLayout, Gravity.NO_GRAVITY, xOffset, yOffset)
        popupWindowListView = dropdownListView
        currentPopupWindow = dropdownView
    }

    private fun filterTempSuggestionList(editTextValue: String) {
        var editTextValueWithoutPrefix: String
        var suffixEnd = 0
        editTextValueWithoutPrefix = when {
            editTextValue.startsWith("https://") -> {
                suffixEnd=8
                editTextValue
            }
            editTextValue.startsWith("http://") -> {
                suffixEnd=7
                editTextValue
            }
            editTextValue.startsWith("zohocreator_local:") -> {
                suffixEnd=18
                editTextValue
            }
            else -> "https://$editTextValue"
        }
        // For empty text this is "", which every saved address starts with, so all non-empty saved
        // addresses are suggested.
        val domainStartPosition = if(editTextValue.length > suffixEnd) editTextValue.substring(suffixEnd) else ""

        val startsWithNetworkSubDomainPrefix: Boolean = domainStartPosition.startsWith("www.", true)
        tempPortalURLSuggestions.clear()

        previouslyAccessedUrlList.forEach {
            if ((it.startsWith(domainStartPosition, true) && !domainStartPosition.startsWith(it, true)) ||
                (it.startsWith(editTextValueWithoutPrefix, true) && !editTextValueWithoutPrefix.startsWith(it, true))) {
                tempPortalURLSuggestions.add(it)
            }
        }

        // Index where the part compared with the ending list starts; -1 means no ending
        // suggestions.
        var secondLevelDomainWithTopLevelDomainIndex: Int
        val topLevelDomainSuggestionList =
            if (domainStartPosition.contains(".zohocreatorportal.") || domainStartPosition.contains(".zohocreator.")) {
                secondLevelDomainWithTopLevelDomainIndex = domainStartPosition.indexOf(".")
                secondLevelDomainWithTopLevelDomainIndex = domainStartPosition.indexOf(".", secondLevelDomainWithTopLevelDomainIndex + 1)
                val topLevelDomainString = domainStartPosition.substring(secondLevelDomainWithTopLevelDomainIndex)
                if (topLevelDomainString.equals(".com", true)) {
                    secondLevelDomainWithTopLevelDomainIndex = -1
                }
                //This procedure is done for editing top level domain say from ".com" to ".eu" in url after "zohocreator."
                zohoCreatorTopLevelDomainSuggestions.also {
                    if (domainStartPosition.contains(".zohocreator.")) {
                        if (it.contains(topLevelDomainString)) {
                            tempPortalURLSuggestions.add(".zohocreator$topLevelDomainString/portal/")
                        }
                    }
                }
            } else {
                // Other hosts use the last dot as the ending start. Example: "my.site.co" gives
                // ".site.co" for the pattern check and ".co" for the endings, so ".com" is
                // suggested.
                secondLevelDomainWithTopLevelDomainIndex = domainStartPosition.indexOf(".")
                if (secondLevelDomainWithTopLevelDomainIndex != -1) {
                    secondLevelDomainWithTopLevelDomainIndex = domainStartPosition.lastIndexOf(".")
                    if (!startsWithNetworkSubDomainPrefix) {
                        val topLevelDomainPartInEditTextValue = domainStartPosition.substring(domainStartPosition.indexOf("."))
                        for (pattern in zohoCreatorDomainPatternSuggestions) {
                            if (pattern.startsWith(topLevelDomainPartInEditTextValue, true)) {
                                if (!topLevelDomainPartInEditTextValue.startsWith(pattern, true)) {
                                    tempPortalURLSuggestions.add(pattern)
                                }
                            }
                        }
                    }
                }
                //For other urls, the generic top level domains are suggested.
                generalTopLevelDomainUrlSuggestions
            }
        // Endings that strictly extend the typed ending are added, compared case-insensitively; an
        // exact match adds nothing.
        if (secondLevelDomainWithTopLevelDomainIndex != -1) {
            val toplevelDomainPartInEditTextValue = domainStartPosition.substring(secondLevelDomainWithTopLevelDomainIndex)
            for (pattern: String in topLevelDomainSuggestionList) {
                when {
                    pattern.startsWith(toplevelDomainPartInEditTextValue, true) -> {
                        if (!toplevelDomainPartInEditTextValue.startsWith(pattern, true)) {
                            tempPortalURLSuggestions.add(pattern)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the address stored under Creator_URL, or a fixed default when none is stored.
     */
    fun getInitialServerValue() : String {
        val deprecatedSPref = getSharedPreferences("CreatorOnPremise", MODE_PRIVATE)
        return deprecatedSPref.getString("Creator_URL", "https://appcreatordemo.calvodex.com") ?: "https://appcreatordemo.calvodex.com"
    }

    /**
     * Opens the dashboard, or the linked component's activity for a deep link flagged to load a
     * screen separately; report load types 2 and 3 use the detail list activity instead. An
     * unknown link name keeps the dashboard intent but still applies layout type 1 and the
     * deep-link extras. The flags start a fresh task, and this activity finishes.
     */
    fun startNextActivityForNormalApp() {
        var nextActivityIntent: Intent = Intent(this@SplashScreenForOnPremise, ZohoCreatorDashBoardActivity::class.java)
        deepLinkingBundle?.apply {
            if(this@SplashScreenForOnPremise.deepLinkingBundle!!.getBoolean("DEEPLINKING_LOAD_SCREEN_SEPERATELY", false)) {
                var component = ApplicationDashboardUtil.getComponentFromLinkName(
                    ZOHOCreator.getCurrentSectionList()!!,
                    this@SplashScreenForOnPremise.deepLinkingBundle!!.getString("DEEPLINKING_COMPONENT_LINK_NAME"),
                    this@SplashScreenForOnPremise.deepLinkingBundle!!.getString(
                        "DEEPLINKING_QUERY_STRING"
                    )
                )
                if(component != null) {
                    nextActivityIntent = Intent(
                        this@SplashScreenForOnPremise,
                        ZCBaseUtil.chooseActivity(component.type)
                    )
                    ZOHOCreator.setCurrentComponent(component)
                    val reportLoadType = this@SplashScreenForOnPremise.deepLinkingBundle!!.getShort("DEEPLINKING_REPORT_LOAD_TYPE", 1.toShort())
                    if(reportLoadType == 2.toShort() || reportLoadType == 3.toShort()) {
                        nextActivityIntent = Intent(this@SplashScreenForOnPremise, DetailViewListActivity::class.java)
                    }
                }
                ZCTheme.setLayoutType(1)
                nextActivityIntent.putExtras(this@SplashScreenForOnPremise.deepLinkingBundle!!)
            }
        }
        nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(nextActivityIntent)
        finish()
    }

    /**
     * Chooses the component the same way as startNextActivityForNormalApp, starting from the
     * portal dashboard, and does not finish this activity. The boolean extras are read from the
     * same new intent, so they are false unless already set, while ISCACHED is always true. The
     * bundle carries the user, current application, section-fetch flag and the launching intent's
     * link name. Deep-link extras go in last, so their keys overwrite earlier ones.
     */
    fun startNextActivityForPortal() {
        var activityToBeLaunchedPortal: Intent = Intent(this@SplashScreenForOnPremise, ApplicationDashboardActivityKt::class.java)
        deepLinkingBundle?.apply {
            if(this@SplashScreenForOnPremise.deepLinkingBundle!!.getBoolean("DEEPLINKING_LOAD_SCREEN_SEPERATELY", false)) {
                val component = ApplicationDashboardUtil.getComponentFromLinkName(
                    ZOHOCreator.getCurrentSectionList()!!,
                    this@SplashScreenForOnPremise.deepLinkingBundle!!.getString("DEEPLINKING_COMPONENT_LINK_NAME"),
                    this@SplashScreenForOnPremise.deepLinkingBundle!!.getString(
                        "DEEPLINKING_QUERY_STRING"
                    )
                )
                if(component != null) {
                    activityToBeLaunchedPortal = Intent(
                        this@SplashScreenForOnPremise,
                        ZCBaseUtil.chooseActivity(component.type)
                    )
                    ZOHOCreator.setCurrentComponent(component)
                    val reportLoadType = this@SplashScreenForOnPremise.deepLinkingBundle!!.getShort("DEEPLINKING_REPORT_LOAD_TYPE", 1.toShort())
                    if(reportLoadType == 2.toShort() || reportLoadType == 3.toShort()) {
                        activityToBeLaunchedPortal = Intent(this@SplashScreenForOnPremise, DetailViewListActivity::class.java)
                    }
                }
                ZCTheme.setLayoutType(1)

            }


        }
                activityToBeLaunchedPortal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activityToBeLaunchedPortal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activityToBeLaunchedPortal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (activityToBeLaunchedPortal.getStringExtra("REMFRAGMENT") != null) {
            activityToBeLaunchedPortal.putExtra(
                "REMFRAGMENT",
                activityToBeLaunchedPortal.getStringExtra("REMFRAGMENT")
            )
        }
                activityToBeLaunchedPortal.putExtra(
                    "ISHTTPS", activityToBeLaunchedPortal.getBooleanExtra(
                        "ISHTTPS", false
                    )
                )
                activityToBeLaunchedPortal.putExtra(
                    "ISZOHOCREATOR",
                    activityToBeLaunchedPortal.getBooleanExtra(
                        "ISZOHOCREATOR", false
                    )
                )
                activityToBeLaunchedPortal.putExtra(
                    "GETAUTHTOKENFROMSECTIONLIST", activityToBeLaunchedPortal
                        .getBooleanExtra(
                            "GETAUTHTOKENFROMSECTIONLIST", false
                        )
                )
                activityToBeLaunchedPortal.putExtra("ISCACHED", true)
                val bundleToPass = Bundle()
                bundleToPass.putParcelable("ZOHOUSER", viewModel.getZohoUser())
                bundleToPass.putParcelable("ZCAPPLICATION", ZOHOCreator.getCurrentApplication())
                bundleToPass.putBoolean(
                    "IS_PORTAL_SECTION_LIST_FETCH_NEEDED",
                    viewModel.isNetworkErrorOccurredInSectionListFetch
                )
        bundleToPass.putString(
            "DEEPLINKING_COMPONENT_LINK_NAME", intent
                .getStringExtra("DEEPLINKING_COMPONENT_LINK_NAME")
        )
                activityToBeLaunchedPortal.putExtra(
                    "ERROR_MESSAGE_INDIVIDUAL_APP",
                    viewModel.getErrorMessageForIndividualApp()
                )
        activityToBeLaunchedPortal.putExtras(bundleToPass)
        deepLinkingBundle?.apply {
            activityToBeLaunchedPortal.putExtras(this)
        }
        startActivity(activityToBeLaunchedPortal)
    }

    /**
     * A retry runs only for request code 1 (the certificate consent from showConsentAndRetry) with
     * RESULT_OK and a stored address. It runs with the background flag set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (1 == requestCode) {
            if (null != serverUrlBeforeNextActivity && Activity.RESULT_OK == resultCode) {
                fetchOnPremiseClientDetails(serverUrlBeforeNextActivity!!, true)
            }
        }
    }

    override fun onToggleOfflineAndOnlineMode(isOffline: Boolean, isChangeMade: Boolean) {

    }

    /**
     * Fills in the fixed demo address and submits it through the normal proceed path, including
     * trimming and the network check.
     */
    fun openDemoAccount()
    {
        editText.setText("https://appcreatordemo.calvodex.com")
        proceedBtn.callOnClick()
    }
}
