/*
 * Turns a list of ZCApplication into grid cells for a BaseAdapter-driven grid. The constructor
 * reads the display width and orientation once and stores them with the column count. getView then
 * inflates or reuses a cell, binds the icon from getIcon and the name, fades apps with an
 * installation task, and forwards taps to mItemClickListener. Icons live in the iconsMap passed
 * in, which this adapter fills but never clears, so a map shared across adapters keeps every
 * bitmap drawn.
 */
package com.calvodex.appcreator

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * The dashboard grid's adapter: one cell per application, its icon (drawn once in the app's
 * theme colour and kept in the icon map by link name) over its name. Three columns in portrait,
 * five in landscape; an app that is still being installed shows faded.
 */
class ZohoCreatorDashBoardAdapter(
    private val activity: ZCBaseActivity?,
    list: List<ZCApplication>,
    private val iconsMap: HashMap<String, Bitmap>
) : BaseAdapter() {

    private var applications: List<ZCApplication> = list
    var mItemClickListener: OnItemClickListener? = null
    var noOfColumns: Int = 3
        private set
    var screenWidth: Int = 0
        private set

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)

        fun onItemLongClick(view: View, position: Int): Boolean
    }

    init {
        // The activity must be non-null here, since its window and resources are read; getIcon
        // relies on it as well.
        @Suppress("DEPRECATION")
        val width = activity!!.windowManager.defaultDisplay.width
        // Any orientation other than landscape, including an undefined one, gets 3 columns.
        val columns: Short = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 5 else 3
        setScreenWidthValue(width, columns)
    }

    /**
     * Only swaps the list reference; the grid shows the new list after the caller notifies the
     * adapter.
     */
    fun set(list: List<ZCApplication>) {
        applications = list
    }

    fun setScreenWidthValue(width: Int, columns: Short) {
        screenWidth = width
        noOfColumns = columns.toInt()
    }

    override fun getCount(): Int = applications.size

    override fun getItem(position: Int): ZCApplication = applications[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(activity).inflate(R.layout.dashboard_app_grid_item, parent, false)
        val application = getItem(position)
        view.findViewById<ImageView>(R.id.dashboard_app_icon).setImageBitmap(getIcon(application))
        view.findViewById<ZCCustomTextView>(R.id.dashboard_app_name).text = application.appName
        // Alpha is set on every bind so a recycled cell never keeps a previous app's fade; a
        // pending installationTaskId means half opacity.
        view.alpha = if (application.installationTaskId != null) 0.5f else 1f
        view.setOnClickListener { mItemClickListener?.onItemClick(it, position) }
        // Without a listener the long press returns false and is not consumed.
        view.setOnLongClickListener { mItemClickListener?.onItemLongClick(it, position) ?: false }
        return view
    }

    private fun getIcon(application: ZCApplication): Bitmap {
        // Key example: owner "o1", link "crm", theme colour 3 gives "o1/crm/3"; a changed theme
        // colour gives a new key and a freshly drawn bitmap.
        val key = application.appOwner + "/" + application.appLinkName + "/" + application.themeColorFromResponse
        return iconsMap.getOrPut(key) {
            // A 56 dp square converted to pixels, e.g. 112 px at density 2.0.
            val iconSize = (56 * activity!!.resources.displayMetrics.density).toInt()
            val bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(ZCBaseUtil.getThemeColor(application.themeColorFromResponse, activity))
            val iconText = application.appIconText.takeUnless { it.isNullOrEmpty() }
                ?: application.appName?.take(1)?.uppercase()
            val icon = FontIconDrawable(activity, iconText, 20, Color.WHITE)
            icon.setBounds(0, 0, iconSize, iconSize)
            icon.draw(Canvas(bitmap))
            bitmap
        }
    }
}
