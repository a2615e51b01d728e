/*
 * Shows one connection as a card with three parts: a clickable header with logo, name and an
 * optional tag; a hidden info section that expands to list the connection's components; and a
 * status row that either reports the state or offers authorization. setConnection fills the views.
 * A header click either toggles the info section or, if components are not yet fetched, asks the
 * InteractionListener to fetch them and shows a spinner in the view switcher. The listener reports
 * back through onComponentsDataRequestCompleted and onConnectionAuthorized, which build the
 * components row and refresh the status.
 */
package com.zoho.creator.ui.base.connection

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.utils.ZCDataFetchState
import com.zoho.creator.ui.base.R
import com.zoho.creator.ui.base.ShowMoreTextView
import com.zoho.creator.ui.base.TypefaceManager
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCCustomTypeFaceSpan
import com.zoho.creator.ui.base.ZCToast

/**
 * The class has no (Context, AttributeSet) constructor, so it can only be created in code, never
 * inflated from XML.
 */
@SuppressLint("ViewConstructor")
internal class ConnectionItemLayout(context: Context,themeColor:Int, private val interactionListener:InteractionListener): LinearLayout(context),ConnectionDataUpdateListener {

    /**
     * Must be assigned through setConnection before the header is clicked, before any listener
     * callback arrives and before getConnection is called; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var connection: ZCConnection
    /**
     * Used as Glide's error image in updateUI, so it only affects loads started after it is set.
     * If it stays null, a failed load gets no fallback image.
     */
    var defaultLogoDrawable: Drawable? = null

    private val themeColor:Int
    // Given its value here: compiled against android-all, the init block's "mContext = context"
    // sets View's own mContext field, not this property.
    private val mContext:Context = context
    private var serviceNameHeader:View
    private val logoImageView:ImageView
    private val serviceNameTextView:ZCCustomTextView
    private val tagTextView:ZCCustomTextView
    private var serviceInfoLayout:ViewGroup
    private val serviceInfoViewSwitcher:ViewSwitcher
    private val authStatusTextview:ZCCustomTextView
    private var animateExapandCollapse = false
    /**
     * Header clicks toggle the info section only after onComponentsDataRequestCompleted has added
     * the components row and set this flag.
     */
    private var isComponentsListUIContructed = false
    init {
        this.themeColor = themeColor
        mContext = context
        orientation = VERTICAL

        background = ContextCompat.getDrawable(mContext,R.drawable.connections_item_bg)
        val paddingValue = mContext.resources.getDimension(R.dimen.connections_item_border_width).toInt()
        setPadding(paddingValue,paddingValue,paddingValue,paddingValue)

        LayoutInflater.from(context).inflate(R.layout.connections_item_layout,this,true)
        serviceNameHeader = findViewById(R.id.servicename_header_layout)
        logoImageView = findViewById(R.id.service_logo_imageview)
        serviceNameTextView = findViewById(R.id.service_name_textview)
        tagTextView = findViewById(R.id.tag_textview)
        serviceInfoLayout = findViewById(R.id.service_info_layout)
        serviceInfoViewSwitcher = findViewById(R.id.service_info_viewswitcher)
        authStatusTextview = findViewById(R.id.auth_status_textview)

        // The section starts collapsed and transparent.
        // toggleVisibilityWithExpandCollapseAnimation treats anything not VISIBLE as collapsed and
        // fades it in from alpha 0.
        serviceInfoLayout.visibility = View.GONE
        serviceInfoLayout.alpha = 0f


        val headerCornerRadius = mContext.resources.getDimension(R.dimen.connections_item_corner_radius)
        serviceNameHeader.background = ZCBaseUtilKt.getRoundedSelector(ContextCompat.getColor(mContext,R.color.light_black_ripple_color),floatArrayOf(headerCornerRadius,headerCornerRadius,headerCornerRadius,headerCornerRadius,0f,0f,0f,0f),null)
        serviceNameHeader.setOnClickListener(object :OnClickListener{
            override fun onClick(v: View?) {
                onServiceNameHeaderClicked()
            }

        })

    }

    fun setConnection(connection: ZCConnection){
        this.connection = connection
        updateUI()
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun setAnimateExpandCollapse(animateExpandCollapse:Boolean){
        // Repeating the current setting returns early, so the existing LayoutTransition is not
        // replaced.
        if(animateExpandCollapse == animateExapandCollapse){
            return
        }
        animateExapandCollapse = animateExpandCollapse
        var animator:LayoutTransition? = null
        // Only the CHANGE_APPEARING and CHANGE_DISAPPEARING transitions stay enabled, so siblings
        // slide when the info section is shown or hidden while the section itself just appears.
        // Its own fade comes from toggleVisibilityWithExpandCollapseAnimation. The zero start
        // delay makes the collapse move begin at once.
        if(animateExpandCollapse){
            animator = LayoutTransition().apply {
                disableTransitionType(LayoutTransition.DISAPPEARING)
                disableTransitionType(LayoutTransition.APPEARING)
                disableTransitionType(LayoutTransition.CHANGING)
                setStartDelay(LayoutTransition.CHANGE_DISAPPEARING,0)
                setDuration(250L)
            }
        }
            // Passing false leaves animator null, which removes any layout animation from this
            // card.
            layoutTransition = animator
    }

    private fun updateUI(){
        val requestManager = ZCBaseUtilKt.getGlideRequestManager(mContext)
        requestManager.load(connection.serviceLogoUrl).error(defaultLogoDrawable).centerInside().into(logoImageView)
        serviceNameTextView.text = connection.serviceDisplayName
        // A type of 1 is the only value that shows the tag; every other type hides it.
        if(connection.type == 1){
            tagTextView.visibility = View.VISIBLE
        }
        else {
            tagTextView.visibility = View.GONE
        }
        updateConnectionStatusUI()
    }


    /**
     * Has three outcomes. If connected, the row shows a disabled label in the status colour. If
     * authorization is not allowed, it shows a disabled label with the reason (or an empty string)
     * in the error colour. Otherwise it becomes an enabled, ripple-backed button in the theme
     * colour that reports clicks to the listener. The first two branches do not remove the
     * listener or background set by the third; they rely on isEnabled being false to stop clicks.
     */
    private fun updateConnectionStatusUI(){
        if(connection.isConnected){
            authStatusTextview.text = mContext.getString(R.string.connections_status_connected)
            authStatusTextview.isEnabled = false
            authStatusTextview.setTextColor(ContextCompat.getColor(mContext, R.color.connections_item_status_textcolor))
        }
        else if(!connection.isAuthorizationAllowed){
            authStatusTextview.text = connection.authorizationNotAllowedReason?:""
            authStatusTextview.isEnabled = false
            authStatusTextview.setTextColor(ContextCompat.getColor(mContext, R.color.connections_item_error_textcolor))
        }
        else{
            authStatusTextview.text = mContext.getString(R.string.connections_label_authorizeconnection)
            authStatusTextview.isEnabled = true
            val cornerRadius = mContext.resources.getDimension(R.dimen.connections_item_corner_radius)
            authStatusTextview.background = ZCBaseUtilKt.getRoundedSelector(ContextCompat.getColor(mContext,R.color.light_black_ripple_color),floatArrayOf(0f,0f,0f,0f,cornerRadius,cornerRadius,cornerRadius,cornerRadius),null)
            authStatusTextview.setOnClickListener(object :OnClickListener{
                override fun onClick(v: View?) {
                    interactionListener.onAuthorizeConnectionClicked(connection,this@ConnectionItemLayout)
                }
            })

            authStatusTextview.setTextColor(themeColor)
        }
    }

    private fun onServiceNameHeaderClicked(){
        // Handles two cases. Fetched data with its row already built toggles the section.
        // NOT_FETCHED starts a fetch. Any other fetch state, such as a fetch in progress, is
        // ignored, so repeated taps do not send duplicate requests.
        if(connection.componentsDataFetchState == ZCDataFetchState.DATA_FETCHED && isComponentsListUIContructed){
            // Child 0 is the expand indicator that gets rotated, and child 1 is the loading view.
            // The indicator must be showing before the section is toggled.
            if(serviceInfoViewSwitcher.getDisplayedChild() != 0) {
                serviceInfoViewSwitcher.setDisplayedChild(0)
            }
            toggleVisibilityWithExpandCollapseAnimation(serviceInfoLayout,serviceInfoViewSwitcher.getChildAt(0))
        }
        else if(connection.componentsDataFetchState == ZCDataFetchState.NOT_FETCHED){
            // With no network, a toast is shown and nothing is fetched, so the state stays
            // NOT_FETCHED and the next tap tries again.
            if(isNetworkAvailable(true)){
                interactionListener.fetchComponentsForConnection(connection,this)
                val loadingView = serviceInfoViewSwitcher.getChildAt(1)
                val loaderDrawable = loadingView.background
                // A spinner left on the loading view by an earlier attempt is restarted rather
                // than replaced. A new spinner is built only the first time.
                if(loaderDrawable is CircularProgressDrawable ){
                    if(!loaderDrawable.isRunning){
                        loaderDrawable.start()
                    }
                }
                else{
                    CircularProgressDrawable(mContext).also { loaderDrawable ->
                        loaderDrawable.strokeWidth = mContext.resources.getDimension(R.dimen.connections_serviceinfo_loader_width)
                        loaderDrawable.setColorSchemeColors(themeColor)
                        loadingView.background = loaderDrawable
                        loaderDrawable.start()
                    }
                }
                serviceInfoViewSwitcher.setDisplayedChild(1)
            }

        }
    }

    /**
     * Collapsing fades the view from its current alpha to 0 over 125 ms, sets it GONE only when
     * that fade ends, and turns the indicator back to 0°. Expanding makes the view visible at
     * alpha 0, then fades it in over 200 ms after a 225 ms delay, which lands at 425 ms, just
     * after the 225 ms turn to -180° finishes. With animate set to false, the indicator rotation
     * snaps instead of animating.
     */
    private fun toggleVisibilityWithExpandCollapseAnimation(view:View,animatedView: View,animate:Boolean = true){
        if(view.visibility == View.VISIBLE){
            val alphaAnimator = ObjectAnimator.ofFloat(view,View.ALPHA,view.alpha,0f)
            alphaAnimator.duration = 125L
            alphaAnimator.addListener(object :AnimatorListenerAdapter(){
                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.GONE
                }
            })
            alphaAnimator.start()
            if(animate){
                animatedView.animate().rotation(0f).setDuration(225L).start()
            }
            else{
                animatedView.rotation = 0f
            }

        }
        else{
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setStartDelay(225L).setDuration(200L).start()
            if(animate){
                animatedView.animate().rotation(-180f).setDuration(225L).start()
            }
            else{
                animatedView.rotation = -180f
            }
        }
    }

    /**
     * Returns the platform network check unchanged; showToast only controls whether the no-network
     * message appears.
     */
    private fun isNetworkAvailable(showToast:Boolean):Boolean{
        val isNetworkAvailable = ZCBaseUtil.isNetworkAvailable(mContext)
        if(!isNetworkAvailable && showToast) {
            ZCToast.makeText(mContext,R.string.commonerror_nonetwork,Toast.LENGTH_SHORT).show()
        }
        return isNetworkAvailable
    }


    /**
     * Runs for every completed request, whether it succeeded or not. It first stops the spinner
     * and brings back the indicator, then builds the components row only if the state is
     * DATA_FETCHED.
     */
    override fun onComponentsDataRequestCompleted() {
        if(serviceInfoViewSwitcher.getDisplayedChild() != 0) {

            val background = serviceInfoViewSwitcher.getChildAt(1).background
            if(background is CircularProgressDrawable){
                background.stop()
            }
            serviceInfoViewSwitcher.setDisplayedChild(0)
        }

        if(connection.componentsDataFetchState == ZCDataFetchState.DATA_FETCHED){
            // For example, the components ["Orders", "Invoices"] become "Orders, Invoices". A null
            // list or an all-blank result shows the no-components message instead.
            val components = connection.components?.joinToString(", ")
            val componentsValue = if(components == null || components.isBlank()){
                mContext.getString(R.string.connections_message_nocomponents)
            }
            else{
                components
            }

            val componentsItemView = serviceInfoLayout.findViewById<View>(R.id.connections_service_info_components) ?: LayoutInflater.from(mContext).inflate(R.layout.connections_service_info_item_layout,serviceInfoLayout,false)

                    componentsItemView.findViewById<ZCCustomTextView>(R.id.service_info_item_title).text = mContext.getString(R.string.connections_label_components)


                    componentsItemView.findViewById<ShowMoreTextView>(R.id.service_info_item_value).also { textview ->
                        textview.customSpanForActionLabel = ZCCustomTypeFaceSpan("",TypefaceManager.getInstance().getTypeface(textview.context,ZCCustomTextStyle.SEMI_BOLD))
                        // Tapping the show-more label hands the full list to the listener instead
                        // of expanding the text in place.
                        textview.showMoreSpanClickListner = object :ShowMoreTextView.ShowMoreSpanClickListner{
                            override fun onSpanClicked(view: View): Boolean {
                                interactionListener.showAllComponentsInConnection(connection)
                                return true
                            }

                        }
                        textview.text = componentsValue
                    }
                    componentsItemView.id = R.id.connections_service_info_components
                    isComponentsListUIContructed = true
                    serviceInfoLayout.addView(componentsItemView)

            // No rotation animation is used here. Since the section is normally collapsed when the
            // first fetch finishes, this opens it and snaps the indicator to -180°.
            toggleVisibilityWithExpandCollapseAnimation(serviceInfoLayout,serviceInfoViewSwitcher.getChildAt(0),false)
        }
    }

    /**
     * The listener calls this after authorization succeeds. The status row is redrawn from the
     * connection's updated flags.
     */
    override fun onConnectionAuthorized() {
        updateConnectionStatusUI()
    }

    /**
     * Lets the listener tell which connection this callback target belongs to. It throws if
     * setConnection has not been called yet.
     */
    override fun getConnection(): ZCConnection {
        return connection
    }

    companion object

}
