package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.ui.base.CustomTooltipArrowView
import com.zoho.creator.ui.base.ZCCustomTextView

class ZCFieldlLayoutAndroid(context: Context?, private val zcField: ZCField, private val formLayoutType:Int) : LinearLayout(context) {

    var mActivity: AppCompatActivity? = null
    private var fieldLinearlayout:LinearLayout?=null
    private var scale:Float = 0.0f

    // Builds the tooltip popup for a field and positions it relative to the edited view,
    // depending on the screen position, the form layout type and the SDK level.
    fun constructToolTipPopupWindow(editTextView: View, isToolBarVisible: Boolean) {
        toolTipPopUpWindow = PopupWindow(context)
        val location = IntArray(2)
        editTextView.getLocationOnScreen(location)

        // Requires the view's context to be an Activity, or the cast throws; mActivity must also
        // be set before this call.
        val toolTipPopUpLayout = (context as Activity).layoutInflater.inflate(R.layout.tooltip_message_with_arrowup_popup, null) as View
        val toolTipTextTitle = toolTipPopUpLayout.findViewById<View>(R.id.toolTip_Text_message) as ZCCustomTextView
        toolTipTextTitle.text = zcField.descriptionMessage
        // -1 is 0xFFFFFFFF, opaque white.
        toolTipTextTitle.setTextColor(-1)
        // A transparent window background leaves the text drawable and the arrow views as the
        // visible shape.
        toolTipPopUpWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        toolTipTextTitle.setBackgroundDrawable(resources.getDrawable(R.drawable.tooltip_popup))
        val tooltipArrowUpView = toolTipPopUpLayout.findViewById<View>(R.id.TooltipArrow_Up) as CustomTooltipArrowView
        tooltipArrowUpView.setFillColorArrow(Color.parseColor("#616161"))
        tooltipArrowUpView.setStrokeWidth(0.0)
        val tooltipArrowDownView = toolTipPopUpLayout.findViewById<View>(R.id.TooltipArrow_Down) as CustomTooltipArrowView
        tooltipArrowDownView.setFillColorArrow(Color.parseColor("#616161"))
        tooltipArrowDownView.setStrokeWidth(0.0)
        toolTipPopUpWindow!!.contentView = toolTipPopUpLayout
        // Touches outside the popup are delivered to it, letting it dismiss on an outside tap.
        toolTipPopUpWindow!!.isOutsideTouchable = true


        // Elevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            toolTipTextTitle.elevation = scale * 3
        }

        // A measure spec of 0 is UNSPECIFIED, so these give natural content sizes before either
        // view is laid out; the offsets below depend on them.
        toolTipPopUpLayout.measure(0, 0)
        editTextView.measure(0, 0)
        val tooltipTextHeight = toolTipPopUpLayout.measuredHeight
        val yCoord = location.get(1)
        // yCoordUpward is the field top minus the tooltip height, and yCoordDownward is the field
        // top plus it; these are used by the absolute-position branches.
        val yCoordUpward = yCoord - tooltipTextHeight
        val yCoordDownward = yCoord + tooltipTextHeight
        // The field's top edge on screen is compared with the keyboard height. At or above that
        // line, the tooltip opens below the field with the up arrow. Otherwise it opens above with
        // the down arrow.
        if (yCoord <= ZCFormUtil.getKeyboardHeight(mActivity!!)) {
            tooltipArrowUpView.visibility = View.VISIBLE
            tooltipArrowDownView.visibility = View.GONE
            if (formLayoutType != 2 && formLayoutType != 3) {
                // The showAsDropDown overload with a gravity is used on newer levels; older levels
                // place the popup with showAtLocation in absolute screen coordinates.
                if (Build.VERSION.SDK_INT > 19) {
                    if (isToolBarVisible) {
                        // The arrow's gravity and margin are set before showing, so they take
                        // effect when the popup lays out its content, and the arrow sits near the
                        // left edge to match the x offset.
                        val params = tooltipArrowUpView.layoutParams as FrameLayout.LayoutParams
                        params.gravity = Gravity.TOP or Gravity.LEFT
                        params.leftMargin = (10 * scale).toInt()
                        toolTipPopUpWindow!!.showAsDropDown(editTextView, (20 * scale).toInt(), editTextView.scrollY, Gravity.TOP or Gravity.LEFT)
                    } else {
                        // Centres the tooltip over the field, then moves it 10*scale left.
                        // Example: width 1000, tooltip 400, scale 2 gives 500 - 200 - 20 = 280.
                        toolTipPopUpWindow!!.showAsDropDown(editTextView, fieldLinearlayout!!.width / 2 - toolTipPopUpLayout.measuredWidth / 2 - (10 * scale).toInt(), editTextView.scrollY, Gravity.TOP or Gravity.LEFT)
                    }
                } else {
                    toolTipPopUpWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    toolTipPopUpWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    toolTipTextTitle.setPaddingRelative((10 * scale).toInt(), (5 * scale).toInt(), (10 * scale).toInt(), (5 * scale).toInt())
                    toolTipPopUpWindow!!.showAtLocation(editTextView, Gravity.NO_GRAVITY, fieldLinearlayout!!.width / 2 - toolTipPopUpLayout.measuredWidth / 2 + (4 * scale).toInt(), yCoordDownward + (10 * scale).toInt())
                }
            } else if (Build.VERSION.SDK_INT > 19) {
                if (isToolBarVisible) {
                    if (formLayoutType == 2) {
                        val params = tooltipArrowUpView.layoutParams as FrameLayout.LayoutParams
                        params.gravity = Gravity.TOP or Gravity.LEFT
                        params.leftMargin = (10 * scale).toInt()
                        toolTipPopUpWindow!!.showAsDropDown(editTextView, (10 * scale).toInt(), editTextView.scrollY, Gravity.TOP or Gravity.LEFT)
                    } else {
                        val params = tooltipArrowUpView.layoutParams as FrameLayout.LayoutParams
                        params.gravity = Gravity.TOP or Gravity.RIGHT
                        params.rightMargin = (20 * scale).toInt()
                        // With RIGHT gravity, a negative offset of the tooltip's own width moves
                        // it left of the anchor's right edge.
                        toolTipPopUpWindow!!.showAsDropDown(editTextView, -toolTipPopUpLayout.measuredWidth, editTextView.scrollY, Gravity.TOP or Gravity.RIGHT)
                    }
                } else {
                    // The x offset is 40% of the screen width plus 10*scale, rounded. Example:
                    // 1080 px wide, scale 3 gives 432 + 30 = 462.
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, (resources.displayMetrics.widthPixels * 0.4).toInt() + (10 * scale + 0.5f).toInt(), editTextView.scrollY, Gravity.TOP or Gravity.LEFT)
                }
            } else {
                toolTipPopUpWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
                toolTipPopUpWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
                toolTipTextTitle.setPaddingRelative((10 * scale).toInt(), (5 * scale).toInt(), (10 * scale).toInt(), (5 * scale).toInt())
                toolTipPopUpWindow!!.showAtLocation(editTextView, Gravity.TOP or Gravity.LEFT, (resources.displayMetrics.widthPixels * 0.4).toInt() + (10 * scale + 0.5f).toInt(), yCoordUpward + (85 * scale).toInt())
            }
        } else {
            tooltipArrowUpView.visibility = View.GONE
            tooltipArrowDownView.visibility = View.VISIBLE
            if (formLayoutType != 2 && formLayoutType != 3) {
                if (Build.VERSION.SDK_INT > 19) {
                    if (isToolBarVisible) {
                        val params = tooltipArrowDownView.layoutParams as FrameLayout.LayoutParams
                        params.gravity = Gravity.BOTTOM or Gravity.LEFT
                        params.leftMargin = (10 * scale).toInt()
                        // showAsDropDown places the popup below the anchor, so subtracting the
                        // anchor's and tooltip's heights lifts it above. Example: anchor 48,
                        // tooltip 60 gives scrollY - 108.
                        toolTipPopUpWindow!!.showAsDropDown(editTextView, (20 * scale).toInt(), editTextView.scrollY - editTextView.measuredHeight - tooltipTextHeight, Gravity.TOP or Gravity.LEFT)
                    } else {
                        // NAME, ADDRESS and URL fields get an extra 45*scale upward shift.
                        if(zcField.getType() == ZCFieldType.NAME || zcField.getType() == ZCFieldType.ADDRESS || zcField.getType() == ZCFieldType.URL){
                            toolTipPopUpWindow!!.showAsDropDown(editTextView,fieldLinearlayout!!.width / 2 - toolTipPopUpLayout.measuredWidth / 2 - (10 * scale).toInt(),editTextView.scrollY - editTextView.measuredHeight - toolTipPopUpLayout.height - (45 * scale).toInt(),Gravity.TOP or Gravity.LEFT)
                        }else {
                            toolTipPopUpWindow!!.showAsDropDown(editTextView,fieldLinearlayout!!.width / 2 - toolTipPopUpLayout.measuredWidth / 2 - (10 * scale).toInt(),editTextView.scrollY - editTextView.measuredHeight - tooltipTextHeight,Gravity.TOP or Gravity.LEFT)
                        }
                    }
                } else {
                    toolTipPopUpWindow!!.width = toolTipPopUpLayout.measuredWidth
                    toolTipPopUpWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    toolTipTextTitle.setPaddingRelative((10 * scale).toInt(), (5 * scale).toInt(), (10 * scale).toInt(), (5 * scale).toInt())
                    toolTipPopUpWindow!!.showAtLocation(editTextView, Gravity.TOP or Gravity.LEFT, fieldLinearlayout!!.width / 2 - toolTipPopUpLayout.measuredWidth / 2 + (16 * scale + 0.5f).toInt(), yCoordUpward)
                }
            } else if (Build.VERSION.SDK_INT > 19) {
                if (isToolBarVisible) {
                    if (formLayoutType == 2) {
                        val params = tooltipArrowDownView.layoutParams as FrameLayout.LayoutParams
                        params.gravity = Gravity.BOTTOM or Gravity.LEFT
                        params.leftMargin = (10 * scale).toInt()
                        toolTipPopUpWindow!!.showAsDropDown(editTextView, (10 * scale).toInt(), editTextView.scrollY - editTextView.height - toolTipPopUpLayout.height - (45 * scale).toInt(), Gravity.TOP or Gravity.LEFT)
                    } else {
                        val params = tooltipArrowDownView.layoutParams as FrameLayout.LayoutParams
                        params.gravity = Gravity.BOTTOM or Gravity.RIGHT
                        params.rightMargin = (20 * scale).toInt()
                        toolTipPopUpWindow!!.showAsDropDown(editTextView, -toolTipPopUpLayout.measuredWidth, editTextView.scrollY - editTextView.height - toolTipPopUpLayout.height - (45 * scale).toInt(), Gravity.TOP or Gravity.RIGHT)
                    }
                } else {
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, (resources.displayMetrics.widthPixels * 0.4).toInt() + (10 * scale + 0.5f).toInt(), editTextView.scrollY - editTextView.height - toolTipPopUpLayout.height - (45 * scale).toInt(), Gravity.TOP or Gravity.LEFT)
                }
            } else {
                toolTipPopUpWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
                toolTipPopUpWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
                toolTipTextTitle.setPaddingRelative((10 * scale).toInt(), (5 * scale).toInt(), (10 * scale).toInt(), (5 * scale).toInt())
                toolTipPopUpWindow!!.showAtLocation(editTextView, Gravity.TOP or Gravity.LEFT, (resources.displayMetrics.widthPixels * 0.4).toInt() + (10 * scale + 0.5f).toInt(), yCoordUpward)
            }
        }
    }

    companion object{
        /**
         * One popup reference is shared by every instance, and each call to
         * constructToolTipPopupWindow overwrites it.
         */
        private var toolTipPopUpWindow:PopupWindow? = null
    }

}
